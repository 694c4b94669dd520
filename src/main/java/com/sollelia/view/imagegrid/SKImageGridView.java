/*
 * Shows a non-scrolling grid of image cells backed by a list of GridImage. An entry with an empty
 * url stands for an "add" button placed after the images. setImages is the central step: it reads
 * the sizing setters, drops empty entries, trims the list to imageMax, appends the add entry when
 * configured, and binds or refreshes the adapter. Delete taps call removeImage, and other taps
 * call previewImage, which opens a gallery preview, a long-image activity, or the add callback.
 * Setters take effect only at the next setImages call.
 */
package com.sollelia.view.imagegrid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.sollelia.R;

import util.AppUtils;

import engine.ImageLoaderEngine;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.sollelia.activitys.viewimage.PreviewLongImageActivity;
import com.sollelia.model.IntPair;
import com.sollelia.model.RankedItem;
import com.sollelia.view.imageview.SKTouchedImageViewWithLabel;

import java.util.ArrayList;
import java.util.List;

public class SKImageGridView extends GridView {
    private Context context;
    private int gridWidth;
    private int imageColumns = 3;
    private int imageMax = 9;
    private int imagePadding;
    /**
     * The working list, including the trailing add entry when present. setImages keeps the
     * caller's list object and edits it in place.
     */
    private List images;
    private int itemWidth;
    private int itemHeight;
    private int columnWidth;
    private ImageGridListener listener;
    /**
     * When true, addImages drops incoming images whose url is already in the grid.
     */
    private boolean allowRepeat = true;
    /**
     * When true, images that AppUtils.isExceedingLimit flags open in PreviewLongImageActivity and
     * are left out of the gallery preview.
     */
    private boolean previewLongImageByWebView = true;
    private boolean previewSingle = false;
    private boolean showAddButton = false;
    private boolean showAddButtonWhenEmpty = false;
    private boolean showDeleteIcon = false;
    private boolean showThumbnail = true;
    private boolean showThumbnailSizeWhenSingle = false;

    private class GridAdapter extends BaseAdapter {
        final int TYPE_ADD;
        final int TYPE_DELETABLE_IMAGE;
        final int TYPE_IMAGE;
        int halfPadding;

        private GridAdapter() {
            TYPE_IMAGE = 0;
            TYPE_DELETABLE_IMAGE = 1;
            TYPE_ADD = 2;
            // Half the gap is added as bottom padding on each cell, giving the vertical space
            // between rows.
            this.halfPadding = SKImageGridView.this.imagePadding / 2;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int i) {
            // The view type comes from the data: empty url gives the add cell (2), otherwise the
            // delete-icon cell (1) or the plain image cell (0).
            if (TextUtils.isEmpty(((GridImage) SKImageGridView.this.images.get(i)).url)) {
                return 2;
            }
            if (SKImageGridView.this.showDeleteIcon) {
                return 1;
            }
            return 0;
        }

        @Override
        public int getCount() {
            return SKImageGridView.this.images == null ? 0 : SKImageGridView.this.images.size();
        }

        @Override
        public Object getItem(int i) {
            return SKImageGridView.this.images.get(i);
        }

