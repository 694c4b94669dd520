package app.transcode;

import android.content.res.Resources;

import bitmap.BitmapDrawableResource;

import engine.Resource;

import load.Options;

import util.Preconditions;

/**
 * Turns a resource into a drawable resource built against the given Resources.
 */
public class ResourceDrawableTranscoder implements ResourceTranscoder {

    private final Resources resources;

    public ResourceDrawableTranscoder(Resources resources) {
        // A null Resources fails at construction instead of at the first transcode.
        this.resources = Preconditions.checkNotNull(resources);
    }

    @Override
    public Resource transcode(Resource resource, Options options) {

        // Options are ignored.
        return BitmapDrawableResource.obtain(resources, resource);
    }
}
