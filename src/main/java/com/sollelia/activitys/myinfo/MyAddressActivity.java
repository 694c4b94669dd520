/*
 * Lists saved receiver addresses from the local ReceiverAddressDao and lets the user add, edit,
 * delete or pick one. When the activity was started with opentype 0 or with no opentype extra,
 * tapping a row opens the editor. With any other opentype value, the row is marked as default and
 * its fields are returned as the activity result. A long press opens a reused popup with edit and
 * delete. Delete removes the row from memory and from the database, then calls the server on a
 * background thread when the stored tier is positive. Returning from the editor with RESULT_OK
 * reloads the list, and refreshView switches an empty-state view on every change.
 */
package com.sollelia.activitys.myinfo;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;

import app.address.api.DeleteReceiveAddressRequest;

import com.sollelia.R;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.activitys.myinfo.view.AddressCellView;
import com.sollelia.model.CustomerAccount;
import com.sollelia.view.SKLoadingView;
import com.sollelia.view.popup.PopupSelectSingleView;

import java.util.List;

import app.db.ReceiverAddressDao;

public class MyAddressActivity extends baseActivityWithTitlebar {


    ListView addressList;
    AddressAdapter addressAdapter;
    /**
     * Raw list of CustomerAccount rows from queryAll; positions in it match adapter positions.
     */
    List addresses;
    PopupWindow popupWindow;
    PopupSelectSingleView popupSelectView;

    /**
     * Passed to startActivityForResult and checked again in onActivityResult.
     */
    final int requestCode=1;

