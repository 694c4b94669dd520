/*
 * Glide transcoder that wraps a bitmap resource in a drawable resource built with the given
 * Resources.
 */
package app.transcode;

import android.content.res.Resources;

import com.bumptech.glide.load.resource.bitmap.LazyBitmapDrawableResource;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

import com.bumptech.glide.util.Preconditions;

public class ResourceDrawableTranscoder implements ResourceTranscoder {

    private final Resources resources;

    public ResourceDrawableTranscoder(Resources resources) {
        // A null Resources fails here, at construction, rather than later during transcoding.
        this.resources = Preconditions.checkNotNull(resources);
    }

    @Override
    public Resource transcode(Resource resource, Options options) {

        // The drawable is created on demand from the wrapped resource, not at this call.
        return LazyBitmapDrawableResource.obtain(resources, resource);
    }
}
