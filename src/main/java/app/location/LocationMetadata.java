/*
 * Abstract value that holds an optional Location. builder() returns the immutable implementation's
 * builder, which never sets a location, so every instance it builds has a null location.
 */
package app.location;

import android.location.Location;

public abstract class LocationMetadata {

    LocationMetadata() {}

    public static LocationMetadataBuilder builder() {
        return new ImmutableLocationMetadata.ImmutableLocationMetadataBuilder();
    }

    public abstract Location getLocation();

    public abstract static class LocationMetadataBuilder {
        LocationMetadataBuilder() {}

        public abstract LocationMetadata build();
    }
}
