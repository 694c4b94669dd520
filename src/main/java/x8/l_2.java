package x8;

import app.util.c_2;

public interface l_2 extends c_2 {
    /**
     * Maps one value to a result; types stay Object.
     */
    Object i(Object value);
}