    /**
     * The adapter must exist before loadAddresses, because refreshView calls notifyDataSetChanged
     * on it.
     */
    private  void initList(){
        addressAdapter=new AddressAdapter();
        addressList.setAdapter(addressAdapter);
        loadAddresses();
        addressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored while the long-press popup is showing.
                if(MyAddressActivity.this.popupWindow!=null&&MyAddressActivity.this.popupWindow.isShowing()){
                    return;
                }
                final CustomerAccount account=(CustomerAccount) MyAddressActivity.this.addresses.get(position);
                onAddressSelected(account);
            }
        });
        addressList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                // The view and its two fixed items (edit, delete) are created once. The listener
                // below is set again on every press, because it captures this row's position and
                // account.
                if(MyAddressActivity.this.popupSelectView==null){
                    MyAddressActivity.this.popupSelectView=new PopupSelectSingleView(MyAddressActivity.this.context, 0);

                    String[] items=new String[]{MyAddressActivity.this.context.getResources().getString(R.string.action_edit),
                            MyAddressActivity.this.context.getResources().getString(R.string.action_delete),
                    };
                    MyAddressActivity.this.popupSelectView.setItemsWithoutChecked(items,
                            -1);
                }
                final CustomerAccount account=(CustomerAccount)MyAddressActivity.this.addresses.get(position);

                MyAddressActivity.this.popupSelectView.setOnPopupSelectSingleViewListener(new PopupSelectSingleView.Listener() {
                    @Override
                    public void onOutsideTouch() {
                        if(MyAddressActivity.this.popupWindow!=null){
                            MyAddressActivity.this.popupWindow.dismiss();
                        }
                    }

                    @Override
                    public void onItemSelected(int index) {
                        if(MyAddressActivity.this.popupWindow!=null){
                            MyAddressActivity.this.popupWindow.dismiss();
                        }
                        switch (index){

                            case 0:
                                openEditor(account);
                                break;
                            case 1:

                                 // Index 1 is delete. The position captured at press time is used
                                 // to remove the row from the list.
                                 deleteAddress(position, account.getAccountNumber());
                                break;
                        }

                    }
                });

                if(MyAddressActivity.this.popupWindow==null){
                    MyAddressActivity.this.popupWindow=new PopupWindow
                            (MyAddressActivity.this.popupSelectView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                    MyAddressActivity.this.popupWindow.setFocusable(true);
                    MyAddressActivity.this.popupWindow.setOutsideTouchable(true);
                    MyAddressActivity.this.popupWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(MyAddressActivity.this.context, R.color.background_popup_window_outside)));

                }

                MyAddressActivity.this.popupWindow.showAtLocation(MyAddressActivity.this.addressList, Gravity.CENTER, 0, 0);

                // The press is not consumed. If a click follows, the popup is already showing and
                // the check in the click listener ignores it.
                return false;
            }
        });
    }


    /**
     * The row disappears from the list at once. The database and the server are updated after
     * that.
     */
    private void deleteAddress(int position, final int accountNumber) {
        addresses.remove(position);
        refreshView();


        ReceiverAddressDao receiverAddressDao=new ReceiverAddressDao(context);

        // The tier is read before deleteById, because the row is gone afterwards. A missing row
        // gives 0.
        final int receivePid;
        CustomerAccount entity=receiverAddressDao.findById(accountNumber);
        if(entity!=null){
            receivePid=entity.getTier();

        } else{
            receivePid=0;
        }
        receiverAddressDao.deleteById(accountNumber);

        // The server is called only for a positive tier. It runs on a plain thread, and its result
        // is not used here.
        if(receivePid>0){
            new Thread(){
                @Override
                public void run() {

                    DeleteReceiveAddressRequest request = new DeleteReceiveAddressRequest();
                    request.deleteReceiveAddress(receivePid);

                }
            }.start();
        }
    }

    /**
     * A missing opentype extra counts as 0 and opens the editor. Any other value selects the
     * address and ends the activity.
     */
    private void onAddressSelected(CustomerAccount account) {
        int opentype = getIntent().getIntExtra("opentype", 0);
        switch (opentype) {
            case 0:
                openEditor(account);

                break;
            default: {
                ReceiverAddressDao receiverAddressDao = new ReceiverAddressDao(MyAddressActivity.this.context);
                receiverAddressDao.setDefault(account.getAccountNumber());
                // The same keys as openEditor, except that receiverid here holds the account
                // number, while the editor gets the tier under receiverid and the account number
                // under id.
                Intent intent = new Intent();	//设置返回数据

                intent.putExtra("receiverid", account.getAccountNumber());
                intent.putExtra("receivername", account.getFirstName());
                intent.putExtra("receiverphone", account.getLastName());	//receiver phone

                intent.putExtra("receiverstate", account.getIban());
                intent.putExtra("receivercity", account.getAddress());
                intent.putExtra("receiveraddress", account.getNotes());
                intent.putExtra("receiverzip", account.getEmail());
                intent.putExtra("receiverstateid", account.getCreditLimit());
                intent.putExtra("receivercityid", account.getOpenedYear());
                intent.putExtra("receivertownid", account.getAge());
                intent.putExtra("receivertown", account.getPhone());

                setResult(RESULT_OK, intent);		//设置返回代码

                finish();		// 返回

                break;
            }
        }
    }

    /**
     * Replaces the list with at most 200 rows from the database, then refreshes the view.
     */
    private void loadAddresses(){
        ReceiverAddressDao receiverAddressDao=new ReceiverAddressDao(this.context);
        this.addresses= receiverAddressDao.queryAll(200);
        refreshView();
    }

    /**
     * A null account sends an intent with no extras, so the editor opens for a new address. The
     * result comes back through onActivityResult.
     */
    private void openEditor(CustomerAccount account){
        Intent intent=new Intent();

        if(account!=null){

            intent.putExtra("id", account.getAccountNumber());
            intent.putExtra("receiverid", account.getTier());
            intent.putExtra("receivername", account.getFirstName());
            intent.putExtra("receiverphone", account.getLastName());	//receiver phone

            intent.putExtra("receiverstate", account.getIban());
            intent.putExtra("receivercity", account.getAddress());
            intent.putExtra("receiveraddress", account.getNotes());
            intent.putExtra("receiverzip", account.getEmail());
            intent.putExtra("receiverstateid", account.getCreditLimit());
            intent.putExtra("receivercityid", account.getOpenedYear());
            intent.putExtra("receivertownid", account.getAge());
            intent.putExtra("receivertown", account.getPhone());
        }

        intent.setClass(MyAddressActivity.this, UpdateAddressActivity.class);
        startActivityForResult(intent, this.requestCode);

    }

    private void refreshView(){

        // A null or empty list shows the loading view in its error state with the no-data label;
        // otherwise that view is hidden.
        if(this.addresses==null|| this.addresses.size()==0){
            SKLoadingView loadingView=(SKLoadingView)findViewById(R.id.layout_loading);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.showError(2131689642, R.string.label_address_no_data);
        } else{
            findViewById(R.id.layout_loading).setVisibility(View.GONE);
        }

        addressAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from this activity's own editor request reloads the rows;
        // cancelling leaves the list unchanged.
        if(requestCode==this.requestCode && resultCode==RESULT_OK){
            loadAddresses();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setNavigationBarColorStyle(4);
        setContentView(R.layout.activity_myaddress);

        toolbar.setTitle(R.string.mine_address);

        // The title-bar action button adds a new address by opening the editor with no account.
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText(R.string.action_add);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openEditor(null);
            }
        });

        addressList=(ListView)findViewById(R.id.list_address);
        addressList.setSelected(true);
        addressList.setBackgroundColor(ContextCompat.getColor(context,R.color.background_white_light));

        initList();
    }

    private class AddressAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reports zero before the first load, when the list is still null.
            if(MyAddressActivity.this.addresses==null){
                return 0;
            }
            return MyAddressActivity.this.addresses.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, not the account; code here reads addresses directly by
            // position.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row is reused if given, so only the data is set again.
            if(view==null){
                view=new AddressCellView(MyAddressActivity.this.context);
            }
            final CustomerAccount account=(CustomerAccount) MyAddressActivity.this.addresses.get(i);
            ((AddressCellView)view).setData(account);
            return view;
        }
    }
}
