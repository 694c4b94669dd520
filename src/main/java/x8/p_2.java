/*
 * Extends Function with a two-argument method g that combines two Objects into one.
 */
package x8;

import app.util.Function;

public interface p_2 extends Function {
    Object g(Object a, Object b);
}
