/*
 * Shows one tribe's details from the inherited tribe object and lets the user open the owner's
 * profile, report the tribe, or join or enter it. onCreate binds the views and listeners and then
 * calls refreshInfo to fill them; onClick routes taps by view id. The join path starts
 * JoinTribeTask either at once or after a password dialog. JoinTribeTask reads the shared tribe
 * and joinPassword fields on a background thread; on success it stores a local copy, opens
 * TribeMessageActivity and finishes with RESULT_OK. refreshInfo uses joinButton, so onCreate must
 * assign joinButton before calling it.
 */
package com.sollelia.activitys.tribe;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.sollelia.R;
import com.sollelia.activitys.UserReportActivity;
import com.sollelia.activitys.account.LoginPage;
import com.sollelia.activitys.rt.ViewUserActivity;
import com.sollelia.activitys.tribe.base.baseTribeActivity;
import com.sollelia.view.SKUserNameTextView;

import app.db.TribeDao;
import app.net.tribe.JoinTribeRequest;
import app.tribe.TribeTypeLabels;
import util.AppUtils;

public class TribeDetailActivity extends baseTribeActivity implements View.OnClickListener {
    Button joinButton;
    /**
     * Password sent with the join request; the population 0 path never assigns it, so that path
     * sends null unless an earlier dialog entry in this instance set it.
     */
    String joinPassword;

    /**
     * A tribe counts as joined when its rank is anything other than -1; with no tribe loaded the
     * answer is false.
     */
    private boolean isMember() {//判断是否已经是成员
        if (tribe == null) return false;
        return tribe.getRank() == -1 ? false : true;
    }

