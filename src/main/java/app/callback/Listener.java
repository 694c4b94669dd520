/*
 * Callback interface for progress, toggle, range and selection events.
 */
package app.callback;

public interface Listener {
    void onProgress(int progress);

    void onToggle(int position, boolean enabled);

    void onRange(int start, int end);

    void onSelected(int position);
}
