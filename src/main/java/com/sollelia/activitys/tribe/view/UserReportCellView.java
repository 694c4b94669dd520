/*
 * Shows one report notice row built from a Booking: the reported user, who reported them and why,
 * plus a register button. setData copies Booking fields into the cell's fields, and the two click
 * listeners read those fields at click time. Before setData runs, clicks pass zeros and nulls. The
 * button reports reportedUserId, while the head photo reports the tribe, role, names and type.
 */
package com.sollelia.activitys.tribe.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollelia.R;

import util.AppUtils;

import com.sollelia.model.Booking;
import com.sollelia.view.SKUserNameTextView;
import com.sollelia.view.imageview.SKHeadPhotoLabelView;

public class UserReportCellView extends RelativeLayout {

    SKHeadPhotoLabelView headPhotoView;
    SKUserNameTextView nameView;
    TextView timeView;
    TextView reasonView;
    Button submitButton;
    Context context;
    int tribeId,reportedUserId;
    String userName,remarkName;
    int userRole,userType;
    OnUserReportCellButtonClickListener clickListener;
    public UserReportCellView(Context context) {
        super(context);
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.cell_user_report, this);
        this.context = context;
        headPhotoView = (SKHeadPhotoLabelView) findViewById(R.id.head_photo_view);
        nameView = (SKUserNameTextView) findViewById(R.id.title_text_view);
        timeView = (TextView) findViewById(R.id.value_text_view);
        reasonView = (TextView) findViewById(R.id.reason_text_view);
        submitButton = (Button) findViewById(R.id.register_button);
        // Both listeners read the fields when clicked, so rebinding with setData updates what they
        // send without replacing them. Clicks are ignored while no listener is registered.
        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null){
                    clickListener.onReportButtonClicked(reportedUserId);
                }
            }
        });
        headPhotoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null){
                    clickListener.onUserClicked(tribeId,userRole,userName,remarkName,userType);
                }
            }
        });
    }

    /**
     * getCapacity() becomes reportedUserId, getAdults() tribeId, getCheckInDate() userName,
     * getChildren() userRole, getRoomType() remarkName and getExtraBeds() userType.
     */
    public void setData(Booking notice)  {
        reportedUserId = notice.getCapacity();
        tribeId = notice.getAdults();
        userName = notice.getCheckInDate();
        userRole = notice.getChildren();
        remarkName = notice.getRoomType();
        userType = notice.getExtraBeds();
        headPhotoView.setHeadPhotoUrl(notice.getNotes());
        headPhotoView.setTribeUserParams(notice.getExtraBeds());
        // The name prefers getRoomType() over getCheckInDate(), the same order as remarkName over
        // userName.
        if (TextUtils.isEmpty(notice.getRoomType())){
            nameView.bindUser(notice.getAdults(),notice.getCheckInDate(),notice.getChildren(),true,false);
        }
        else {
            nameView.bindUser(notice.getAdults(),notice.getRoomType(),notice.getChildren(),true,false);
        }
        String reporter = "";
        // The reporter shown after the report_time text prefers getContactEmail() and falls back
        // to getGuestName().
        if (TextUtils.isEmpty(notice.getContactEmail())){
            reporter = notice.getGuestName();
        }
        else {
            reporter = notice.getContactEmail();
        }
        timeView.setText(context.getString(R.string.report_time)+reporter);
        // The reason is tribe_notice_reason plus the option name for getTotalPrice(). A non-empty
        // getCode() is appended in brackets, so a code of "X1" adds "( X1 )".
        String content = context.getString(R.string.tribe_notice_reason) + AppUtils.getOptionName(context, notice.getTotalPrice());
        if (!TextUtils.isEmpty(notice.getCode())){
            content += "( " + notice.getCode() + " )" ;
        }
        reasonView.setText(content);
        // A true getPaid() disables the button. Both branches set the state, so recycled rows
        // re-enable it.
        if (notice.getPaid()){
            submitButton.setEnabled(false);
        }
        else {
            submitButton.setEnabled(true);
        }
    }

    public void setOnClickUserReportCellButtonListener(OnUserReportCellButtonClickListener listener){
        clickListener = listener;
    }

    /**
     * onUserClicked's last argument receives userType, taken from getExtraBeds().
     */
    public interface OnUserReportCellButtonClickListener{
        void onReportButtonClicked(int bookedId);
        void onUserClicked(int tribeId,int userRole,String userName,String remark,int useId);
    }
}
