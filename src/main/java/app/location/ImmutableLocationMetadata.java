package app.location;

import android.location.Location;

/**
 * Value class whose only attribute is location, which may be null.
 */
final class ImmutableLocationMetadata extends LocationMetadata {

  private final Location location;

  @Override
  public Location getLocation() {
    return location;
  }

  /**
   * This instance is equal to all instances of {@code LocationMetadata} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(Object another) {
    if (this == another) return true;
    // Any LocationMetadata subtype compares equal when its location matches.
    return another instanceof LocationMetadata
        && equalTo((LocationMetadata) another);
  }

  private boolean equalTo(LocationMetadata another) {
    Location thisLocation = location;
    Location otherLocation = another.getLocation();
    // Two null locations are equal.
    return thisLocation == null ? otherLocation == null : thisLocation.equals(otherLocation);
  }

  /**
   * Computes a hash code from attributes: {@code location}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    Location thisLocation = location;
    // A null location hashes to 1000003. Otherwise the result is the location's hash XOR 1000003.
    return (thisLocation == null ? 0 : thisLocation.hashCode()) ^ 1000003;
  }

  /**
   * Prints the immutable value {@code Metadata} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "Metadata{"
        + "location=" + location
        + "}";
  }

  /**
   * Construct a new immutable {@code Metadata} instance.
   * @param location The value for the {@code location} attribute
   */
  private ImmutableLocationMetadata(Location location) {
    // The constructor is private, so instances come only from the nested builder.
    this.location = location;
  }

  /**
   * Builds instances of type {@link ImmutableLocationMetadata ImmutableLocationMetadata}.
   */
  static final class ImmutableLocationMetadataBuilder extends LocationMetadata.LocationMetadataBuilder {
    // Never set by this builder, so built instances carry no location.
    private Location location;

    /**
     * Builds a new {@link ImmutableLocationMetadata ImmutableLocationMetadata}.
     * @return An immutable instance of Metadata
     */
    @Override
    public LocationMetadata build() {
      return new ImmutableLocationMetadata(location);
    }
  }
}
