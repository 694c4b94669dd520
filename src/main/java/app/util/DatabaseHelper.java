package app.util;

/**
 * The pair that Pairs.pair builds: it holds both objects as given.
 */
public class DatabaseHelper {
    final Object first;
    final Object second;

    public DatabaseHelper(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
