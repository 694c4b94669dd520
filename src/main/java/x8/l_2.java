/*
 * Extends Function with a one-argument method i that maps one Object to another.
 */
package x8;

import app.util.Function;

public interface l_2 extends Function {
    Object i(Object value);
}
