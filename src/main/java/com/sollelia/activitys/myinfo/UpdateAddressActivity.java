/*
 * A form for adding or editing a delivery address. An id extra of 0 or more selects edit mode and
 * fills the fields from extras; a missing id (-1) selects add mode. The region comes from
 * SelectServerAddressActivity through onActivityResult. Saving validates the form, writes the
 * local database first, then sends the address to the server on a background thread: an update
 * when a server id is known, otherwise an add, whose new id is written back to the local row. The
 * activity sets RESULT_OK and finishes right after starting that thread, without waiting for the
 * server.
 */
package com.sollelia.activitys.myinfo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.address.api.AddReceiveAddressRequest;
import app.address.api.UpdateReceiveAddressRequest;
import app.db.ReceiverAddressDao;

import com.sollelia.R;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.view.SKTextChevronCell2;

public class UpdateAddressActivity extends baseActivityWithTitlebar implements View.OnClickListener {

    EditText receiverNameField;
    EditText receiverPhoneField;
    EditText receiverZipField;
    EditText receiverAddressField;
    SKTextChevronCell2 regionCell;
    /**
     * The local database row id. It is -1 for a new address until insert assigns one.
     */
    int addressId;
    /**
     * The server-side id. A value of 0 means the server is not yet known to hold this address.
     */
    int receiverId;
    String city;
    String state;
    int cityId;
    int stateId;
    int townId;
    String town;

