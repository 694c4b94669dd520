/*
 * Shows a progress card for one member. setData stores the avatar path, background path, totals
 * and member flag. onCreateView inflates the card and sizes it from the screen width, and onResume
 * loads the images and replays the stored values through updateStats and setMemberFlag. Those two
 * methods save their values first and touch the views only when progressView or memberIcon is
 * non-null, so they can be called before or after the view exists. getCardImagePath renders the
 * card layout through ImageUtils.captureView and returns the resulting path, so it needs
 * onCreateView to have run.
 */
package app.cards;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import util.AppUtils;
import util.ImageUtils;

import com.makeramen.roundedimageview.RoundedImageView;
import com.sollelia.R;
import com.sollelia.activitys.main.training.view.KongyanCDProgressView;

import app.sync.DisplayFragment;

public class ProgressCardFragment extends DisplayFragment {
    private ImageView backgroundImage;
    KongyanCDProgressView progressView;
    RoundedImageView avatarView;
    TextView rtCountView;
    AppCompatTextView scoreView;
    TextView ratioView;

    private String photoPath;
    private int totalCount;
    private String bgPhotoPath;
    private int count;
    private int score;
    private float ratio;
    private boolean memberFlag;

    private ConstraintLayout rootLayout;
    private ImageView memberIcon;

    public String getCardImagePath() {
        return ImageUtils.captureView(activity,rootLayout,0,0,0,0);
    }

    public void updateStats(int count, int score, float ratio) {
        this.count = count;
        this.score = score;
        this.ratio = ratio;
        if (progressView != null) {
            // 70 is shown when totalCount or count is zero, which also avoids dividing by zero.
            // Otherwise integer division gives the percent: score 30, totalCount 10 and count 4
            // give 30*100/40 = 75.
            int percent = 70;
            if (totalCount > 0 && count > 0) {
                percent = score * 100 / (totalCount * count);
            }
            progressView.setProgress(percent);

            rtCountView.setText(String.valueOf(count));
            scoreView.setText(String.valueOf(score));
            ratioView.setText(String.valueOf(ratio));

            // Larger scores get a smaller font so more digits fit: 12345 uses 85sp, 4500 uses 90sp
            // and 999 uses 100sp.
            if (score >= 10000) {
                scoreView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 85.0f);
            } else if (score >= 1000) {
                scoreView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 90.0f);
            } else {
                scoreView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 100.0f);
            }
        }
    }
    /**
     * True hides the member icon and false shows it; INVISIBLE keeps the icon's space in the
     * layout. The flag is kept so onResume can apply it once the icon exists.
     */
    public void setMemberFlag(boolean flag) {
        memberFlag = flag;
        if (memberIcon != null) {
            memberIcon.setVisibility(flag?View.INVISIBLE:View.VISIBLE);
        }
    }

    /**
     * Only stores the values and draws nothing, so this can be called before the fragment has a
     * view; onResume applies them.
     */
    public void setData(String photoPath, String bgPhotoPath, int totalCount, int count, int score, float ratio, boolean memberFlag) {
        this.photoPath = photoPath;
        this.totalCount = totalCount;
        this.bgPhotoPath = bgPhotoPath;
        this.count = count;
        this.score = score;
        this.ratio = ratio;
        this.memberFlag = memberFlag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_progress_card, container, false);
        rootLayout = view.findViewById(R.id.card_layout);
        backgroundImage = view.findViewById(R.id.background_image_view);
        progressView = view.findViewById(R.id.progresss_view);
        avatarView = view.findViewById(R.id.img_avatar);
        rtCountView = view.findViewById(R.id.text_count);
        scoreView = view.findViewById(R.id.text_second_count);
        ratioView = view.findViewById(R.id.text_ratio_value);
        memberIcon = view.findViewById(R.id.img_icon);

        backgroundImage.setAlpha(0.4f);
        rtCountView.setTypeface(AppUtils.getBebasBookFont(activity));
        scoreView.setTypeface(AppUtils.getBebasNeueFont(activity));
        ratioView.setTypeface(AppUtils.getBebasBookFont(activity));
        TextView textView =  (TextView) view.findViewById(R.id.text_rank);
        textView.setTypeface(AppUtils.getBebasFont(activity));

        progressView.setTrackWidth(AppUtils.dpToPx(activity, 2));
        progressView.setProgressTrackWidth(AppUtils.dpToPx(activity, 2));
        progressView.setProgressColor(ContextCompat.getColor(activity, R.color.lime_green));
        progressView.setStartAngle(225.0f);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)rootLayout.getLayoutParams();

        // The card is the screen width minus the horizontal margin on both sides, at a 5:6
        // width-to-height ratio: a 1000px wide card is 1200px tall.
        int width = screenWidth  - activity.getResources().getDimensionPixelOffset(R.dimen.card_horizontal_margin) * 2;
        lp.width = width;
        lp.height = width * 6 / 5;
        rootLayout.setLayoutParams(lp);
        ConstraintLayout.LayoutParams clp = (ConstraintLayout.LayoutParams)progressView.getLayoutParams();
        // The ring's top margin and the spacer height scale with the card width: a 1000px card
        // gives 1000/7 = 142px and 1000/12 = 83px.
        clp.topMargin = lp.width / 7;
        progressView.setLayoutParams(clp);

        clp = (ConstraintLayout.LayoutParams)avatarView.getLayoutParams();
        // Puts the avatar's centre 15% of the card width down by subtracting half its layout
        // width: 150 - 200/2 = 50px for a 200px avatar on a 1000px card.
        clp.topMargin = (int)(lp.width * 0.15 - clp.width / 2);
        avatarView.setLayoutParams(clp);

        Space space = (Space)view.findViewById(R.id.space_view);
        clp = (ConstraintLayout.LayoutParams)space.getLayoutParams();
        clp.height = lp.width / 12;
        space.setLayoutParams(clp);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no avatar path the bundled buddy drawable is shown instead.
        if (!TextUtils.isEmpty(photoPath)) {
            Bitmap bm = BitmapFactory.decodeFile(photoPath);
            avatarView.setImageBitmap(bm);
        } else {
            avatarView.setImageResource(R.drawable.buddy);
        }
        // Replays the stats stored by setData or an earlier updateStats, now that the views exist.
        updateStats(count, score, ratio);

        // The background is cropped to the screen width and the slibar_height dimension, then
        // blurred with radius 10. It is set only when a bitmap comes back, otherwise the layout's
        // own image stays.
        if (!TextUtils.isEmpty(bgPhotoPath)) {
            int width = screenWidth ;
            int height = activity.getResources().getDimensionPixelOffset(R.dimen.slibar_height);
            Bitmap bm = ImageUtils.loadCropped(bgPhotoPath, width, height, true);
            bm = ImageUtils.blurBitmap(activity, bm, 10);
            if (bm != null) {
                backgroundImage.setImageBitmap(bm);
            }
        }
        setMemberFlag(memberFlag);
    }
}