    /**
     * Fills the detail views from tribe, or blanks them and disables the owner row when tribe is
     * null, returning before joinButton is touched. Only onCreate calls it, after joinButton has
     * been assigned.
     */
    private void refreshInfo() {//刷新信息
        RoundedImageView tribeImageView = (RoundedImageView) findViewById(R.id.tribeimageview);
        TextView nameView = (TextView) findViewById(R.id.tribenameview);
        TextView moraleView = (TextView) findViewById(R.id.tribemoraleview);
        TextView descriptionView = (TextView) findViewById(R.id.tribedescview);
        TextView populationView = (TextView) findViewById(R.id.tribepopview);
        TextView timeView = (TextView) findViewById(R.id.tribetimeview);
        SKUserNameTextView ownerView = (SKUserNameTextView) findViewById(R.id.tribeownernameview);
        if (tribe == null) {
            tribeImageView.setVisibility(View.INVISIBLE);
            nameView.setText("");
            moraleView.setText("");
            descriptionView.setText("");
            populationView.setText("");
            timeView.setText("");
            ownerView.setText("");
            findViewById(R.id.tribeowneraccount).setEnabled(false);
            return;
        }
        tribeImageView.setVisibility(View.VISIBLE);
        // A null or empty title falls back to the default avatar; otherwise Glide loads the title
        // as the image source, with the same default shown as placeholder.
        if (TextUtils.isEmpty(tribe.getTitle())) {
            tribeImageView.setImageResource(R.mipmap.icon_avatar_tribe_default);
        }else {
            Glide.with(context).load(tribe.getTitle())
                    .placeholder(R.mipmap.icon_avatar_tribe_default)
                    .dontAnimate()
                    .into(tribeImageView);
        }
        nameView.setText(tribe.getName());
        // Example: morale 120 at level 2 shows "120" followed by two spaces and the medium-level
        // label; any level other than 2 or 3 shows the number alone.
        String moraleStr = String.valueOf(tribe.getMorale());
        if (tribe.getLevel() == 2) {
            moraleStr += "  " + getString(R.string.tribe_level_medium);
        } else if (tribe.getLevel() == 3) {
            moraleStr += "  " + getString(R.string.tribe_level_high);
        }
        moraleView.setText(moraleStr);
        descriptionView.setText(tribe.getDescription());
        // The population value picks the join-type label here and also selects the join path in
        // onClick: 0 joins directly, while 1 or 2 ask for a password.
        populationView.setText(TribeTypeLabels.getJoinTypeName(context, tribe.getPopulation()));
        timeView.setText(TribeTypeLabels.getExitTypeName(context, tribe.getLand(), false));
        // These three values are the same ones onClick passes to ViewUserActivity as user id, name
        // and sex.
        ownerView.bindUser(tribe.getScore(), tribe.getSlogan(), tribe.getCapacity(), true, false);
        if (isMember()) {
            joinButton.setText(R.string.tribe_enter);
        }else {
            joinButton.setText(R.string.tribe_join);
        }
        // Only level 1 enables the button, so at any other level neither joining nor entering can
        // be started from this screen, even for a member.
        if (tribe.getLevel() == 1) {
            joinButton.setEnabled(true);
        }else {
            joinButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Every branch reads tribe, so taps made before a tribe is loaded are ignored.
        if (tribe == null) return;
        if (v.getId() == R.id.tribeowneraccount) {//查看群主账号
            Intent intent = new Intent();
            intent.putExtra(ViewUserActivity.EXTRA_USER_ID, tribe.getScore());
            intent.putExtra(ViewUserActivity.EXTRA_USER_NAME, tribe.getSlogan());
            intent.putExtra(ViewUserActivity.EXTRA_SEX, tribe.getCapacity());
            intent.setClass(context, ViewUserActivity.class);
            context.startActivity(intent);
        }else if (v.getId() == R.id.tribeopenbutton) {//加入/进入群
            // Members go straight to the message list, and this screen finishes so that Back does
            // not return to it.
            if (isMember()) {//进入群消息列表
                Intent intent = new Intent();
                intent.putExtra("tribeid", tribe.getId());
                intent.putExtra("tribename", tribe.getName());
                intent.setClass(context, TribeMessageActivity.class);
                context.startActivity(intent);
                finish();
            }else {
                // A user with no contact account is sent to LoginPage for a result, and no join is
                // attempted on this tap.
                if (!AppUtils.hasAnyContact(app.getCurrentUser())) {//没有联系帐号，跳到登录页面
                    Intent intent = new Intent();
                    intent.setClass(this, LoginPage.class);
                    startActivityForResult(intent, 0);
                    return;
                }
                // Population 0 joins without a dialog; the button stays disabled until
                // JoinTribeTask reports back, which blocks a second concurrent join. Population
                // values other than 0, 1 or 2 make the tap do nothing.
                if (tribe.getPopulation() == 0) {
                    showLoading();
                    joinButton.setEnabled(false);
                    new JoinTribeTask().execute();
                } else if (tribe.getPopulation() == 2 || tribe.getPopulation() == 1) {
                    // Population 1 and 2 differ only in the dialog title and in how the entered
                    // text is sent.
                    int messageId = tribe.getPopulation() == 1 ? R.string.tribe_join_confirm_private : R.string.tribe_join_confirm_publicsecret;
                    new MaterialDialog.Builder(this)
                            .title(messageId)
                            .inputType(1)
                            .input(
                                    "",
                                    "",
                                    new MaterialDialog.InputCallback() {
                                        @Override
                                        public void onInput(MaterialDialog dialog, CharSequence input) {
                                            // An empty entry shows a prompt toast, and no request
                                            // is made.
                                            if (TextUtils.isEmpty(input.toString())) {
                                                Toast.makeText(getApplicationContext(), R.string.tribe_join_input_password, Toast.LENGTH_SHORT).show();
                                            } else {//发起群加入密码
                                                // For population 1 the MD5 hex of the text is sent;
                                                // for population 2 the raw text is sent.
                                                if (tribe.getPopulation() == 1) {
                                                    joinPassword = AppUtils.md5Hex(input.toString());
                                                }else {
                                                    joinPassword = input.toString();
                                                }
                                                showLoading();
                                                joinButton.setEnabled(false);
                                                new JoinTribeTask().execute();
                                            }
                                        }
                                    }).show();
                }
            }
        }else if (v.getId() == R.id.tribereportbutton) {//举报群
            Intent intent = new Intent();
            intent.putExtra("report_type", 7);
            intent.putExtra("report_tribeid", tribe.getId());
            intent.putExtra("report_tribename", tribe.getName());
            intent.setClass(context, UserReportActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * Runs the join request with the current tribe id and joinPassword. Results 0 and 4 are
     * treated as joined, 6 as a password error, and anything else as a general failure.
     */
    private class JoinTribeTask extends AsyncTask<Void, Integer, Integer> {
        @Override
        protected Integer doInBackground(Void[] params) {
            JoinTribeRequest req = new JoinTribeRequest();
            return req.joinTribe(tribe.getId(), joinPassword);
        }
        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            dismissProgress();
            // On success the tribe is saved locally before the message list opens, and the caller
            // receives RESULT_OK with the tribe id and a jointribesuccess flag.
            if (result == 0 || result == 4) {//更新到本地副本
                TribeDao dao = new TribeDao(context);
                dao.saveTribe(tribe.getId(),
                        tribe.getName(), tribe.getTitle(),
                        tribe.getLevel(), tribe.getRank(), false);
                Intent intent = new Intent();//进入群消息列表
                intent.putExtra("tribeid", tribe.getId());
                intent.putExtra("tribename", tribe.getName());
                intent.setClass(context, TribeMessageActivity.class);
                startActivity(intent);
                Intent backIntent = new Intent();
                backIntent.putExtra("tribeid", tribe.getId());
                backIntent.putExtra("jointribesuccess", true);
                setResult(RESULT_OK, backIntent);
                finish();
                return;
            }else if (result == 6) {
                Toast.makeText(getApplicationContext(), R.string.tribe_join_password_error, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }else {
                Toast.makeText(getApplicationContext(), R.string.tribe_join_error, Toast.LENGTH_SHORT).show();
            }
            // Only the general-failure case reaches this line, which re-enables the button so the
            // join can be retried.
            joinButton.setEnabled(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_tribe_detail);
        toolbar.setTitle(R.string.tribe_chat);
        RelativeLayout eachLayout = (RelativeLayout) findViewById(R.id.tribeowneraccount);
        joinButton = (Button) findViewById(R.id.tribeopenbutton);
        findViewById(R.id.tribereportbutton).setOnClickListener(this);
        joinButton.setOnClickListener(this);
        eachLayout.setOnClickListener(this);
        // When the outsideopen extra is missing or false, the join button and owner row are
        // hidden, though refreshInfo still sets their text and enabled state.
        boolean can = getIntent().getBooleanExtra("outsideopen", false);
        if (can) {
            joinButton.setVisibility(View.VISIBLE);
            eachLayout.setVisibility(View.VISIBLE);
        }else {
            joinButton.setVisibility(View.GONE);
            eachLayout.setVisibility(View.GONE);
        }
        refreshInfo();
    }
}
