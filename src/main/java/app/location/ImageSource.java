/*
 * Describes where a captured image should go (a file, a file descriptor, or a content URI with its
 * resolver and values) and carries location metadata, then turns this into capture output options.
 * fromFile is the only factory shown, and it seeds the empty metadata so getMetadata has a value
 * from the start. buildDecoderSource takes the first target that is present, in the order file,
 * descriptor, content URI, and copies the metadata's location onto the options.
 */
package app.location;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.core.util.Preconditions;

import java.io.File;

import capture.MediaCapture;

public abstract class ImageSource {

    /**
     * One shared instance built without a location; sharing it is possible because the metadata's
     * field is final.
     */
    private static final LocationMetadata emptyMetadata = LocationMetadata.builder().build();

    ImageSource() {}

    public static ImageSourceBuilder fromFile(File file) {
        return new ImmutableImageSource.Builder().setMetadata(emptyMetadata).setFile(file);
    }

    public abstract LocationMetadata getMetadata();

    abstract File getFile();

    private boolean hasFile() {
        return getFile() != null;
    }

    abstract ParcelFileDescriptor getFileDescriptor2();

    private boolean hasFileDescriptor() {
        return getFileDescriptor2() != null;
    }

    abstract Uri getContentUri();

    abstract ContentResolver getContentResolver();

    abstract ContentValues getContentValues();

    private boolean hasContentUri() {
        return (getContentUri() != null && getContentResolver() != null && getContentValues() != null);
    }

    /**
     * A set file wins, and the descriptor comes next. The content-URI branch runs only when both
     * are null, and it fails checkState unless the resolver, URI and values are all set.
     */
    public MediaCapture.OutputOptions buildDecoderSource() {
        MediaCapture.OutputOptions.Builder builder;
        if (hasFile()) {
            builder = new MediaCapture.OutputOptions.Builder(Preconditions.checkNotNull(
                getFile()
            ));
        } else if (hasFileDescriptor()) {
            builder = new MediaCapture.OutputOptions.Builder(Preconditions.checkNotNull(
                getFileDescriptor2()
            ).getFileDescriptor());
        } else {
            Preconditions.checkState(hasContentUri());
            builder = new MediaCapture.OutputOptions.Builder(Preconditions.checkNotNull(
                getContentResolver()
            ), Preconditions.checkNotNull(
                getContentUri()
            ), Preconditions.checkNotNull(
                getContentValues()
            ));
        }
        MediaCapture.Metadata metadata = new MediaCapture.Metadata();
        // This location can be null, as it is with the empty default metadata.
        metadata.location = getMetadata().getLocation();
        builder.setMetadata(
            metadata
        );
        return builder.build();
    }


    public static abstract class ImageSourceBuilder {

        ImageSourceBuilder() {}

        abstract ImageSourceBuilder setFile(File file);

        public abstract ImageSource build();
    }
}
