/*
 * Glide transcoder that routes a Drawable resource by its runtime type. Bitmap drawables are
 * unwrapped into a pooled BitmapResource and passed to the bitmap transcoder. GIF drawables go
 * unchanged to the GIF transcoder, and any other drawable yields null.
 */
package app.transcode;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

public final class BitmapAndGifTranscoder implements ResourceTranscoder {

    private final BitmapPool bitmapPool;
    private final ResourceTranscoder bitmapTranscoder;
    private final ResourceTranscoder gifTranscoder;

    public BitmapAndGifTranscoder(BitmapPool bitmapPool, ResourceTranscoder bitmapTranscoder,
            ResourceTranscoder gifTranscoder) {
        this.bitmapPool = bitmapPool;
        this.bitmapTranscoder = bitmapTranscoder;
        this.gifTranscoder = gifTranscoder;
    }

    private static Resource passThrough(Resource in) {
        return in;
    }

    @Override
    public Resource transcode(Resource toTranscode, Options options) {
        // The cast assumes the resource holds a Drawable; any other content throws
        // ClassCastException.
        Drawable drawable = (Drawable) toTranscode.get();
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            // Wrapping the bitmap with the pool lets the resulting resource hand it back to the
            // pool when recycled.
            Resource bitmapResource = BitmapResource.obtain(bitmap, bitmapPool);
            return bitmapTranscoder.transcode(bitmapResource, options);
        } else if (drawable instanceof GifDrawable) {
            // passThrough returns its argument unchanged, so the original resource object is the
            // one passed on.
            return gifTranscoder.transcode(passThrough(toTranscode), options);
        } else {
            return null;
        }
    }
}
