/*
 * Callback that receives a stage number, an error text and the throwable behind it.
 */
package app.location;

public interface ErrorListener {
    public void onError(int stage, String error, Throwable e);
}
