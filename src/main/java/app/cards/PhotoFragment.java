/*
 * Shows one photo inside a container as wide as the screen content width, with the height scaled
 * to keep the photo's aspect ratio, and an extra image that can be hidden. setPhoto stores the
 * path and flag before the fragment resumes, onResume loads the bitmap and sizes the container,
 * and getCardImagePath captures the container.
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

public class PhotoFragment extends DisplayFragment {

    private RelativeLayout layout_container;
    private ImageView iv_photo;
    private ImageView iv_extra;

    private String imgPhoto;
    private boolean isHidden = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_card_photo, container, false);
        this.layout_container = (v.findViewById(R.id.layout_container));
        this.iv_photo = (v.findViewById(R.id.iv_photo));
        this.iv_extra = (v.findViewById(R.id.iv_extra));
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        Bitmap photo = ImageUtils.loadBitmap(this.imgPhoto, false);

        // For example, a 1080 px screen with a 48 px margin gives 1080 - 96 = 984 px of content
        // width.
        int max_content = super.screenWidth - this.activity.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal) * 2;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.layout_container.getLayoutParams();
        // A 1200x800 photo gives 800 * 984 / 1200 = 656 px of height; the multiplication comes
        // first so integer division loses less.
        layoutParams.height = photo.getHeight() * max_content / photo.getWidth();
        layoutParams.width = max_content;
        this.layout_container.setLayoutParams(layoutParams);

        this.iv_photo.setImageBitmap(photo);

        // onResume uses GONE, which removes the image's space. setHidden below uses INVISIBLE,
        // which keeps it.
        this.iv_extra.setVisibility(this.isHidden ? View.GONE : View.VISIBLE);
    }



    public void setPhoto(String photo, boolean hidden) {
        this.imgPhoto = photo;
        this.isHidden = hidden;
    }

    public String getCardImagePath() {
        return ImageUtils.captureView(this.activity, this.layout_container, 0, 0, 0, 0);
    }

    public void setHidden(boolean hidden) {
        this.isHidden = hidden;
        // The null check allows calls before onCreateView; the flag is applied later in onResume.
        if (this.iv_extra != null) {
            this.iv_extra.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
