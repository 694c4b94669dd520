package app.util;

/**
 * Marker for the function types ({@code x8.l_2} with one argument, {@code x8.p_2} with two).
 */
public interface Function {
}
