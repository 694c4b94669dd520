/*
 * Shows the account's name, phone, email and address in four cells and lets the user bind or clear
 * each contact item, change the password, log out or open the unregister screen. A click on a
 * contact cell either opens an editor whose listener calls saveInfo, or asks for confirmation and
 * then calls clearInfo. Both run RegisterInfoUpdateRequest.updateRegisterInfo on a worker thread,
 * copy the accepted values into app.getMeasurement() and post a message to handler. handleMessage
 * then runs on the main thread, redraws the cells through refreshCells and shows any error toast.
 * Items are numbered the same way throughout: 1 phone, 2 email, 3 address.
 */
package com.sollelia.activitys.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import util.AppUtils;
import util.PreferenceStore;
import util.RecordHelper;
import util.ReminderScheduler;

import com.sollelia.Declare;
import com.sollelia.R;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.view.SKTextChevronCell2;

import app.user.RegisterInfoUpdateRequest;

import picker.EmailEditor;
import share.NamePicker;
import picker.PhonePicker;

/**
 * Implements Handler.Callback so that worker threads can hand their results back to the UI thread
 * through handleMessage.
 */
public class RegisterInfoActivity extends baseActivityWithTitlebar implements View.OnClickListener, Handler.Callback {
    /**
     * refreshCells fills each cell's subtitleText from the stored values, and onClick tells the
     * cells apart by view id.
     */
    SKTextChevronCell2 nameCell;
    SKTextChevronCell2 phoneCell;
    SKTextChevronCell2 emailCell;
    SKTextChevronCell2 addressCell;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registerinfo);
        toolbar.setTitle(R.string.account_infomation_settings);
        // The handler is created on the main thread with this activity as its callback, so
        // handleMessage runs on the UI thread. It must exist before any worker thread started by
        // saveInfo or clearInfo posts to it.
        handler = new Handler(this);
        nameCell = (SKTextChevronCell2)findViewById(R.id.nameCell);
        phoneCell = (SKTextChevronCell2)findViewById(R.id.phoneCell);
        emailCell = (SKTextChevronCell2)findViewById(R.id.emailCell);
        addressCell = (SKTextChevronCell2)findViewById(R.id.addressCell);
        nameCell.setOnClickListener(this);
        phoneCell.setOnClickListener(this);
        emailCell.setOnClickListener(this);
        addressCell.setOnClickListener(this);
        findViewById(R.id.accountCell).setOnClickListener(this);
        findViewById(R.id.unregisterCell).setOnClickListener(this);
        // -1 matches no item number, so every cell shows its stored value.
        refreshCells(-1);

        // sync records in the background when the user code is not valid
        if (!AppUtils.isValidCode(app.getMeasurement().getDimension()) &&
        (AppUtils.hasAnyContact(app.getMeasurement()) || RecordHelper.isIntervalExceeded(context)))
        {
            // The background sync runs only when the dimension code is invalid and there is also
            // either a contact or an exceeded interval.
            Thread thread = new Thread(){
                public void run() {
                    ReminderScheduler.syncRecords(context, app.getMeasurement(), app.getRecordState(), false);
                }
            };
            thread.start();
        }
        // Only the visibility changes here: refreshCells still sets the hidden name cell's text,
        // and onClick ignores taps on it while the subject is empty.
        if (TextUtils.isEmpty(app.getMeasurement().getSubject())) {
            nameCell.setVisibility(View.GONE);
        }
    }
    /**
     * Held as fields so onActivityResult can forward results to them. Both are created on the
     * first click and reused after that.
     */
    NamePicker namePicker;
    EmailEditor emailEditor;

    /**
     * Order matters: stored data is reset and the user is replaced with a default before saveUser
     * and saveSettings run, so what gets persisted is the default state. The caller then receives
     * RESULT_OK and this screen closes.
     */
    private void logout() {
        PreferenceStore.resetAllData(context, app.getMeasurement());
        Declare.currentUserName = "";
        app.setUser(PreferenceStore.createDefaultUser(context));
        PreferenceStore.saveUser(context, app.getMeasurement());
        PreferenceStore.saveSettings(context, app.getSettings());
        app.setLoggedIn(true);
        setResult(RESULT_OK);
        finish();
    }
    final int stateIdle = 0;
    /**
     * The prompt_remove_item template gets the item's display name as its format argument. Only
     * the Yes button goes on to clearInfo; No just closes the dialog.
     */
    private void confirmClearItem(final int item) {
        //1 – phone, 2 – email, 3 – address
        String itemName = "";
        switch (item)
        {
            case 1:
                itemName = getText(R.string.phone_number).toString();
                break;
            case 2:
                itemName = getText(R.string.email).toString();
                break;
            case 3:
                itemName = getText(R.string.address).toString();
                break;
        }
        String email = getText(R.string.prompt_remove_item).toString();
        String message = String.format(email, itemName);

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setTitle(R.string.dialog_title_logout_user);
        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                clearInfo(item);
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        android.app.AlertDialog removeAlert = builder.create();
        removeAlert.show();
    }
    final int stateChange = 1;
    final int stateBind = 2;
    /**
     * For each contact cell, being excluded or empty gives the "unbound" text and colour. A value
     * equal to the remove_item_remark marker shows status_item_unset, and anything else shows the
     * value itself. For example, refreshCells(2) called from clearInfo shows email as unbound at
     * once, even though getOwner still holds the old address until the worker clears it.
     */
    private void refreshCells(int excludeCell) {
        int colorUnBind = androidx.core.content.ContextCompat.getColor(this, R.color.un_bind_item);
        int colorBind = androidx.core.content.ContextCompat.getColor(this, R.color.bind_item);
        // The name cell ignores excludeCell and depends only on whether a subject is set.
        if (TextUtils.isEmpty(app.getMeasurement().getSubject())) {
            nameCell.subtitleText.setText(R.string.status_name_unset);
            nameCell.subtitleText.setTextColor(colorUnBind);
        }
        else {
            nameCell.subtitleText.setText(app.getMeasurement().getSubject());
            nameCell.subtitleText.setTextColor(colorBind);
        }
        if (excludeCell == 1 || TextUtils.isEmpty(app.getMeasurement().getNote()))
        {
            phoneCell.subtitleText.setText(R.string.status_item_unBind);
            phoneCell.subtitleText.setTextColor(colorUnBind);
        }
        else {
            // The marker is what the editor listeners store when the user submits empty info. The
            // item still counts as bound (bind colour), but it is shown as unset rather than as
            // the marker text.
            if (app.getMeasurement().getNote().equals(this.getString(R.string.remove_item_remark)))
                phoneCell.subtitleText.setText(R.string.status_item_unset);
            else
                phoneCell.subtitleText.setText(app.getMeasurement().getNote());
            phoneCell.subtitleText.setTextColor(colorBind);
        }
        if (excludeCell == 2 || TextUtils.isEmpty(app.getMeasurement().getOwner()))
        {
            emailCell.subtitleText.setText(R.string.status_item_unBind);
            emailCell.subtitleText.setTextColor(colorUnBind);
        }
        else {
            if (app.getMeasurement().getOwner().equals(this.getString(R.string.remove_item_remark)))
                emailCell.subtitleText.setText(R.string.status_item_unset);
            else
                emailCell.subtitleText.setText(app.getMeasurement().getOwner());
            emailCell.subtitleText.setTextColor(colorBind);
        }
        if (excludeCell == 3 || TextUtils.isEmpty(app.getMeasurement().getTag()))
        {
            addressCell.subtitleText.setText(R.string.status_item_unBind);
            addressCell.subtitleText.setTextColor(colorUnBind);
        }
        else {
            if (app.getMeasurement().getTag().equals(this.getString(R.string.remove_item_remark)))
                addressCell.subtitleText.setText(R.string.status_item_unset);
            else
                addressCell.subtitleText.setText(app.getMeasurement().getTag());
            addressCell.subtitleText.setTextColor(colorBind);
        }
    }

    /**
     * Refuses to clear an item if that would leave the account with nothing. Clearing is allowed
     * when a subject exists, or when at least one of the other two contacts is non-empty. For
     * example, with item 1, an empty subject, owner "a@b" and an empty tag, it goes ahead; if
     * owner were also empty, only the toast appears.
     */
    private void clearInfo(final int item) { //1 – phone, 2 – email, 3 – address
        if (!TextUtils.isEmpty(app.getMeasurement().getSubject()) ||
                (item == 1 && (!TextUtils.isEmpty(app.getMeasurement().getTag()) || !TextUtils.isEmpty(app.getMeasurement().getOwner()))) ||
                (item == 2 && (!TextUtils.isEmpty(app.getMeasurement().getTag()) || !TextUtils.isEmpty(app.getMeasurement().getNote()))) ||
                (item == 3 && (!TextUtils.isEmpty(app.getMeasurement().getOwner()) || !TextUtils.isEmpty(app.getMeasurement().getNote())))
       )
        {
            // The cell is redrawn as unbound before the request finishes. On failure, message 1
            // calls refreshCells(-1), and because the model fields were left unchanged, the old
            // value reappears.
            refreshCells(item);
            Thread thread = new Thread(){
                public void run() {
                    RegisterInfoUpdateRequest request = new RegisterInfoUpdateRequest();
                    // Each item clears a pair of fields: phone clears title/note, email clears
                    // description/owner, address clears remark/tag. On success no message is
                    // posted, because the cell already shows the cleared state.
                    int errcode = request.updateRegisterInfo(app.getMeasurement().getSequence(), item, "", ""); //0 – none, 1 – phone, 2 – email, 3 – address
                    if (errcode == 0) {
                        switch (item) {
                            case 1:
                                app.getMeasurement().setTitle("");
                                app.getMeasurement().setNote("");
                                break;
                            case 2:
                                app.getMeasurement().setDescription("");
                                app.getMeasurement().setOwner("");
                                break;
                            case 3:
                                app.getMeasurement().setRemark("");
                                app.getMeasurement().setTag("");
                                break;
                        }
                    }
                    else
                        handler.sendEmptyMessage(1);
                }
            };
            thread.start();
        }
        else
            Toast.makeText(getApplicationContext(), R.string.prompt_cannot_empty_all_items, Toast.LENGTH_SHORT).show();
    }
    /**
     * Sends the editor's code and info for one item. Error code 0 stores them and posts message 0;
     * 4 posts message 2 (conflict); any other code posts message 1. The progress shown here is
     * dismissed by handleMessage, whichever message arrives.
     */
    private void saveInfo(final int item, final String code, final String info) { //1 – phone, 2 – email, 3 – address
        showLoading();
        Thread thread = new Thread(){
            public void run()
            {
                RegisterInfoUpdateRequest request = new RegisterInfoUpdateRequest();
                int errcode = request.updateRegisterInfo(app.getMeasurement().getSequence(), item, code, info); //0 – none, 1 – phone, 2 – email, 3 – address
                if (errcode == 0)
                {
                    switch (item)
                    {
                        case 1:
                            app.getMeasurement().setTitle(code);
                            app.getMeasurement().setNote(info);
                            break;
                        case 2:
                            app.getMeasurement().setDescription(code);
                            app.getMeasurement().setOwner(info);
                            break;
                        case 3:
                            app.getMeasurement().setRemark(code);
                            app.getMeasurement().setTag(info);
                            break;
                    }
                    // The model fields are written before the message is posted, so the
                    // refreshCells(-1) triggered by message 0 reads the new values.
                    handler.sendEmptyMessage(0);
                }
                else if (errcode == 4)
                {
                    handler.sendEmptyMessage(2);
                }
                else
                {
                    handler.sendEmptyMessage(1);
                }
            }
        };
        thread.start();
    }
    final int stateReset = 1;
    final int stateRemove = 2;
    Handler handler;
    @Override
    public boolean handleMessage(Message message) {
        dismissProgress();
        if (message.what == 0)
        {
            refreshCells(-1);
        }
        else if (message.what == 2) {
            if (!paused)
                Toast.makeText(getApplicationContext(), R.string.account_phone_conflict_error, Toast.LENGTH_SHORT).show();
        }
        else if (message.what == 1) {
            refreshCells(-1);
            if (!paused)
                Toast.makeText(getApplicationContext(), R.string.prefernce_save_error, Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (namePicker != null)
            namePicker.handleActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 && resultCode == RESULT_OK) {
            refreshCells(-1);
        }
        else if (requestCode == 11101) {
            if (emailEditor != null)
                emailEditor.handleActivityResult(requestCode, resultCode, data);
        }
    }
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.nameCell) {
            if (!TextUtils.isEmpty(app.getMeasurement().getSubject())) {
                Intent i = new Intent();
                i.setClass(RegisterInfoActivity.this, UpdatePasswordActivity.class);
                startActivityForResult(i, 1);
            }
        }
        else if (view.getId() == R.id.phoneCell) {
            if (TextUtils.isEmpty(app.getMeasurement().getNote())) {
                NamePicker.NamePickerListener nameListener  = new NamePicker.NamePickerListener() {
                // Holds whatever onOpenId last delivered. If onNickname arrives without a prior
                // onOpenId, null is passed on as the code.
                String code;
                @Override
                public void onCancel() {

                }
                @Override
                public void onOpenId(String phonecode) {
                    code = phonecode;
                }

                @Override
                public void onError() {
                    Toast.makeText(getApplicationContext(), R.string.prompt_empty_edit_item, Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onNickname(String info) {
                    // Empty input is replaced by the remove_item_remark marker, which refreshCells
                    // later shows as status_item_unset.
                    if (TextUtils.isEmpty(info))
                        info = context.getString(R.string.remove_item_remark);

                    saveInfo(1, code, info);
                }
                };
                if (namePicker == null)
                    namePicker = new NamePicker(this);
                // A fresh listener is passed on every start, so each bind attempt gets its own
                // code field.
                namePicker.start(1, nameListener);
            }
            else {
                confirmClearItem(1);
            }
        }
        else if (view.getId() == R.id.emailCell) {
            if (TextUtils.isEmpty(app.getMeasurement().getOwner())) {
                EmailEditor.EmailEditorListener emailListener = new EmailEditor.EmailEditorListener() {
                    String code;

                    @Override
                    public void onOpenId(String emailCode) {
                        code = emailCode;
                    }

                    @Override
                    public void onHeadPhoto(String message) {
                    }

                    @Override
                    public void onNickname(String info) {
                        if (TextUtils.isEmpty(info))
                            info = context.getString(R.string.remove_item_remark);

                        saveInfo(2, code, info);
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError() {
                        Toast.makeText(getApplicationContext(), R.string.settings_email_invalid, Toast.LENGTH_SHORT).show();
                    }

                };
                if (emailEditor == null)
                    emailEditor = new EmailEditor(this, 1, emailListener);
                emailEditor.start();
            }
            else {
                confirmClearItem(2);
            }
        }
        else if (view.getId() == R.id.addressCell) {
            if (TextUtils.isEmpty(app.getMeasurement().getTag())) {
                PhonePicker.PhonePickerListener phoneListener  = new PhonePicker.PhonePickerListener() {
                    String code;
                    @Override
                    public void onCancel() {

                    }
                    @Override
                    public void onOpenId(String addressCode) {
                        code = addressCode;
                    }

                    @Override
                    public void onHeadPhoto(String info) {

                    }

                    @Override
                    public void onError() {
                        Toast.makeText(getApplicationContext(), R.string.prompt_empty_address, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNickname(String info) {
                        if (TextUtils.isEmpty(info))
                            info = context.getString(R.string.remove_item_remark);

                        saveInfo(3, code, info);
                    }
                };
                // The address editor is shared through app, so it is prepared with this screen's
                // listener each time before it starts.
                app.getPhonePicker().prepare(1, phoneListener);
                app.getPhonePicker().start();
            }
            else {
                confirmClearItem(3);
            }
        }
        else if (view.getId() == R.id.accountCell) {
            // Logout happens only after the user confirms it in this dialog.
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setMessage(R.string.settings_message_logout_user);
            builder.setTitle(R.string.dialog_title_logout_user);
            builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    logout();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            android.app.AlertDialog logoutAlert = builder.create();
            logoutAlert.show();
        }
        else if (view.getId() == R.id.unregisterCell) {
            Intent i = new Intent();
            i.setClass(RegisterInfoActivity.this, UnregisterApplicationActivity.class);
            // Started without a result, so nothing here is refreshed when it returns.
            startActivity(i);
        }
    }
}
