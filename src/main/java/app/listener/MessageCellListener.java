package app.listener;

/**
 * Taps on the sender's head photo in a chat cell; each gets the sender's user id.
 */
public interface MessageCellListener {
    void onHeadPhotoClick(int senderId);

    void onHeadPhotoLongClick(int senderId);
}
