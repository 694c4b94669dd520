/*
 * Builds a statistics card with four parts: a count image and an overlay image, both scaled by the
 * ratio of content width to screen width; an optional badge backdrop that also switches the count
 * area's colour; a posts or hosts number with an optional unit; and the timer's level. setData
 * must run before the fragment resumes, because onResume reads the timer without a null check. The
 * container width is fixed once in onCreateView and read back in onResume for the scaling.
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

import androidx.core.content.ContextCompat;

import app.sync.DisplayFragment;
import com.sollelia.R;

import com.sollelia.model.BuildTimer;

import util.AppUtils;
import util.ImageUtils;

public class StatsCardFragment extends DisplayFragment {

    private String imgPhoto;
    private String imgDiet;
    private String imgBadge;
    /**
     * Set only through setData; onResume calls getLevel on it unconditionally.
     */
    private BuildTimer timer;
    private int ratio = 0;
    private int count = 0;
    /**
     * Suffix shown after the number, dropped when the number becomes too long.
     */
    private String unit;
    private boolean isHidden = false;


    private RelativeLayout layout_container;
    private ImageView iv_photo;

    private RelativeLayout layout_count;
    private ImageView iv_count;
    private TextView tv_count_value;
    private TextView tv_count_label;
    private TextView tv_count_unit;
    private TextView tv_time_value;
    private ImageView iv_overlay;
    private ImageView iv_extra;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_card_stats, container, false);
        this.layout_container = (v.findViewById(R.id.layout_container));
        this.iv_photo = (v.findViewById(R.id.iv_background));

        this.layout_count = (v.findViewById(R.id.layout_count));
        this.iv_count = (v.findViewById(R.id.iv_count));
        this.tv_count_value = (v.findViewById(R.id.tv_number));
        this.tv_count_label = (v.findViewById(R.id.tv_number_label));
        this.tv_count_unit = (v.findViewById(R.id.tv_count_unit));
        this.tv_time_value = (v.findViewById(R.id.tv_level));
        this.iv_overlay = (v.findViewById(R.id.iv_overlay));
        this.iv_extra = (v.findViewById(R.id.iv_extra));


        Typeface tf = AppUtils.getBebasFont(this.activity);
        this.tv_count_value.setTypeface(tf);
        this.tv_count_unit.setTypeface(tf);
        this.tv_time_value.setTypeface(tf);


        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.layout_container.getLayoutParams();
        int i_max_content = super.screenWidth - this.activity.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal) * 2;
        layoutParams.width = i_max_content;
        this.layout_container.setLayoutParams(layoutParams);
        return v;

    }

    @Override
    public void onResume() {
        super.onResume();

        // Reads back the content width that onCreateView stored in the layout params.
        int max_default = this.layout_container.getLayoutParams().width;
        int max_screen = super.screenWidth;

        if (!TextUtils.isEmpty(this.imgPhoto)) {
            Bitmap source = BitmapFactory.decodeFile(this.imgPhoto);
            // decodeFile returns null for an unreadable file; the image view then keeps its
            // previous size and content.
            if (source != null) {
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) this.iv_count.getLayoutParams();
                // Scales the bitmap's pixel size by content width over screen width. A 600 px wide
                // image with 984 px of content on a 1080 px screen gives 984 * 600 / 1080 = 546.
                param.width = max_default * source.getWidth() / max_screen;
                param.height = max_default * source.getHeight() / max_screen;
                this.iv_count.setLayoutParams(param);
                this.iv_count.setImageBitmap(source);
            }
        }

        if (!TextUtils.isEmpty(this.imgDiet)) {
            Bitmap source = BitmapFactory.decodeFile(this.imgDiet);
            if (source != null) {
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) this.iv_overlay.getLayoutParams();
                param.width =  max_default * source.getWidth() / max_screen;
                param.height = max_default * source.getHeight() / max_screen;
                this.iv_overlay.setLayoutParams(param);
                this.iv_overlay.setImageBitmap(source);
            }
        }

        // Whether a badge path is present decides two things: the backdrop's visibility and the
        // count area's colour.
        if (TextUtils.isEmpty(this.imgBadge)) {
            this.iv_photo.setVisibility(View.GONE);
            this.layout_count.setBackgroundColor(ContextCompat.getColor(this.activity, R.color.backNormal));
        }
        else {
            this.iv_photo.setVisibility(View.VISIBLE);
            // If the file cannot be decoded, the backdrop is still made visible but shows nothing.
            this.iv_photo.setImageBitmap(BitmapFactory.decodeFile(this.imgBadge));
            this.layout_count.setBackgroundColor(ContextCompat.getColor(this.activity, R.color.backPositive));
        }

        // A positive count shows posts. Otherwise ratio is shown as hosts, even when it is zero.
        if (this.count > 0) {
            this.tv_count_value.setText(String.valueOf(this.count));
            this.tv_count_label.setText(R.string.display_posts);
            // The unit is dropped once posts reach 10000: 9999 keeps the unit, 10000 shows none.
            // Hosts use 1000 as the limit.
            if (this.count < 10000) {
                this.tv_count_unit.setText(this.unit);
            }
            else {
                this.tv_count_unit.setText("");
            }
        } else {
            this.tv_count_value.setText(String.valueOf(this.ratio));
            this.tv_count_label.setText(R.string.display_hosts);
            if (this.ratio < 1000) {
                this.tv_count_unit.setText(this.unit);
            }
            else {
                this.tv_count_unit.setText("");
            }
        }

        this.tv_time_value.setText(String.valueOf(this.timer.getLevel()));
        this.setHidden(this.isHidden);
    }


    /**
     * The argument order is ratio, then count. The last argument becomes the hidden flag, so true
     * hides the extra image.
     */
    public void setData(String mainPhoto, String backPhoto, String badgePhoto, int ratio, int count, String unit,
            BuildTimer timer, boolean visible) {
        this.imgPhoto = mainPhoto;
        this.imgDiet = backPhoto;
        this.imgBadge = badgePhoto;
        this.ratio = ratio;
        this.count = count;
        this.unit = unit;
        this.timer = timer;
        this.isHidden = visible;
    }

    public String getCardImagePath() {
        return ImageUtils.captureView(this.activity, this.layout_container, 0, 0, 0, 0);
    }

    public void setHidden(boolean hidden) {
        this.isHidden = hidden;
        if (this.iv_extra != null) {
            // INVISIBLE keeps the image's space, so the captured card keeps the same layout either
            // way.
            this.iv_extra.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