    /**
     * Sent when opening the region picker and checked in onActivityResult.
     */
    final int regionRequestCode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.updateaddressactivity_layout);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText(R.string.save);
        actionButton.setOnClickListener(this);
        receiverNameField = findViewById(R.id.receiverNameField);
        receiverPhoneField = findViewById(R.id.receiverPhoneField);
        receiverAddressField = findViewById(R.id.receiverAddressField2);
        receiverZipField = findViewById(R.id.receiverZipField);
        regionCell = findViewById(R.id.regionCell);
        regionCell.setOnClickListener(this);
        // A missing id extra gives -1, which selects add mode below and insert on save.
        addressId = getIntent().getIntExtra("id", -1);
        receiverId = getIntent().getIntExtra("receiverid", 0);
        state = getIntent().getStringExtra("receiverstate");
        city = getIntent().getStringExtra("receivercity");
        stateId = getIntent().getIntExtra("receiverstateid", 0);
        cityId = getIntent().getIntExtra("receivercityid", 0);
        townId = getIntent().getIntExtra("receivertownid", 0);
        town = getIntent().getStringExtra("receivertown");
        if (addressId >= 0) {
            toolbar.setTitle(getString(R.string.action_update_address));
            receiverNameField.setText(getIntent().getStringExtra("receivername"));
            receiverPhoneField.setText(getIntent().getStringExtra("receiverphone"));
            receiverAddressField.setText(getIntent().getStringExtra("receiveraddress"));
            receiverZipField.setText(getIntent().getStringExtra("receiverzip"));
            refreshRegionText();
        } else {
            toolbar.setTitle(getString(R.string.add_address));
            // Add mode clears the province and city values whatever the extras held; town and
            // townId keep the extra values.
            stateId = 0;
            cityId = 0;
            state = "";
            city = "";
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == regionRequestCode) && (resultCode == RESULT_OK)) {
            // These keys match the ones set by SelectServerAddressActivity.returnResult. Any level
            // the picker never filled comes back as 0 or null.
            stateId = data.getIntExtra("provinceid", 0);
            state = data.getStringExtra("provincename");
            cityId = data.getIntExtra("cityid", 0);
            city = data.getStringExtra("cityname");
            townId = data.getIntExtra("townid", 0);
            town = data.getStringExtra("townname");
            refreshRegionText();
        }
    }

    /**
     * Joins the non-empty parts with two spaces. For example, state "A", city "B" and an empty
     * town give "A  B  ".
     */
    private void refreshRegionText() {

        String regionText = "";
        if (!TextUtils.isEmpty(state)) {
            regionText += state + "  ";
        }
        if (!TextUtils.isEmpty(city)) {
            regionText += city + "  ";
        }
        if (!TextUtils.isEmpty(town)) {
            regionText += town;
        }
        regionCell.subtitleText.setText(regionText);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.regionCell) {
            Intent intent = new Intent();
            intent.putExtra("title", getString(R.string.region));
            intent.setClass(this, SelectServerAddressActivity.class);
            startActivityForResult(intent, regionRequestCode);
        } else if (view.getId() == actionButton.getId()) {
            // Checks run in this order: name, phone, region, address. The first empty one shows
            // its toast and stops the save. Zip is never checked, and the region check looks only
            // at the province name.
            if (TextUtils.isEmpty(receiverNameField.getText().toString())) {
                Toast toast = Toast.makeText(getApplicationContext(), R.string.receivername_hint_updateaddressactivity, Toast.LENGTH_SHORT);
                toast.show();
                return;
            }
            if (TextUtils.isEmpty(receiverPhoneField.getText().toString())) {
                Toast toast = Toast.makeText(getApplicationContext(), R.string.receiverphonehint_updateaddressactivity, Toast.LENGTH_SHORT);
                toast.show();
                return;
            }
            if (TextUtils.isEmpty(state)) {
                Toast toast = Toast.makeText(getApplicationContext(), R.string.receiverregionhint_updateaddressactivity, Toast.LENGTH_SHORT);
                toast.show();
                return;
            }
            if (TextUtils.isEmpty(receiverAddressField.getText().toString())) {
                Toast toast = Toast.makeText(getApplicationContext(), R.string.receiveraddress_hint_updateaddressactivity, Toast.LENGTH_SHORT);
                toast.show();
                return;
            }
            ReceiverAddressDao receiverAddressDao = new ReceiverAddressDao(this);
            if (addressId >= 0) {
                // When editing without a known server id, the id is looked up from the local row
                // before the update.
                if (receiverId == 0) {
                    receiverId = receiverAddressDao.findReceiverId(addressId);
                }
            }
            if (addressId >= 0) {
                receiverAddressDao.update(addressId,
                        receiverId,
                        receiverNameField.getText().toString(),
                        receiverPhoneField.getText().toString(),
                        stateId, state,
                        cityId, city,
                        townId, town,
                        receiverZipField.getText().toString(),
                        receiverAddressField.getText().toString(), 0);
            } else {
                // insert returns the new row id. A negative value is treated as failure by the
                // check below.
                addressId = receiverAddressDao.insert(receiverId,
                        receiverNameField.getText().toString(),
                        receiverPhoneField.getText().toString(),
                        stateId, state,
                        cityId, city,
                        townId, town,
                        receiverZipField.getText().toString(),
                        receiverAddressField.getText().toString(), 0);
            }
            // In edit mode addressId is already 0 or more, so only a failed insert stops here.
            if (addressId < 0) {
                Toast toast = Toast.makeText(getApplicationContext(), R.string.saveaddress_failed, Toast.LENGTH_SHORT);
                toast.show();
                return;
            }
            //再请求服务器
            new Thread() {
                @Override
                public void run() {
                    // A known server id leads to an update request, whose result is ignored.
                    // Otherwise an add request is sent.
                    if (receiverId > 0) {
                        UpdateReceiveAddressRequest updateReceiveAddressRequest = new UpdateReceiveAddressRequest();
                        int r = updateReceiveAddressRequest.updateReceiveAddress(receiverId, receiverNameField.getText().toString(),
                                receiverPhoneField.getText().toString(), stateId, state,
                                cityId, city, townId, town, receiverZipField.getText().toString(),
                                receiverAddressField.getText().toString());
                    } else {
                        AddReceiveAddressRequest addReceiveAddressRequest = new AddReceiveAddressRequest();
                        int r = addReceiveAddressRequest.addReceiveAddress(receiverNameField.getText().toString(),
                                receiverPhoneField.getText().toString(), stateId, state,
                                cityId, city, townId, town, receiverZipField.getText().toString(),
                                receiverAddressField.getText().toString());
                        if (r == 0) {
                            // On a successful add, the new server id is written into the local
                            // row. A later edit can then find it through findReceiverId and send
                            // an update instead of another add.
                            receiverId = addReceiveAddressRequest.getNewId();
                            ///更新数据库
                            ReceiverAddressDao receiverAddressDao = new ReceiverAddressDao(context);
                            receiverAddressDao.updateReceiverId(addressId, receiverId);
                        }
                    }
                }
            }.start();
            // The caller gets RESULT_OK as soon as the local save succeeds. The server request
            // keeps running after this activity finishes, and its outcome is never reported to the
            // caller.
            setResult(RESULT_OK);
            finish();
        }
    }
}
