/*
 * Builds a text card from several parts: an avatar, the user's name and signature, an editable
 * text field, an optional blurred backdrop, and count, level and time figures taken from a
 * BuildTimer. setData must run before the fragment resumes, because onResume reads the timer
 * without a null check. The container's width is fixed in onCreateView. Its height is recalculated
 * whenever the text changes, from the field's measured height plus a fixed 296 dp.
 * getCardImagePath captures the finished container.
 */
package app.cards;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.sync.DisplayFragment;
import com.sollelia.R;

import com.makeramen.roundedimageview.RoundedImageView;
import com.sollelia.model.BuildTimer;

import util.AppUtils;
import util.ImageUtils;

public class FormCardFragment extends DisplayFragment {

    private String imgPhoto;
    private String txtName;
    private String txtDiet;
    private String txtPrefix;
    private String imgDiet;

    /**
     * Set only through setData; onResume calls methods on it unconditionally.
     */
    private BuildTimer timer;
    /**
     * A positive ratio switches the first figure to the host count; otherwise the visit count is
     * shown.
     */
    private int ratio = 0;
    private int count = 0;
    /**
     * Chooses the third figure in onResume: 3, 4 and 5 have their own cases, and every other value
     * falls to the default.
     */
    private int kind;
    private boolean isHidden = false;

    // extra height in dp added below the text field
    private final int extraHeightDp = 296;


    private RelativeLayout layout_container;
    private ImageView iv_photo;
    private EditText et_text;
    private TextView tv_signature;

