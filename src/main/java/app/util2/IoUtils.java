package app.util2;

import java.io.Closeable;
import java.io.IOException;

import app.util.Throwables;

/** Helpers for closing {@link Closeable}s. */
public abstract class IoUtils {

    /** Closes {@code c}; when {@code e} is set, a failure while closing is attached to it instead of thrown. */
    public static final void closeWithSuppressed(Closeable c, Throwable e) throws IOException {
        // A null closeable is a no-op, whether or not e is set.
        if (c == null) {
            return;
        } else if (e == null) {
            // With no earlier exception, a close failure is thrown to the caller.
            c.close();
        } else {
            // Close, adding any thrown exception to the initial
            // thrown exception as a suppressed exception.
            try {
                c.close();
            } catch (Throwable suppressed) {
                // The close failure rides on e, so e stays the exception that propagates.
                Throwables.addSuppressed(e, suppressed);
            }
        }
    }
}
