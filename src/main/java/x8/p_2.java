package x8;

import app.util.c_2;

public interface p_2 extends c_2 {
    /**
     * Combines two values into one result, in the order given.
     */
    Object g(Object a, Object b);
}