        @Override
        public long getItemId(int i) {
            return (long) i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View itemView;
            int itemViewType = getItemViewType(i);
            if (view == null) {
                if (itemViewType == 0) {
                    itemView = new SKTouchedImageViewWithLabel(SKImageGridView.this.context);
                } else if (itemViewType == 1) {
                    itemView = new SKGridImageWithDeleteView(SKImageGridView.this.context);
                } else {
                    itemView = new ImageView(SKImageGridView.this.context);
                    ((ImageView) itemView).setImageDrawable(ContextCompat.getDrawable(SKImageGridView.this.context, R.drawable.picture_icon_add_bg));
                }
                // Cell height adds halfPadding because that much bottom padding is taken from
                // inside the cell.
                itemView.setLayoutParams(new AbsListView.LayoutParams(SKImageGridView.this.itemWidth, SKImageGridView.this.itemHeight + this.halfPadding));
                itemView.setPadding(0, 0, 0, this.halfPadding);
                // Delete-icon cells pass their own index to callbacks. The other types read the
                // position from the view tag, which is reset on every bind so recycled views
                // report their current position.
                if (itemViewType == 1) {
                    ((SKGridImageWithDeleteView) itemView).setSKGridImageWithDeleteOnClickListener(new SKGridImageWithDeleteView.ImageActionListener() {
                        @Override
                        public void onDeleteClick(String str, int index) {
                            SKImageGridView.this.removeImage(index);
                        }

                        @Override
                        public void onImageClick(String str, int index) {
                            SKImageGridView.this.previewImage(index);
                        }
                    });
                } else {
                    itemView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int position = (int) view.getTag();
                            SKImageGridView.this.previewImage(position);
                        }
                    });
                }
            } else {
                // Recycled views keep their listeners and only get resized, because itemWidth and
                // itemHeight may have changed since they were created.
                itemView = view;
                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                layoutParams.width = SKImageGridView.this.itemWidth;
                layoutParams.height = SKImageGridView.this.itemHeight + this.halfPadding;
                itemView.setLayoutParams(layoutParams);
            }
            itemView.setTag(i);
            if (itemViewType == 1) {
                ((SKGridImageWithDeleteView) itemView).setImage(((GridImage) SKImageGridView.this.images.get(i)).url, i);
            } else if (itemViewType == 0) {
                GridImage image = (GridImage) SKImageGridView.this.images.get(i);
                ((SKTouchedImageViewWithLabel) itemView).bindImage(SKImageGridView.this.showThumbnail, image.path, image.url, image.width, image.height);
            }
            return itemView;
        }
    }

    public interface ImageGridListener {
        void onAddClick();

        void onImagesChanged();
    }

    /**
     * A tap on the add entry calls onAddClick only when showAddButton is set. Example for a
     * gallery preview: with [A long, B, C] and web-view preview on, tapping C builds [B, C] and
     * opens it at position 1.
     */
    private void previewImage(int i) {
        GridImage image = (GridImage) this.images.get(i);
        if (TextUtils.isEmpty(image.url)) {
            if (this.showAddButton && this.listener != null) {
                this.listener.onAddClick();
            }
        } else if (!this.previewLongImageByWebView || !AppUtils.isExceedingLimit(image.width, image.height)) {
            List<LocalMedia> mediaList = new ArrayList<>();
            int position = 0;
            if (this.previewSingle) {
                LocalMedia media = new LocalMedia();
                media.setPath(image.url);
                mediaList.add(media);
            } else {
                int index = 0;
                while (index < this.images.size()) {
                    if (index == i) {
                        LocalMedia media = new LocalMedia();
                        media.setPath(image.url);
                        mediaList.add(media);
                        // Records where the tapped image landed after skipped entries, so the
                        // preview opens on it.
                        position = mediaList.size() - 1;
                    } else {
                        GridImage other = (GridImage) this.images.get(index);
                        // long images shown through the web view are left out of the gallery preview
                        if (!TextUtils.isEmpty(other.url) && (!this.previewLongImageByWebView || !AppUtils.isExceedingLimit(other.width, other.height))) {
                            LocalMedia media = new LocalMedia();
                            media.setPath(other.url);
                            mediaList.add(media);
                        }
                    }
                    index++;
                }
            }
            // Requires the context to be an Activity; download is turned off in the preview.
            PictureSelector.create((Activity) this.context).themeStyle(R.style.picture_default_style).isNotPreviewDownload(true).loadImageEngine(ImageLoaderEngine.getInstance()).openExternalPreview(position, mediaList);
        } else {
            Intent intent = new Intent();
            // Only the url and size are passed; the file path extra is left empty.
            intent.putExtra("filepath", "");
            intent.putExtra("imageurl", image.url);
            intent.putExtra("imagewidth", image.width);
            intent.putExtra("imageheight", image.height);
            intent.setClass(this.context, PreviewLongImageActivity.class);
            this.context.startActivity(intent);
            ((Activity) this.context).overridePendingTransition(R.anim.anim_alpha_in, 0);
        }
    }

    /**
     * After removing the image, the list is repaired in two steps. If only the add entry remains
     * and showAddButtonWhenEmpty is off, that entry is removed too. If the list now ends in a real
     * image and showAddButton is on, an add entry is appended; this happens, for example, after
     * deleting from a full grid.
     */
    private void removeImage(int i) {
        this.images.remove(i);
        if (!(this.showAddButtonWhenEmpty || this.images.size() != 1 || !TextUtils.isEmpty(((GridImage) this.images.get(0)).url))) {
            this.images.remove(0);
        }
        if (this.showAddButton && this.images.size() > 0 && !TextUtils.isEmpty(((GridImage) this.images.get(this.images.size() - 1)).url)) {
            this.images.add(new GridImage());
        }
        ((GridAdapter) getAdapter()).notifyDataSetChanged();
        if (this.listener != null) {
            this.listener.onImagesChanged();
        }
    }

    private void init(Context context) {
        this.context = context;
        setStretchMode(0);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        this.imagePadding = AppUtils.dpToPx(context, 3.0f);
    }

    /**
     * Narrower than the grid when there are fewer entries than columns. Example: 2 entries with
     * columnWidth 100 gives 200. The add entry counts as an entry.
     */
    public int getGridReadWidth() {
        if (this.images.size() < this.imageColumns) {
            return this.images.size() * this.columnWidth;
        }
        return this.gridWidth;
    }

    /**
     * Counts real images, leaving out a trailing add entry.
     */
    public int getImageCount() {
        if (this.images == null || this.images.size() == 0) {
            return 0;
        }
        if (!this.showAddButton || !TextUtils.isEmpty(((GridImage) this.images.get(this.images.size() - 1)).url)) {
            return this.images.size();
        }
        return this.images.size() - 1;
    }

    public List<GridImage> getImageList() {
        // Before any images are set, returns a new empty list. Otherwise returns the internal list
        // or a subList view of it, not a copy, so changes made through it change the grid.
        if (this.images == null) {
            return new ArrayList<>();
        }
        return (!this.showAddButton || this.images.size() == 0 || !TextUtils.isEmpty(((GridImage) this.images.get(this.images.size() - 1)).url)) ? this.images : this.images.subList(0, this.images.size() - 1);
    }

    public String[] getImageUrls() {
        // Uses getImageList, so the add entry never yields an empty url here.
        List imageList = getImageList();
        String[] urls = new String[imageList.size()];
        for (int i = 0; i < urls.length; i++) {
            urls[i] = ((GridImage) imageList.get(i)).url;
        }
        return urls;
    }

    /**
     * The duplicate check compares only against images already in the grid, not within the
     * incoming list. When allowRepeat is false, incoming images are used as given.
     */
    public void addImages(List images) {
        if (this.allowRepeat) {
            int i;
            List arrayList = new ArrayList();
            for (i = 0; i < images.size(); i++) {
                GridImage image = (GridImage) images.get(i);
                boolean repeated = false;
                if (this.images != null && this.images.size() > 0) {
                    for (Object item : this.images) {
                        GridImage gridImage = (GridImage) item;
                        if (!TextUtils.isEmpty(gridImage.url) && gridImage.url.equals(image.url)) {
                            repeated = true;
                            break;
                        }
                    }
                }
                if (!repeated) {
                    arrayList.add(image);
                }
            }
            images = arrayList;
        }
        if (images.size() > 0) {
            if (this.images == null) {
                setImages(images);
                return;
            }
            // The add entry is removed before appending so it does not end up in the middle;
            // setImages appends it again if still allowed.
            if (this.showAddButton && this.images.size() > 0 && TextUtils.isEmpty(((GridImage) this.images.get(this.images.size() - 1)).url)) {
                this.images.remove(this.images.size() - 1);
            }
            this.images.addAll(images);
            // Passing the same list re-runs the cleanup, trimming and sizing over the combined
            // images.
            setImages(this.images);
        }
    }

    public void addImageUrls(String[] urls) {
        List arrayList = new ArrayList();
        int i = 0;
        while (i < urls.length) {
            GridImage image = new GridImage();
            String str = urls[i];
            image.url = str;
            arrayList.add(image);
            i++;
        }
        // All urls are passed on, including empty ones; setImages later drops the empty entries.
        addImages(arrayList);
    }

    public void setImages(List images) {
        this.images = images;
        if (this.images == null) {
            this.images = new ArrayList();
        }
        // This single-image check runs before empty entries are removed, so an add entry counts
        // toward the size.
        if (this.showThumbnailSizeWhenSingle && this.images.size() == 1) {
            GridImage image = (GridImage) this.images.get(0);
            IntPair thumbnailSize = AppUtils.computeThumbnailSize(this.context, image.width, image.height);
            this.itemWidth = thumbnailSize.getFirst();
            this.itemHeight = thumbnailSize.getSecond();
            this.columnWidth = this.itemWidth;
        } else {
            // Example: gridWidth 300, 3 columns and padding 6 give items (300 - 12) / 3 = 96 px,
            // with column width 300 / 3 = 100. gridWidth must be set first, or all sizes are 0.
            this.itemWidth = (this.gridWidth - ((this.imageColumns - 1) * this.imagePadding)) / this.imageColumns;
            this.itemHeight = this.itemWidth;
            this.columnWidth = this.gridWidth / this.imageColumns;
        }
        setColumnWidth(this.columnWidth);
        // Walks backward so removals do not shift the entries still to be checked.
        for (int size = this.images.size() - 1; size >= 0; size--) {
            if (TextUtils.isEmpty(((GridImage) this.images.get(size)).url)) {
                this.images.remove(size);
            }
        }
        // Drops images past imageMax from the end; for example, 11 images with max 9 keep the
        // first 9.
        for (int size2 = this.images.size() - 1; size2 >= this.imageMax; size2--) {
            this.images.remove(size2);
        }
        // Jumps past the adapter binding to the add-entry step when showAddButton is on with 1 to
        // imageMax-1 images, or when showAddButtonWhenEmpty is on with none; in all other cases it
        // binds without an add entry.
        if (!(this.showAddButton && this.images.size() < this.imageMax && this.images.size() > 0)) {
            if (!(this.showAddButtonWhenEmpty && this.images.size() == 0)) {
                // Caps the columns at the item count, so a single image gets one column.
                setNumColumns(Math.min(this.images.size(), this.imageColumns));
                if (getAdapter() == null) {
                    setAdapter(new GridAdapter());
                    return;
                } else {
                    ((GridAdapter) getAdapter()).notifyDataSetChanged();
                    return;
                }
            }
        }
        // The add entry counts toward the column count, so 2 images plus it give 3 columns.
        this.images.add(new GridImage());
        setNumColumns(Math.min(this.images.size(), this.imageColumns));
        if (getAdapter() == null) {
            setAdapter(new GridAdapter());
        } else {
            ((GridAdapter) getAdapter()).notifyDataSetChanged();
        }
    }

    public SKImageGridView(Context context) {
        super(context);
        init(context);
    }

    public SKImageGridView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    @Override
    public void onMeasure(int i, int i2) {
        // Measures with AT_MOST and a very large height, so the grid grows to show every row
        // instead of scrolling; this suits placement inside a scrolling parent.
        super.onMeasure(i, MeasureSpec.makeMeasureSpec(536870911, Integer.MIN_VALUE));
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (!isEnabled()) {
            // A disabled grid still consumes the touch if it is clickable, without acting on it.
            return isClickable() || isLongClickable();
        } else if (pointToPosition((int) motionEvent.getX(), (int) motionEvent.getY()) == -1) {
            super.onTouchEvent(motionEvent);
            return false;
        } else {
            return super.onTouchEvent(motionEvent);
        }
    }

    public void replaceImageUrls(String... urls) {
        List arrayList = new ArrayList();
        for (String url : urls) {
            // Stops at the first empty url, so any urls after it are ignored.
            if (TextUtils.isEmpty(url)) {
                break;
            }
            GridImage image = new GridImage();
            image.url = url;
            arrayList.add(image);
        }
        setImages(arrayList);
    }

    public void setMediaList(List list) {
        List arrayList = new ArrayList();
        int i = 0;
        while (i < list.size()) {
            RankedItem builder = (RankedItem) list.get(i);
            GridImage image = new GridImage();
            // Maps RankedItem code to path, title to url, weight to width, and level to height.
            image.setPath(builder.getCode());
            image.setUrl(builder.getTitle());
            image.setWidth(builder.getWeight());
            image.setHeight(builder.getLevel());
            arrayList.add(image);
            i++;
        }
        setImages(arrayList);
    }

    public void setGridWidth(int gridWidth) {
        this.gridWidth = gridWidth;
    }

    public void setImageColumns(int imageColumns) {
        this.imageColumns = imageColumns;
    }

    public void setImageGridListener(ImageGridListener imageGridListener) {
        this.listener = imageGridListener;
    }

    public void setImageMax(int imageMax) {
        this.imageMax = imageMax;
    }

    public void setImagePadding(int imagePadding) {
        this.imagePadding = imagePadding;
    }

    public void setPreviewLongImageByWebView(boolean previewLongImageByWebView) {
        this.previewLongImageByWebView = previewLongImageByWebView;
    }

    public void setPreviewSingle(boolean previewSingle) {
        this.previewSingle = previewSingle;
    }

    /**
     * Sets allowRepeat; true turns the duplicate check in addImages on.
     */
    public void setRepeatCheckWhenAddImage(boolean repeatCheck) {
        this.allowRepeat = repeatCheck;
    }

    public void setShowAddImageButton(boolean showAddButton) {
        this.showAddButton = showAddButton;
    }

    public void setShowAddImageButtonWhenEmpty(boolean showAddButtonWhenEmpty) {
        this.showAddButtonWhenEmpty = showAddButtonWhenEmpty;
    }

    public void setShowImageDeleteIcon(boolean showDeleteIcon) {
        this.showDeleteIcon = showDeleteIcon;
    }

    public void setShowThumbnail(boolean showThumbnail) {
        this.showThumbnail = showThumbnail;
    }

    public void setShowThumbnailSizeWhenSingle(boolean showThumbnailSizeWhenSingle) {
        this.showThumbnailSizeWhenSingle = showThumbnailSizeWhenSingle;
    }
}
