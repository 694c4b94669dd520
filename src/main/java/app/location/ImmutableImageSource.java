/*
 * Holds a file and its metadata as an ImageSource and answers null for the descriptor, content
 * URI, resolver and values. Builder collects the two values, and build wraps them in a new
 * instance.
 */
package app.location;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;

/**
 * The ImageSource that fromFile builds: a file destination with its metadata. The descriptor and
 * content destinations are never set here, so they stay null.
 */
final class ImmutableImageSource extends ImageSource {

    private final LocationMetadata metadata;
    private final File file;

    private ImmutableImageSource(LocationMetadata metadata, File file) {
        this.metadata = metadata;
        this.file = file;
    }

    @Override
    public LocationMetadata getMetadata() {
        return metadata;
    }

    @Override
    File getFile() {
        return file;
    }

    /**
     * This and the other destination getters return null whatever the builder was given.
     */
    @Override
    ParcelFileDescriptor getFileDescriptor2() {
        return null;
    }

    @Override
    Uri getContentUri() {
        return null;
    }

    @Override
    ContentResolver getContentResolver() {
        return null;
    }

    @Override
    ContentValues getContentValues() {
        return null;
    }

    /**
     * Each build makes a new instance from the current fields, and a value never set is passed as
     * null.
     */
    static final class Builder extends ImageSource.ImageSourceBuilder {
        private LocationMetadata metadata;
        private File file;

        Builder setMetadata(LocationMetadata metadata) {
            this.metadata = metadata;
            return this;
        }

        /**
         * setMetadata returns Builder while setFile returns the base type, so calling setMetadata
         * first keeps Builder's own methods in reach of a chain.
         */
        @Override
        ImageSource.ImageSourceBuilder setFile(File file) {
            this.file = file;
            return this;
        }

        @Override
        public ImageSource build() {
            return new ImmutableImageSource(metadata, file);
        }
    }
}
