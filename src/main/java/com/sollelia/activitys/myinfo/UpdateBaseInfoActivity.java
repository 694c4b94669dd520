/*
 * Lets the user edit a nickname, age, gender, birth month and address, all loaded from the app's
 * shared record by populateFields. The birth month comes from a date picker dialog with its day
 * column hidden, and the address comes from SelectServerAddressActivity through onActivityResult.
 * On save, onClick validates the nickname and skips the request when nothing changed; otherwise it
 * sends the update on a background thread. That thread posts a result code to the Handler, and
 * handleMessage writes the values back to the record, persists it and finishes only on success.
 * The pending, birthday and address fields are shared by the click path, the worker thread and
 * handleMessage.
 */
package com.sollelia.activitys.myinfo;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import util.AppUtils;
import util.PreferenceStore;

import com.sollelia.R;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.view.SKTextChevronCell2;

import java.util.Calendar;

import app.user.BaseInfoUpdateRequest;

public class UpdateBaseInfoActivity extends baseActivityWithTitlebar implements View.OnClickListener, Handler.Callback {
    EditText nicknameInput,ageInput;
    RadioButton maleButton,femaleButton;
    SKTextChevronCell2 birthCell,addressCell;
    /**
     * Holds "year-MM" text, as built in onDateSet with a two-digit month. populateFields turns
     * null into "", so it is never null after that.
     */
    String birthday;
    /**
     * pendingAge and pendingGender (0 when the male button is checked, 1 otherwise) are captured
     * in onClick and read by the worker thread and by handleMessage. birthAge is an age in years:
     * it is taken from the record, or recomputed by showBirthday from birthday.
     */
    int pendingAge, pendingGender; int birthAge;
    Handler handler;
    String pendingName;
    /**
     * Codes the worker thread posts to handleMessage. The mapping from the request's result code
     * is in onClick.
     */
    final int MSG_SAVED = 0;
    final int MSG_FAILED = 1;
    final int MSG_LOGOUT = 2;
    final int MSG_ERROR_TEXT = 3;
    final int MSG_TIMEOUT = 4;
    final int MSG_SERVER_ERROR = 5;
    /**
     * Request code for SelectServerAddressActivity, matched in onActivityResult.
     */
    final int REQUEST_ADDRESS=1;
    // 地址相关数据
    int provinceId,cityId,townId ;
    String provinceName,cityName, townName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updatebaseinfo);
        nicknameInput = (EditText)findViewById(R.id.nickname_input);
        ageInput = (EditText)findViewById(R.id.age_input);
        birthCell = (SKTextChevronCell2) findViewById(R.id.birthday_cell);
        maleButton = (RadioButton)findViewById(R.id.gender_male_button);
        femaleButton = (RadioButton)findViewById(R.id.gender_female_button);
        addressCell = (SKTextChevronCell2) findViewById(R.id.address_cell);
        birthCell.setOnClickListener(this);
        addressCell.setOnClickListener(this);
        handler = new Handler(this);
        populateFields();
    }
    private void populateFields() {
        // 填充视图
        toolbar.setTitle(getString(R.string.activity_title_profile));
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText(R.string.setting_save_button);
        actionButton.setOnClickListener(this);
        nicknameInput.setText(app.getMeasurement().getName());
        ageInput.setText(String.valueOf(app.getMeasurement().getQuality()));
        // A stored value of 0 checks the male button; any other value checks the female button.
        if (app.getMeasurement().getMinimum() == 0) {
            maleButton.setChecked(true);
        } else {
            femaleButton.setChecked(true);
        }
        // 出生时间
        birthAge = app.getMeasurement().getMax();
        birthday = app.getMeasurement().getUnitSymbol();
        // Normalised to "" so that the isEmpty checks and the birthday.equals comparison in
        // onClick never run on null.
        if (birthday == null) {
            birthday = "";
        }
        showBirthday();
        // 地址
        provinceId = app.getMeasurement().getVersion();
        provinceName = app.getMeasurement().getLabel();
        cityId = app.getMeasurement().getChecksum();
        cityName = app.getMeasurement().getComment();
        townId = app.getMeasurement().getErrorCode();
        townName = app.getMeasurement().getSource();
        showAddress();
    }
    /**
     * 递归查找当前View中的DatePicker
     */
    private DatePicker findDatePicker(ViewGroup group) {
        if (group != null) {
            for (int i = 0, j = group.getChildCount(); i < j; i++) {
                View child = group.getChildAt(i);
                if (child instanceof DatePicker) {
                    return (DatePicker) child;
                } else if (child instanceof ViewGroup) {
                    DatePicker result = findDatePicker((ViewGroup) child);
                    if (result != null)
                        return result;
                }
            }
        }
        return null;
    }
    /**
     * The text defaults to the bare birthAge number. When birthday is set and AppUtils.getAgeYears
     * gives a positive age, it shows that age plus the year (chars 0-3) and month (chars 5-6)
     * through R.string.birthfmt, and birthAge is updated. For example, "Y-05" yields year "Y" and
     * month "05". An age of 0 or less leaves birthAge as it was.
     */
    private void showBirthday() {
        String text = String.valueOf(birthAge);
        if (!TextUtils.isEmpty(birthday)) {
            int realAge = AppUtils.getAgeYears(birthday);
            if (realAge > 0) {
                int year = realAge;
                text = year + " " + String.format(context.getString(R.string.birthfmt),
                        birthday.subSequence(0,4), birthday.substring(5,7));
                birthAge = realAge;
            }
        }
        birthCell.subtitleText.setText(text);
    }
    private void showAddress() {
        String text = "";
        if (!TextUtils.isEmpty(provinceName)) {
            text += provinceName + "  ";
        }
        // The city is skipped when it is empty or equal to the province name. Province "A", city
        // "A", town "B" gives "A  B".
        if (!TextUtils.isEmpty(cityName) && !cityName.equals(provinceName)) {
            text += cityName + "  ";
        }
        if (!TextUtils.isEmpty(townName)) {
            text += townName;
        }
        addressCell.subtitleText.setText(text);
    }
    @Override
    public boolean handleMessage(Message msg) {
        actionButton.setEnabled(true);
        dismissProgress();
        if (msg.what == MSG_SAVED) { // 保存成功
            app.getMeasurement().setName(pendingName);
            app.getMeasurement().setMax(birthAge);
            app.getMeasurement().setUnitSymbol(birthday);
            app.getMeasurement().setQuality(pendingAge);
            app.getMeasurement().setMinimum(pendingGender);
            app.getMeasurement().setVersion(provinceId);
            app.getMeasurement().setLabel(provinceName);
            app.getMeasurement().setChecksum(cityId);
            app.getMeasurement().setComment(cityName);
            app.getMeasurement().setErrorCode(townId);
            app.getMeasurement().setSource(townName);
            // 存储到Preference中
            PreferenceStore.saveUser(context, app.getMeasurement());
            setResult(RESULT_OK);
            finish();
        } else if (msg.what == MSG_FAILED) {
            Toast.makeText(getApplicationContext(), R.string.fail_update_info, Toast.LENGTH_SHORT).show();
        } else if (msg.what == MSG_ERROR_TEXT) {
            String errorMsg = String.valueOf(msg.obj);
            if (!TextUtils.isEmpty(errorMsg)) {
                Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), R.string.error_server_unavailable, Toast.LENGTH_SHORT).show();
            }
        } else if (msg.what == MSG_TIMEOUT) {// 超时
            Toast.makeText(getApplicationContext(), R.string.error_net_timeout, Toast.LENGTH_SHORT).show();
        } else if (msg.what == MSG_LOGOUT || msg.what == MSG_SERVER_ERROR) {
            Toast.makeText(getApplicationContext(), R.string.user_status_change, Toast.LENGTH_SHORT).show();
            if (msg.what == MSG_LOGOUT) {
                app.setReloginRequired(true);
            }
            finish();
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick changes nothing. Missing id extras default to 0, and a missing name is
        // treated as empty by showAddress.
        if (requestCode == REQUEST_ADDRESS && resultCode == RESULT_OK) {
            provinceId = data.getIntExtra("provinceid", 0);
            provinceName = data.getStringExtra("provincename");
            cityId = data.getIntExtra("cityid", 0);
            cityName = data.getStringExtra("cityname");
            townId = data.getIntExtra("townid", 0);
            townName = data.getStringExtra("townname");
            showAddress();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == actionButton.getId()) { // 保存基本信息
            // While the relogin flag is set, saving is refused before any input is read.
            if (app.isReloginRequired()) {
                Toast.makeText(getApplicationContext(), R.string.user_status_change, Toast.LENGTH_SHORT).show();
                return;
            }
            pendingName = nicknameInput.getText().toString().trim();
            if (pendingName.length() == 0) {
                Toast.makeText(getApplicationContext(), R.string.illegal_nickname, Toast.LENGTH_SHORT).show();
                return;
            }
            // A nickname containing a blocked word is rejected outright. Otherwise it passes
            // through maskBlockedWords before use.
            if (AppUtils.containsBlockedWord(context, pendingName)) {
                Toast.makeText(getApplicationContext(), 2131886901, Toast.LENGTH_SHORT).show();
                return;
            }

            pendingName = AppUtils.maskBlockedWords(context, pendingName);
            // The age text goes to parseClampedInt with 100, 0 and 0. The year and month below
            // follow the same pattern, with the current year, current year minus 80 and current
            // year minus 30, and with 12, 1 and the current month.
            pendingAge = AppUtils.parseClampedInt(ageInput.getText().toString(), 100, 0, 0);
            pendingGender = maleButton.isChecked() ? 0 : 1;
            // The address names are not compared, only the ids. When every value matches, the
            // screen closes without a request or setResult, so the caller sees the default
            // cancelled result.
            if (pendingName.equals(app.getMeasurement().getName()) && birthAge == app.getMeasurement().getMax()
                    && birthday.equals(app.getMeasurement().getUnitSymbol())
                    && pendingAge == app.getMeasurement().getQuality()
                    && pendingGender == app.getMeasurement().getMinimum() && cityId == app.getMeasurement().getChecksum()
                    && provinceId == app.getMeasurement().getVersion()
                    && townId == app.getMeasurement().getErrorCode()) {
                finish();
                return;
            }
            // 保存到服务器
            actionButton.setEnabled(false);
            showLoading();
            // 开启线程发送请求
            new Thread() {
                @Override
                public void run() {
                    BaseInfoUpdateRequest request = new BaseInfoUpdateRequest();
                    int result = request.updateBaseInfo(pendingName, pendingGender, birthAge, birthday, pendingAge,app.getMeasurement().getCount(), provinceId, cityId, townId);
                    Message message = Message.obtain();
                    // The error text is attached to every message, but only the MSG_ERROR_TEXT
                    // branch reads it.
                    message.obj = request.getErrorMessage();
                    // Result 0 means saved, 2 logout, 3 error text, 4 timeout and 5 server error.
                    // Any other code is a generic failure.
                    if (result == 0) {
                        message.what = MSG_SAVED; // 保存成功
                    } else if (result == 2) {
                        message.what = MSG_LOGOUT;
                    } else if (result == 3) {
                        message.what = MSG_ERROR_TEXT;
                    } else if (result == 4) {
                        message.what = MSG_TIMEOUT;
                    } else if (result == 5) {
                        message.what = MSG_SERVER_ERROR;
                    } else { // 保存失败
                        message.what = MSG_FAILED;
                    }
                    handler.sendMessage(message);
                }
            }.start();
        }else if (v.getId() == addressCell.getId()) { // 地址
            Intent intent = new Intent();
            intent.putExtra("title", getString(R.string.address));

            intent.setClass(this, SelectServerAddressActivity.class);
            startActivityForResult(intent, REQUEST_ADDRESS);
        }else if (v.getId() == birthCell.getId()) { // 出生日期
            // The initial dialog values come from birthday when it is set: the year from chars 0-3
            // and the month from chars 5-6. Otherwise the year is the current year minus birthAge,
            // or minus 30 when birthAge is 0, and the month is the current one. With the current
            // year Y and birthAge 40, it starts at Y-40.
            final Calendar dateAndTime = Calendar.getInstance();
            int birthayYear,birthayMonth;
            if (!TextUtils.isEmpty(birthday)) {
                birthayYear = AppUtils.parseClampedInt(birthday.substring(0, 4), dateAndTime.get(Calendar.YEAR), dateAndTime.get(Calendar.YEAR) - 80, dateAndTime.get(Calendar.YEAR) -30);
                birthayMonth = AppUtils.parseClampedInt(birthday.substring(5, 7), 12, 1, dateAndTime.get(Calendar.MONTH) + 1);
            } else {
                // 未填写，按年龄推算，没有年龄时默认30岁
                birthayYear = birthAge > 0 ? dateAndTime.get(Calendar.YEAR) - birthAge : dateAndTime.get(Calendar.YEAR) - 30;
                birthayMonth = dateAndTime.get(Calendar.MONTH) + 1;
            }
            DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                    DatePickerDialog.THEME_HOLO_LIGHT,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                            // Only years 8 to 100 before the current year are accepted. The month
                            // is zero-padded so that showBirthday's substring(5,7) reads it: year
                            // Y with monthOfYear 4 becomes "Y-05".
                            if (dateAndTime.get(Calendar.YEAR) - year >= 8 && dateAndTime.get(Calendar.YEAR) - year <= 100) {
                                // 日历控件设置日期之后，这个监听方法会回调，在这里把日期显示的TextView上。
                                if (monthOfYear + 1 < 10) {   // 将0-11的月份转换为常用的1-12月份
                                    birthday = String.valueOf(year) + "-0" + String.valueOf(monthOfYear + 1);
                                } else {
                                    birthday = String.valueOf(year) + "-" + String.valueOf(monthOfYear + 1);
                                }
                                showBirthday();
                            } else {
                                Toast.makeText(getApplicationContext(), R.string.fail_birthday, Toast.LENGTH_SHORT).show();
                            }
                        }
                    },
                    birthayYear, birthayMonth - 1,
                    1
            );
            datePickerDialog.show();
            // 隐藏DatePicker的日子格子
            DatePicker datePicker = findDatePicker((ViewGroup) datePickerDialog.getWindow().getDecorView());
            if (datePicker != null) {
                ((ViewGroup) ((ViewGroup) datePicker.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
            }
        }
    }
}