    private ConstraintLayout layout_background;
    private RoundedImageView iv_avatar;
    private TextView tv_name;
    private TextView tv_phrase;
    private TextView tv_count_label;
    private TextView tv_count_value;
    private TextView tv_ratio_value;
    private TextView tv_time_value;
    private TextView tv_third_label;
    private ImageView iv_extra;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_card_text, container, false);
        this.layout_container = (v.findViewById(R.id.layout_container));
        this.iv_photo = (v.findViewById(R.id.iv_background));
        this.et_text = (v.findViewById(R.id.et_text));
        this.tv_signature = (v.findViewById(R.id.tv_signature));

        this.layout_background = (v.findViewById(R.id.layout_background));
        this.iv_avatar = (v.findViewById(R.id.iv_avatar));
        this.tv_name = (v.findViewById(R.id.tv_name));
        this.tv_phrase = (v.findViewById(R.id.tv_date));
        this.tv_count_label = (v.findViewById(R.id.tv_count_label));
        this.tv_count_value = (v.findViewById(R.id.tv_count_value));
        this.tv_ratio_value = (v.findViewById(R.id.tv_level));
        this.tv_time_value = (v.findViewById(R.id.tv_time_value));
        this.tv_third_label = (v.findViewById(R.id.tv_third_label));
        this.iv_extra = (v.findViewById(R.id.iv_extra));

        // Fires on every change, including the setText in setInputText, so programmatic updates
        // also resize the card.
        this.et_text.addTextChangedListener(new TextChangeWatcher());
        // The text starts read-only; setInputEnabled is the only way to make it editable.
        this.et_text.setEnabled(false);
        this.iv_photo.setAlpha(0.8f);


        Typeface tf = AppUtils.getBebasFont(this.activity);
        this.tv_count_value.setTypeface(tf);
        this.tv_ratio_value.setTypeface(tf);
        this.tv_time_value.setTypeface(tf);

        ((TextView) v.findViewById(R.id.tv_display_label)).setText(this.getText(R.string.summary_timer) + "(" + this.getText(R.string.display_level) + ")");


        // Only the width is fixed here; the height comes later from the text-driven resize.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.layout_container.getLayoutParams();
        // For example, a 1080 px screen with a 48 px margin gives a width of 1080 - 96 = 984 px.
        int i_max_content = super.screenWidth - this.activity.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal) * 2;
        layoutParams.width = i_max_content;
        this.layout_container.setLayoutParams(layoutParams);
        return v;
    }



    @Override
    public void onResume() {
        super.onResume();

        // A null or empty path falls back to the logo. If decodeFile cannot read the file it
        // returns null, which leaves the avatar empty.
        if (TextUtils.isEmpty(this.imgPhoto)) {
            this.iv_avatar.setImageResource(R.drawable.logo);
        }
        else {
            this.iv_avatar.setImageBitmap(BitmapFactory.decodeFile(this.imgPhoto));
        }
        this.tv_name.setText(this.txtName);

        this.tv_signature.setText("-- " + this.txtName);

        // Rewrites the field from the stored text, so edits captured by the watcher survive a
        // pause and resume.
        this.setInputText(this.txtDiet);

        // Reset to the plain background and no backdrop first, so a resume without a usable
        // backdrop does not keep the neon one or the blurred image from an earlier pass.
        this.layout_background.setBackgroundResource(R.drawable.background_text_normal);
        this.iv_photo.setImageDrawable(null);

        if (!TextUtils.isEmpty(imgDiet)) {
            // The crop uses the full screen width and the display_full_height dimension, not the
            // narrower content width.
            int w = super.screenWidth;
            int h = this.activity.getResources().getDimensionPixelOffset(R.dimen.display_full_height);

            Bitmap rawImage = ImageUtils.loadCropped(this.imgDiet, w, h, true);
            Bitmap blurred = ImageUtils.blurBitmap(this.activity, rawImage, 10f);

            // The neon background is applied only when blurring returned a bitmap; otherwise the
            // reset above stays in place.
            if (blurred != null) {
                this.iv_photo.setImageBitmap(blurred);
                this.layout_background.setBackgroundResource(R.drawable.background_text_neon);
            }
        }


        this.tv_phrase.setText(this.txtPrefix + " "  + this.activity.getString(R.string.display_phrase));

        // With ratio 3 and count 12, the host label and 3 are shown. With ratio 0, the visit label
        // and 12 are shown.
        if (this.ratio > 0) {
            this.tv_count_label.setText(R.string.host_count);
            this.tv_count_value.setText(String.valueOf(this.ratio));
        } else {
            this.tv_count_label.setText(R.string.visit_count);
            this.tv_count_value.setText(String.valueOf(this.count));
        }

        this.tv_ratio_value.setText(String.valueOf(this.timer.getLevel()));

        // Case 3 shows the total time with the timer's rate text. Case 4 shows the short time and
        // case 5 the long time, each with its unit label chosen by the timer. Any other kind,
        // including 0, shows today's total with the factor text.
        switch (this.kind) {
            case 3:
                this.tv_third_label.setText(this.formatLabel(R.string.total_time, R.string.display_cumulative));
                this.tv_time_value.setText(this.timer.getRateText());
                break;
            case 4:
                this.tv_third_label.setText(this.formatLabel(R.string.diet_time, this.timer.getShortTimeResId()));
                this.tv_time_value.setText(this.timer.getShortTimeText());
                break;
            case 5:
                this.tv_third_label.setText(this.formatLabel(R.string.record_time, this.timer.getLongTimeResId()));
                this.tv_time_value.setText(this.timer.getLongTimeText());
                break;

            default:
                this.tv_third_label.setText(this.formatLabel(R.string.today_total, R.string.display_minute));
                this.tv_time_value.setText(this.timer.getFactorText());
                break;
        }
        // Reapplies the stored flag now that iv_extra exists.
        this.setHidden(this.isHidden);
    }


    /**
     * Joins two string resources as "label(rate)": "Total" and "min" give "Total(min)".
     */
    private String formatLabel(int labelId, int rateId) {
        return this.getText(labelId) + "(" + this.getText(rateId) + ")";
    }

    class TextChangeWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            // Keeps txtDiet in step with user edits, so the next onResume restores the edited text
            // rather than the value given to setData.
            txtDiet = et_text.getText().toString();
            // Height is the text field plus 296 dp of fixed content below it. At density 2, a 300
            // px field gives 300 + 592 = 892 px.
            // Posted so the height is read after the edited text has been laid out.
            et_text.post(new Runnable()
            {
                @Override
                public void run()
                {
                    int h = et_text.getMeasuredHeight() + AppUtils.dpToPx(activity, extraHeightDp);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout_container.getLayoutParams();
                    layoutParams.height = h;
                    layout_container.setLayoutParams(layoutParams);
                }
            });
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }


    /**
     * Callable only after onCreateView, because et_text is used without a null check.
     */
    public boolean isInputEnabled() {
        return this.et_text.isEnabled();
    }

    public void setInputEnabled(boolean enabled) {
        this.et_text.setEnabled(enabled);
    }

    /**
     * Before the view exists, this only stores the text for onResume. Afterwards, setText also
     * triggers the watcher, which posts the same resize a second time.
     */
    public void setInputText(String diet) {
        this.txtDiet = diet;
        if (this.et_text != null) {
            this.et_text.setText(this.txtDiet);
            // Posted so the height is measured after the new text has been laid out.
            this.et_text.post(new Runnable()
            {
                @Override
                public void run()
                {
                    int h = et_text.getMeasuredHeight() + AppUtils.dpToPx(activity, extraHeightDp);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout_container.getLayoutParams();
                    layoutParams.height = h;
                    layout_container.setLayoutParams(layoutParams);
                }
            });
        }
    }

    /**
     * Stores every input for the next onResume. Note the argument order: count comes before ratio
     * here, while StatsCardFragment.setData takes ratio first. The last argument becomes the
     * hidden flag, so true hides the extra image.
     */
    public void setData(String mainPhoto, String userName, String card, String motto, String backPhoto,
                        int count, int ratio, BuildTimer timer, int kind, boolean visible) {
        this.imgPhoto = mainPhoto;
        this.txtName = userName;
        this.txtDiet = card;
        this.txtPrefix = motto;
        this.imgDiet = backPhoto;
        this.count = count;
        this.ratio = ratio;
        this.timer = timer;
        this.kind = kind;
        this.isHidden = visible;
    }


    public String getCardImagePath() {
        return ImageUtils.captureView(this.activity, this.layout_container, 0, 0, 0, 0);
    }

    public void setHidden(boolean hidden) {
        this.isHidden = hidden;
        if (this.iv_extra != null) {
            // INVISIBLE keeps the image's space in the layout, so hiding it does not shift the
            // other views.
            this.iv_extra.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
