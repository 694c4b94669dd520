/*
 * Shows a training ranking card. setData stores the avatar path, user name, ranking type,
 * background image path, counts, ratio and member flag. onCreateView inflates the layout and fixes
 * the card width, and onResume fills the avatar, name, stats and background from those stored
 * values. updateStats writes the header and stat fields, then after layout sets the card height
 * from the header's measured height, so the card grows with the header text. getCardImagePath and
 * getHeaderText read views directly and need onCreateView to have run.
 */
package app.cards;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import util.AppUtils;
import util.ImageUtils;

import com.makeramen.roundedimageview.RoundedImageView;
import com.sollelia.R;

import java.text.DecimalFormat;

import app.sync.DisplayFragment;

public class TrainingCardFragment extends DisplayFragment {
    private ImageView backgroundImage;
    private TextView headerText;
    private TextView subtitleView;
    /**
     * Fixed part of the card height in dp; updateStats adds the header's measured height on top of
     * it.
     */
    private final int heightDp = 304;
    private RoundedImageView avatarView;
    private TextView userNameView;
    private TextView typeView;
    private TextView countView;
    private TextView secondCountView;
    private TextView ratioView;
    private ImageView memberIcon;
    private TextView ratingLabel;
    private TextView shareLabel;

    private String photoPath;
    private String userName;
    private int rtType;
    private int count;
    private int secondCount;
    private float ratio;
    private boolean memberFlag;
    /**
     * Path of the image used as the blurred background; onResume passes it to
     * ImageUtils.loadCropped.
     */
    private String content;

    private RelativeLayout cardLayout;
    private ConstraintLayout rootLayout;


    public String getCardImagePath() {
        return ImageUtils.captureView(activity,cardLayout,0,0,0,0);
    }

    public String getHeaderText() {return headerText.getText().toString();}

    public void updateStats(int rtType, int count, int secondCount, float ratio) {
        this.rtType = rtType;
        this.count = count;
        this.secondCount = secondCount;
        this.ratio = ratio;
        // Values are saved before this check so a call made before the view exists still shows up
        // when onResume replays them.
        if (headerText != null) {
            String typeStr;
            // Type 1 uses the pkg_time label. Type 2 joins the first four characters of
            // AppUtils.formatDateTime(false, null) with the yp_year string. Any other value uses
            // the all-time label.
            if (rtType == 1) {
                typeStr = activity.getString(R.string.nxn_rt_pkg_time);
            } else if (rtType == 2) {
                typeStr = AppUtils.formatDateTime(false,null).substring(0,4)+activity.getString(R.string.yp_year);
            } else {
                typeStr = activity.getString(R.string.nxn_rt_pkg_all);
            }
            String text = String.format(activity.getString(R.string.teamrt_report_ranking_content), typeStr, count, secondCount);
            headerText.setText(text);
            // The header has no measured height until layout has run, so the resize is posted to
            // run afterwards. For example, a 120px header plus 304dp converted to 912px gives a
            // card 1032px tall.
            headerText.post(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)cardLayout.getLayoutParams();
                    lp.height =  headerText.getMeasuredHeight()+ AppUtils.dpToPx(activity,heightDp);
                    cardLayout.setLayoutParams(lp);
                }
            });

            typeView.setText(String.format(activity.getString(R.string.rt_attendance_title_time), typeStr));
            countView.setText(String.valueOf(count));
            secondCountView.setText(String.valueOf(secondCount));
            // One decimal place: 3.46 shows as 3.5 and 2 shows as 2.0.
            ratioView.setText(new DecimalFormat("0.0").format(ratio));
        }
    }

    /**
     * True hides the member icon but keeps its space; false shows it.
     */
    public void setMemberFlag(boolean flag) {
        memberFlag = flag;
        if (memberIcon != null) {
            memberIcon.setVisibility(flag?View.INVISIBLE:View.VISIBLE);
        }
    }

    /**
     * Only stores the values; the views are filled in onResume.
     */
    public void setData(String photoPath, String userName, int rtType, String content, int count, int secondCount, float ratio, boolean memberFlag) {
        this.photoPath = photoPath;
        this.userName = userName;
        this.rtType = rtType;
        this.content = content;
        this.count = count;
        this.secondCount = secondCount;
        this.ratio = ratio;
        this.memberFlag = memberFlag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_training_card, container, false);
        cardLayout = view.findViewById(R.id.card_layout);
        backgroundImage = view.findViewById(R.id.background_image_view);
        headerText = view.findViewById(R.id.text_header);
        subtitleView = view.findViewById(R.id.text_subtitle);
        rootLayout = view.findViewById(R.id.root_layout);
        avatarView = view.findViewById(R.id.img_avatar);
        userNameView = view.findViewById(R.id.text_user_name);
        typeView = view.findViewById(R.id.text_type);
        countView = view.findViewById(R.id.text_count);
        secondCountView = view.findViewById(R.id.text_second_count);
        ratingLabel = view.findViewById(R.id.rating_label);
        ratioView = view.findViewById(R.id.text_ratio);
        shareLabel = view.findViewById(R.id.share_label);
        memberIcon = view.findViewById(R.id.img_icon);

        backgroundImage.setAlpha(0.8f);
        Typeface typeface = AppUtils.getBebasFont(activity);
        countView.setTypeface(typeface);
        secondCountView.setTypeface(typeface);
        ratioView.setTypeface(typeface);

        // Each label is one string followed by a second string in parentheses.
        ratingLabel.setText(getText(R.string.training_rating)+"("+getText(R.string.label_permanent)+")");
        shareLabel.setText(getText(R.string.label_my_rating)+"("+getText(R.string.label_weekly)+")");

        // Only the width is set here, as the screen width minus the margin on both sides;
        // updateStats sets the height later.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)cardLayout.getLayoutParams();
        int width = screenWidth - activity.getResources().getDimensionPixelOffset(R.dimen.card_horizontal_margin) * 2;
        lp.width = width;
        cardLayout.setLayoutParams(lp);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(photoPath)) {
            Bitmap bm = BitmapFactory.decodeFile(photoPath);
            avatarView.setImageBitmap(bm);
        } else {
            avatarView.setImageResource(R.drawable.buddy);
        }
        userNameView.setText(userName);
        // The subtitle shows the user name after a dash prefix.
        subtitleView.setText("-- "+userName);
        updateStats(rtType, count, secondCount, ratio);

        // The opaque background is set first, so it stays when there is no content path or the
        // blurred bitmap is null. Only a usable bitmap switches to the translucent background that
        // lets the image show through.
        rootLayout.setBackgroundResource(R.drawable.training_card_background);
        if (!TextUtils.isEmpty(content)) {
            int width = screenWidth;
            int height = activity.getResources().getDimensionPixelOffset(R.dimen.slibar_height);
            Bitmap bm = ImageUtils.loadCropped(content, width, height, true);
            bm = ImageUtils.blurBitmap(activity, bm, 10);
            if (bm != null) {
                backgroundImage.setImageBitmap(bm);
                rootLayout.setBackgroundResource(R.drawable.training_card_translucent_background);
            }
        }
        // Reapplied here because setData may have run before memberIcon existed.
        setMemberFlag(memberFlag);
    }
}
