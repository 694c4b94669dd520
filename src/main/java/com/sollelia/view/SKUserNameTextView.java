/*
 * A TextView that shows a user's name, or a locally stored remark for that user, colored by level,
 * and opens ViewUserActivity when tapped. bindUser stores the id, name and level that the shared
 * click listener later puts into the intent, so a click always uses the values from the latest
 * bind.
 */
package com.sollelia.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import util.AppUtils;

import com.sollelia.activitys.rt.ViewUserActivity;

import app.db.RemarkUserDao;

public class SKUserNameTextView extends AppCompatTextView {

    int userId, userLevel;
    String userName;

    Context context;

    OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            // A user id of 0 or below opens nothing, even if an earlier bind with a positive id
            // attached the listener.
            if (userId <= 0) return;

            Intent intent = new Intent();
            intent.putExtra(ViewUserActivity.EXTRA_USER_ID, userId);
            intent.putExtra(ViewUserActivity.EXTRA_USER_NAME, userName);
            intent.putExtra(ViewUserActivity.EXTRA_SEX, userLevel);
            intent.setClass(context, ViewUserActivity.class);
            context.startActivity(intent);
        }
    };

    public SKUserNameTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public SKUserNameTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
    }

    /**
     * Shortcut for bindUser with clicks enabled.
     */
    public void setUser(int userId, String userName, int level, boolean showRemark) {
        bindUser(userId, userName, level, showRemark, true);
    }

    public void bindUser(int userId, String userName, int level, boolean showRemark, boolean enableClick) {

        this.userId = userId;
        this.userName = userName;
        this.userLevel = level;

        // When requested, a non-empty remark looked up by user id replaces the name; an empty or
        // null remark falls back to userName.
        if (showRemark) {
            RemarkUserDao dao = new RemarkUserDao(context);
            String remark = dao.findUserName(userId);
            if (!TextUtils.isEmpty(remark)) {
                setText(remark);
            } else {
                setText(userName);
            }
        } else {
            setText(userName);
        }

        setTextColor(AppUtils.getAccentColor(context, level));
        // The listener is attached only for a positive id with clicks enabled, and this method
        // never removes it.
        if (userId > 0 && enableClick) {
            setOnClickListener(clickListener);
        }
    }
}
