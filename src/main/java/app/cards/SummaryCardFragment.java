/*
 * Builds a summary card with three parts: an optional picture scaled by content width over screen
 * width, a backdrop that is either a stock image or a blurred photo, and date, level and time
 * figures from a BuildTimer. The fixed labels are filled once in onCreateView. Everything else is
 * refreshed in onResume from the values given to setData, which must run first because the timer
 * is read without a null check. getCardImagePath captures the container.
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

import app.sync.DisplayFragment;
import com.sollelia.R;

import com.sollelia.model.BuildTimer;

import util.AppUtils;
import util.ImageUtils;

public class SummaryCardFragment extends DisplayFragment {

    private String imgPhoto;
    private String imgDiet;
    private String txtDiet;

    private BuildTimer timer;

    private boolean isHidden = false;


    private RelativeLayout layout_container;
    private ImageView iv_photo;
    private ImageView iv_picture;
    private ImageView iv_extra;

    private ConstraintLayout layout_background;
    private TextView tv_date;
    private TextView tv_level;
    private TextView tv_total;
    private TextView tv_rate;
    private TextView tv_por_per;
    private TextView tv_percent;
    private TextView tv_days_level;
    private TextView tv_days_time;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_card_summary, container, false);
        this.layout_container = (v.findViewById(R.id.layout_container));
        this.iv_photo = (v.findViewById(R.id.iv_background));
        this.iv_picture = (v.findViewById(R.id.iv_count));
        this.iv_extra = (v.findViewById(R.id.iv_extra));

        this.layout_background = (v.findViewById(R.id.layout_background));
        this.tv_date = (v.findViewById(R.id.tv_date));
        this.tv_level = (v.findViewById(R.id.tv_level));
        this.tv_total = (v.findViewById(R.id.tv_total));
        this.tv_rate = (v.findViewById(R.id.tv_rate));
        this.tv_por_per = (v.findViewById(R.id.tv_por_per));
        this.tv_percent = (v.findViewById(R.id.tv_percent));
        this.tv_days_level = (v.findViewById(R.id.tv_days_level));
        this.tv_days_time = (v.findViewById(R.id.tv_days_time));


        // The font is loaded through the inherited context field, while the dimensions below use
        // the activity.
        Typeface tf = AppUtils.getBebasFont(this.context);
        this.tv_date.setTypeface(tf);
        this.tv_level.setTypeface(tf);
        this.tv_total.setTypeface(tf);
        this.tv_rate.setTypeface(tf);
        this.tv_por_per.setTypeface(tf);
        this.tv_percent.setTypeface(tf);

        ((TextView) v.findViewById(R.id.tv_display_label)).setText(this.formatLabel(R.string.summary_timer, R.string.display_level));
        ((TextView) v.findViewById(R.id.tv_current_label)).setText(this.formatLabel(R.string.today_total, R.string.display_minute));
        ((TextView) v.findViewById(R.id.tv_target_label)).setText(this.formatLabel(R.string.total_time, R.string.display_cumulative));


        // Fixes the content width, for example 1080 - 2 * 48 = 984 px; onResume reads it back for
        // scaling.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.layout_container.getLayoutParams();
        int i_max_content = super.screenWidth - this.activity.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal) * 2;
        layoutParams.width = i_max_content;
        this.layout_container.setLayoutParams(layoutParams);


        return v;
    }



    @Override
    public void onResume() {
        super.onResume();

        // Reads back the content width set in onCreateView.
        int max_default = this.layout_container.getLayoutParams().width;
        int max_screen = super.screenWidth;

        if (!TextUtils.isEmpty(imgPhoto)) {
            Bitmap source = BitmapFactory.decodeFile(imgPhoto);
            // An unreadable file decodes to null, and the picture then keeps its previous size and
            // image.
            if (source != null) {
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) iv_picture.getLayoutParams();
                // A 540x300 bitmap with 984 px of content on a 1080 px screen becomes 984 * 540 /
                // 1080 = 492 by 984 * 300 / 1080 = 273.
                param.width = max_default * source.getWidth() / max_screen;
                param.height = max_default * source.getHeight() / max_screen;
                iv_picture.setLayoutParams(param);
                iv_picture.setImageBitmap(source);
            }
        }

        // Resets to the plain background and the stock card image, so a failed blur does not keep
        // the backdrop from an earlier resume.
        this.layout_background.setBackgroundResource(R.drawable.background_text_normal);
        this.iv_photo.setImageResource(R.drawable.training_card_background);
        if (!TextUtils.isEmpty(imgDiet)) {
            int w = super.screenWidth;
            // The crop target is the full screen width by display_full_height, not the content
            // width.
            int h = this.activity.getResources().getDimensionPixelOffset(R.dimen.display_full_height);

            Bitmap rawImage = ImageUtils.loadCropped(this.imgDiet, w, h, true);
            Bitmap blurred = ImageUtils.blurBitmap(this.activity, rawImage, 10f);

            // The neon background is set only when blurring produced a bitmap.
            if (blurred != null) {
                this.iv_photo.setImageBitmap(blurred);
                this.layout_background.setBackgroundResource(R.drawable.background_text_neon);
            }
        }
        this.setHidden(this.isHidden);


        if (!TextUtils.isEmpty(this.txtDiet)) {
            // Shows only the first ten characters; substring needs a non-empty value to be at
            // least ten long. An empty value leaves the previous date text.
            this.tv_date.setText(this.txtDiet.substring(0, 10));
        }
        this.tv_level.setText(String.valueOf(this.timer.getLevel()));
        this.tv_total.setText(this.timer.getShortTimeText());
        this.tv_rate.setText(this.timer.getFactorText());
        this.tv_por_per.setText(this.timer.getRateText());

        this.tv_percent.setText(this.timer.getLongTimeText());
        // The unit part of these labels uses resource ids chosen by the timer, so the wording
        // follows the timer's state.
        this.tv_days_level.setText(this.formatLabel(R.string.diet_time, this.timer.getShortTimeResId()));
        this.tv_days_time.setText(this.formatLabel(R.string.record_time, this.timer.getLongTimeResId()));

    }

    /**
     * Joins two string resources as "label(rate)", for example "Total(min)".
     */
    private String formatLabel(int labelId, int rateId) {
        return this.getText(labelId) + "(" + this.getText(rateId) + ")";
    }




    /**
     * Stores the inputs for the next onResume. The last argument becomes the hidden flag, so true
     * hides the extra image.
     */
    public void setData(String mainPhoto, String backPhoto, String diet, BuildTimer timer, boolean visible) {
        this.imgPhoto = mainPhoto;
        this.imgDiet = backPhoto;
        this.txtDiet = diet;
        this.timer = timer;
        this.isHidden = visible;
    }


    public String getCardImagePath() {
        return ImageUtils.captureView(this.activity, this.layout_container, 0, 0, 0, 0);
    }

    public void setHidden(boolean hidden) {
        this.isHidden = hidden;
        if (this.iv_extra != null) {
            // The null check allows calls before onCreateView; onResume reapplies the stored flag.
            this.iv_extra.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
