package tribe;

/**
 * Listener the discovery tribe cells accept (DiscoveryHotTribeCellView, DiscoveryMyTribeCellView).
 * The cells keep no reference to it and call nothing on it.
 */
public interface OnTribeCellClickListener {
}
