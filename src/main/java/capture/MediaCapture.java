/*
 * Each target has its own Builder constructor, and setMetadata may be added before build(), which
 * copies the builder's values into a fixed OutputOptions. A constructor sets only its own target's
 * fields and leaves the other targets' fields null.
 */
package capture;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.location.Location;
import android.net.Uri;

import java.io.File;
import java.io.FileDescriptor;

/**
 * Where a capture is written (a file, a file descriptor, or a content URI with the values of its
 * new row) and the metadata written with it; app.location.ImageSource builds these.
 */
public class MediaCapture {

    /**
     * Stored with the capture; location may be null.
     */
    public static final class Metadata {
        public Location location;
    }

    /**
     * Its constructor is package-private, so code outside this package gets an instance only from
     * Builder.build().
     */
    public static final class OutputOptions {
        private final File file;
        private final FileDescriptor fileDescriptor;
        private final ContentResolver contentResolver;
        private final Uri contentUri;
        private final ContentValues contentValues;
        private final Metadata metadata;

        /**
         * Copies every builder field, so a later change to the builder does not reach an options
         * object already built.
         */
        OutputOptions(Builder builder) {
            file = builder.file;
            fileDescriptor = builder.fileDescriptor;
            contentResolver = builder.contentResolver;
            contentUri = builder.contentUri;
            contentValues = builder.contentValues;
            metadata = builder.metadata;
        }

        public static final class Builder {
            private File file;
            private FileDescriptor fileDescriptor;
            private ContentResolver contentResolver;
            private Uri contentUri;
            private ContentValues contentValues;
            private Metadata metadata;

            /**
             * Only file is set; the descriptor and content fields stay null.
             */
            public Builder(File file) {
                this.file = file;
            }

            public Builder(FileDescriptor fileDescriptor) {
                this.fileDescriptor = fileDescriptor;
            }

            /**
             * The resolver, URI and row values are kept together as one destination.
             */
            public Builder(ContentResolver contentResolver, Uri contentUri, ContentValues contentValues) {
                this.contentResolver = contentResolver;
                this.contentUri = contentUri;
                this.contentValues = contentValues;
            }

            /**
             * Optional. It returns this so the call can be chained before build(), and a second
             * call replaces the earlier metadata.
             */
            public Builder setMetadata(Metadata metadata) {
                this.metadata = metadata;
                return this;
            }

            /**
             * Each call returns a new object holding the builder's values at that moment.
             */
            public OutputOptions build() {
                return new OutputOptions(this);
            }
        }
    }
}
