/*
 * Builds a title card in a container with a fixed aspect ratio, sized from the screen content
 * width, with padding proportional to that size. The box and padding are set once in onCreateView.
 * setData stores two texts and a number, and onResume shows them and applies the hidden flag.
 * getCardImagePath captures the container.
 */
package app.cards;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.sync.DisplayFragment;
import com.sollelia.R;

import util.AppUtils;
import util.ImageUtils;

public class TitleCardFragment extends DisplayFragment {

    private String txtBand;
    private int visits = 0;
    private String txtHot;

    private boolean isHidden = false;


    private ConstraintLayout layout_container;
    private AppCompatTextView tv_time;
    private AppCompatTextView tv_level;
    private AppCompatTextView tv_summary;
    private ImageView iv_extra;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_card_title, container, false);
        this.layout_container = (v.findViewById(R.id.layout_container));
        this.tv_time = (v.findViewById(R.id.tv_name));
        this.tv_level = (v.findViewById(R.id.tv_number));
        this.tv_summary = (v.findViewById(R.id.tv_summary));
        this.iv_extra = (v.findViewById(R.id.iv_extra));

        Typeface tf = AppUtils.getBebasFont(this.activity);
        this.tv_level.setTypeface(tf);


        ((AppCompatTextView) v.findViewById(R.id.tv_level_name)).getPaint().setFakeBoldText(true);



        int i_max_content = super.screenWidth - this.activity.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal) * 2;
        // The height is content width times 777 / 600: 984 px gives 984 * 777 / 600 = 1274.
        int i_max_height = i_max_content * 777 / 600;
        // Left and right padding are each a quarter of the width, so 984 gives 246.
        int para_horizontal = i_max_content / 4;
        // Top padding is 5% of the height plus 10 dp. At density 2 and a height of 1274, this is
        // (int) 63.7 + 20 = 83.
        int para_top = (int) (i_max_height * .05) + AppUtils.dpToPx(this.context, 10);
        // Subtracting the same 10 dp leaves the bottom at 83 - 20 = 63 px.
        int para_bottom = para_top - AppUtils.dpToPx(this.context, 10);


        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.layout_container.getLayoutParams();
        layoutParams.width = i_max_content;
        layoutParams.height = i_max_height;
        this.layout_container.setLayoutParams(layoutParams);

        this.layout_container.setPadding(para_horizontal, para_top, para_horizontal, para_bottom);


        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        this.tv_time.setText(this.txtBand);
        this.tv_level.setText(String.valueOf(this.visits));
        this.tv_summary.setText(this.txtHot);

        this.setHidden(this.isHidden);
    }


    /**
     * The first argument is shown in tv_time, the second as the number and the third in the
     * summary. The last argument becomes the hidden flag, so true hides the extra image.
     */
    public void setData(String mainPhoto, int ratio, String userName,
            boolean visible) {
        this.txtBand = mainPhoto;
        this.visits = ratio;
        this.txtHot = userName;
        this.isHidden = visible;
    }


    public String getCardImagePath() {
        return ImageUtils.captureView(this.activity, this.layout_container, 0, 0, 0, 0);
    }

    public void setHidden(boolean hidden) {
        this.isHidden = hidden;
        // The null check allows calls before onCreateView. INVISIBLE keeps the image's space in
        // the fixed-size box.
        if (this.iv_extra != null) {
            this.iv_extra.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
