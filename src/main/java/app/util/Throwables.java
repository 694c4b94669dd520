package app.util;

/** Helpers for throwables. */
public abstract class Throwables {

    /** Records {@code suppressed} on {@code e}, so it travels with the exception that propagates. */
    public static void addSuppressed(Throwable e, Throwable suppressed) {
        if (e != suppressed) {
            e.addSuppressed(suppressed);
        }
    }
}
