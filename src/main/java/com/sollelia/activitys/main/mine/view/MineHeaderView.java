/*
 * Builds a profile header: the constructor inflates the layout, caches its views and posts a task
 * that grows the header by the window's top inset. Because that task reads the stored Activity,
 * setMyActivity must be called before the posted task runs. bindUser fills names, location text,
 * counters, images and VIP styling from a Measurement, while setPostCount updates the post counter
 * separately. All image decoding happens synchronously on the calling thread.
 */
package com.sollelia.activitys.main.mine.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import util.AppUtils;
import util.FileUtils;
import util.TierUtils;

import com.makeramen.roundedimageview.RoundedImageView;
import com.sollelia.R;
import com.sollelia.model.Measurement;

public class MineHeaderView extends RelativeLayout {

    Context context;
    ImageView backgroundView;


    public RoundedImageView avatarView;


    ImageView genderIconView;

    ImageView vipIconView;

    ImageView vipSignView;

    TextView likesText;

    TextView followingText;

    TextView fansText;

    TextView postCountText;

    TextView nicknameText;

    TextView introText;

    RelativeLayout headerContainer;
    /**
     * Assigned only through setMyActivity and read by the posted inset task, which uses its
     * window.
     */
    Activity activity;

    public MineHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.mine_header_layout, this);

        this.backgroundView = (ImageView) this.findViewById(R.id.background_image);
        this.avatarView = (RoundedImageView) this.findViewById(R.id.avatar_image);
        this.genderIconView = (ImageView) this.findViewById(R.id.gender_icon);
        this.vipIconView = (ImageView) this.findViewById(R.id.vip_icon);
        this.vipSignView = (ImageView) this.findViewById(R.id.vip_sign);

        this.likesText = (TextView) this.findViewById(R.id.likes_text);
        this.followingText = (TextView) this.findViewById(R.id.following_text);
        this.fansText = (TextView) this.findViewById(R.id.fans_text);
        this.postCountText = (TextView) this.findViewById(R.id.post_count_text);

        this.nicknameText = (TextView) this.findViewById(R.id.name_text);
        this.introText = (TextView) this.findViewById(R.id.intro_text);
        this.headerContainer = (RelativeLayout) findViewById(R.id.header_container);

        // Posting defers the work until the header is attached and laid out, so its layout params
        // exist. For example, a 200px header with a 63px inset becomes 263px tall.
        headerContainer.post(new Runnable() {
            @Override
            public void run() {

                int statusBarHeight = AppUtils.getTopInset(context, activity.getWindow());
                // A zero inset leaves the height as inflated.
                if (statusBarHeight > 0) {

                    ViewGroup.LayoutParams lp = headerContainer.getLayoutParams();
                    lp.height += statusBarHeight;
                    headerContainer.setLayoutParams(lp);
                }
            }
        });

    }

    /**
     * tribeLevel is used only to choose the VIP tier icon when the user is valid.
     */
    public void bindUser(Measurement data, int tribeLevel) {
        this.nicknameText.setText(data.getName());
        // With both label and comment empty, a help string prompts the user to fill in a location.
        if (TextUtils.isEmpty(data.getLabel()) && TextUtils.isEmpty(data.getComment())) {
           this.introText.setText(R.string.help_profile_location);
        } else {
            // The text is the label plus two spaces, then the comment unless it equals the label,
            // otherwise the source. Label "A" with comment "B" gives "A  B". Label "A" with
            // comment "A" and source "S" gives "A  S". An empty label with comment "B" gives "B".
            String address = "";
            if (!TextUtils.isEmpty(data.getLabel())) {
                address += data.getLabel() + "  ";
            }
            if (!TextUtils.isEmpty(data.getComment()) && !data.getComment().equals(data.getLabel())) {
                address += data.getComment();
            } else {
                if (!TextUtils.isEmpty(data.getSource())) {
                    address += data.getSource();
                }
            }
            this.introText.setText(address);
        }

        // A minimum of 0 picks one icon, and any other value picks the selected variant.
        if (data.getMinimum() == 0) {
            this.genderIconView.setImageResource(R.drawable.bottom_exercise);
        } else {
            this.genderIconView.setImageResource(R.drawable.bottom_exercise_selected);
        }
        this.likesText.setText(String.valueOf(AppUtils.getYearsOrDefault(data.getMax(), data.getUnitSymbol())));
        this.followingText.setText(String.valueOf(data.getQuality()));
        this.fansText.setText(String.valueOf(data.getSampleSize()));


        // getNonEmptyFilePath yields a stored image path. An empty result falls back to the
        // bundled default, and the background below follows the same rule.
        String imagePath = FileUtils.getNonEmptyFilePath(context, 0, data.getCategory());
        if (!TextUtils.isEmpty(imagePath)) {
            // The file is decoded at full size on the calling thread before it is shown.
            Bitmap mBitmap = BitmapFactory.decodeFile(imagePath);
            this.avatarView.setImageBitmap(mBitmap);
        } else {
            this.avatarView.setImageResource(R.drawable.default_user_avatar);
        }


        String BackgroudPath = FileUtils.getNonEmptyFilePath(context, 0, data.getUnit());
        if (!TextUtils.isEmpty(BackgroudPath)) {
            Bitmap mBitmap = BitmapFactory.decodeFile(BackgroudPath);
            this.backgroundView.setImageBitmap(mBitmap);
        } else {
            this.backgroundView.setImageResource(R.drawable.background);
        }


        // Both branches set the shape, border and both VIP views, so rebinding the same header
        // fully replaces the previous user's styling. A valid user gets an oval avatar with no
        // border and a tier icon. Otherwise the avatar gets a 1px divider-colored border and the
        // VIP views are removed from layout.
        if (data.getValid()) {
            this.avatarView.setOval(true);
            this.avatarView.setBorderWidth(0.0F);
            this.vipSignView.setVisibility(View.VISIBLE);
            this.vipIconView.setVisibility(View.VISIBLE);
            this.vipIconView.setImageResource(TierUtils.getLabelResId(tribeLevel, true));
        } else {
            this.avatarView.setOval(false);
            this.avatarView.setBorderWidth(1.0F);
            @ColorInt int borderColor = ContextCompat.getColor(context, R.color.divider);
            this.avatarView.setBorderColor(borderColor);
            this.vipSignView.setVisibility(View.GONE);
            this.vipIconView.setVisibility(View.GONE);
        }

    }


    /**
     * bindUser leaves this counter alone, so the count must be pushed here whenever it changes.
     */
    public void setPostCount(int statusCount) {
        this.postCountText.setText(String.valueOf(statusCount));
    }




    /**
     * Call this right after construction so the posted inset task finds the Activity.
     */
    public void setMyActivity(Activity activity) {
        this.activity = activity;
    }




}
