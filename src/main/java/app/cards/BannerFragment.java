/*
 * Shows one photo inside a container whose width is the screen content width and whose height
 * follows the photo's aspect ratio, with an extra image that can be hidden. setPhoto stores the
 * path and the hidden flag, and it must be called before the fragment resumes. onResume loads the
 * bitmap, sizes the container and applies the flag. setHidden can change the flag afterwards.
 * getCardImagePath passes the container to ImageUtils.captureView.
 */
package app.cards;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.sync.DisplayFragment;
import com.sollelia.R;

import util.ImageUtils;

public class BannerFragment extends DisplayFragment {

    private String photoPath;
    private boolean isHidden = false;

    private RelativeLayout layout_container;
    private ImageView iv_photo;
    private ImageView iv_extra;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_card_overlay, container, false);
		this.layout_container = (v.findViewById(R.id.layout_container));
		this.iv_photo = (v.findViewById(R.id.iv_photo));
        this.iv_extra = (v.findViewById(R.id.iv_extra));
        return v;
    }


    @Override
    public void onResume() {
        super.onResume();

        Bitmap photo = ImageUtils.loadBitmap(this.photoPath, false);

        // Content width is the screen width minus the horizontal margin on each side: 1080 px with
        // a 48 px margin gives 1080 - 96 = 984.
        int max_content = super.screenWidth - this.activity.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal) * 2;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.layout_container.getLayoutParams();
        // Keeps the photo's aspect ratio at that width: a 1200x800 photo gives 800 * 984 / 1200 =
        // 656. Multiplying before dividing keeps integer precision.
        layoutParams.height = photo.getHeight() * max_content / photo.getWidth();
        layoutParams.width = max_content;
        this.layout_container.setLayoutParams(layoutParams);

        this.iv_photo.setImageBitmap(photo);


        this.iv_extra.setVisibility(this.isHidden ? View.GONE : View.VISIBLE);
    }


    public void setPhoto(String photo, boolean hidden) {
        this.photoPath = photo;
        this.isHidden = hidden;
    }


    public String getCardImagePath() {
        return ImageUtils.captureView(this.activity, this.layout_container, 0, 0, 0, 0);
    }


    public void setHidden(boolean hidden) {
        this.isHidden = hidden;
        // The null check lets this run before onCreateView; the stored flag is then applied in
        // onResume.
        if (this.iv_extra != null) {
            this.iv_extra.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }
}
