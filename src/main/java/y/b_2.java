/*
 * Measures the children of an x.f_2 layout through a caller-supplied b_3 strategy. d may finish
 * early through the layout's J1, K1 and L1 solvers; otherwise it measures the children that b does
 * not skip, collects MATCH_CONSTRAINT children with e, runs a first c pass, then re-measures the
 * collected ones and repeats c at most twice while sizes or baselines change. Every measurement
 * goes through a, which reuses the single a_2 held in b.
 */
package y;

import java.util.ArrayList;

public class b_2 {
    /**
     * Children with MATCH_CONSTRAINT on either axis; e rebuilds it and d's later passes read it.
     */
    private final ArrayList<x.e_2> a = new ArrayList<>();
    private x.f_2 c;
    /**
     * One a_2 reused by every call to a, so its fields describe only the latest widget measured.
     */
    private a_2 b = new a_2();

    public b_2(x.f_2 container) {
        this.c = container;
    }

    /**
     * Loads C, V, Y, z and the pass into b, lets the strategy measure, then applies b.e, b.f, b.h
     * and b.g through o1, P0, O0 and E0. b.i is cleared first, so the return is true only if the
     * strategy set it.
     */
    private boolean a(b_3 strategy, x.e_2 widget, int pass) {
        b.a = widget.C();
        b.b = widget.V();
        b.c = widget.Y();
        b.d = widget.z();
        b.j = pass;
        b.i = false;
        boolean matchHorizontal = b.a == x.e_2.b_2.MATCH_CONSTRAINT;
        boolean matchVertical = b.b == x.e_2.b_2.MATCH_CONSTRAINT;
        // An axis that is MATCH_CONSTRAINT with f0 above 0 is sent as FIXED when its y_3 entry is
        // 4; e.g. f0 1.5 and y_3[0] 4 make b.a FIXED, while b.b changes only if y_3[1] is 4 too.
        boolean horizontalDimensionFixed = matchHorizontal && widget.f0 > 0.0f;
        boolean verticalDimensionFixed = matchVertical && widget.f0 > 0.0f;

        if (horizontalDimensionFixed && widget.y_3[0] == 4) {
            b.a = x.e_2.b_2.FIXED;
        }

        if (verticalDimensionFixed && widget.y_3[1] == 4) {
            b.b = x.e_2.b_2.FIXED;
        }

        strategy.b(widget, b);
        widget.o1(b.e);
        widget.P0(b.f);
        widget.O0(b.h);
        widget.E0(b.g);

        b.j = a_2.k;

        return b.i;
    }

    /**
     * Measures each child except x.h_2 and x.a_2 instances (the package class, not the nested
     * a_2), those with n0() true, and, under X1(64), those whose e and f both have e.j set.
     */
    private void b(x.f_2 layout) {
        int childCount = layout.V0.size();
        boolean optimize = layout.X1(64);
        b_3 strategy = layout.M1();

        for (int i = 0; i < childCount; i++) {
            x.e_2 child = (x.e_2) layout.V0.get(i);
            if (child instanceof x.h_2) {
                continue;
            }
            if (child instanceof x.a_2) {
                continue;
            }
            if (child.n0()) {
                continue;
            }
            if (optimize) {
                p_2 frame = child.e;
                if (frame != null && child.f != null && frame.e.j && child.f.e.j) {
                    continue;
                }
            }

            x.e_2.b_2 horizontal = child.w(0);
            x.e_2.b_2 vertical = child.w(1);
            // Children for which matchBoth holds are left to d's passes. It holds when both axes
            // are MATCH_CONSTRAINT and neither w nor x_3 is 1; with X1(1) and a non-x.m_2 child it
            // also holds for cases such as horizontal MATCH_CONSTRAINT, w 0, vertical WRAP_CONTENT
            // and k0() false.
            boolean matchBoth = horizontal == x.e_2.b_2.MATCH_CONSTRAINT && child.w != 1 && vertical == x.e_2.b_2.MATCH_CONSTRAINT && child.x_3 != 1;
            if (!matchBoth && layout.X1(1) && !(child instanceof x.m_2)) {
                if (horizontal == x.e_2.b_2.MATCH_CONSTRAINT && child.w == 0 && vertical != x.e_2.b_2.MATCH_CONSTRAINT && !child.k0()) {
                    matchBoth = true;
                }
                if (vertical == x.e_2.b_2.MATCH_CONSTRAINT && child.x_3 == 0 && horizontal != x.e_2.b_2.MATCH_CONSTRAINT && !child.k0()) {
                    matchBoth = true;
                }
                if ((horizontal == x.e_2.b_2.MATCH_CONSTRAINT || vertical == x.e_2.b_2.MATCH_CONSTRAINT) && child.f0 > 0.0f) {
                    matchBoth = true;
                }
            }

            if (!matchBoth) {
                a(strategy, child, a_2.k);
            }
        }

        strategy.a();
    }

    /**
     * Applies width and height through o1 and P0 while e1 and d1 are held at 0, puts e1 and d1
     * back to the earlier K() and J() values, then runs the container's b2(pass) and w1().
     */
    private void c(x.f_2 layout, String label, int pass, int width, int height) {
        int oldWidth = layout.K();
        int oldHeight = layout.J();
        layout.e1(0);
        layout.d1(0);
        layout.o1(width);
        layout.P0(height);
        layout.e1(oldWidth);
        layout.d1(oldHeight);
        c.b2(pass);
        c.w1();
    }

    /**
     * Both exits return 0L, so the effect lies in the sizes left on the layout and its children.
     * worstWidth and worstHeight are read before any pass and fed to every c call.
     */
    public long d(x.f_2 layout, int optimizations, int paddingX, int paddingY, int widthMode, int frameMaxWidth, int heightMode, int frameMaxHeight, int minWidth, int minHeight) {
        int maxSize;
        boolean horizontalFinished;
        boolean verticalFinished;
        int measures = 0;
        b_3 strategy = layout.M1();
        int childCount = layout.V0.size();
        int worstWidth = layout.Y();
        int worstHeight = layout.z();
        boolean spreadToTwo = x.k_2.b(optimizations, 128);
        // Bit 128 implies the 64 path; any child that is an x.m_2 or has k0() or m0() true turns
        // it off.
        boolean barrierOptimized = spreadToTwo || x.k_2.b(optimizations, 64);
        if (barrierOptimized) {
            for (int i = 0; i < childCount; i++) {
                x.e_2 child = (x.e_2) layout.V0.get(i);
                boolean horizontalMatch = child.C() == x.e_2.b_2.MATCH_CONSTRAINT;
                boolean verticalMatch = child.V() == x.e_2.b_2.MATCH_CONSTRAINT;
                boolean ratio = horizontalMatch && verticalMatch && child.x() > 0.0f;
                if (child.k0() && ratio || child.m0() && ratio || child instanceof x.m_2 || child.k0() || child.m0()) {
                    barrierOptimized = false;
                    break;
                }
            }
        }

        if (barrierOptimized) {
            boolean flag = u.d_2.r;
        }

        boolean shortcut = barrierOptimized && (widthMode == 1073741824 && heightMode == 1073741824 || spreadToTwo);

        if (shortcut) {
            // Sizes are capped at the frame maxima: I() 500 with frameMaxWidth 320 gives w 320,
            // applied only if Y() is not already 320.
            int w = Math.min(layout.I(), frameMaxWidth);
            int h = Math.min(layout.H(), frameMaxHeight);
            if (widthMode == 1073741824 && layout.Y() != w) {
                layout.o1(w);
                layout.Q1();
            }
            if (heightMode == 1073741824 && layout.z() != h) {
                layout.P0(h);
                layout.Q1();
            }
            // measures reaches 2 only here: the else branch runs when at most one mode is
            // 1073741824, so it counts 1 at most and cannot take the early return below.
            if (widthMode == 1073741824 && heightMode == 1073741824) {
                verticalFinished = layout.J1(spreadToTwo);
                measures = 2;
            } else {
                verticalFinished = layout.K1(spreadToTwo);
                if (widthMode == 1073741824) {
                    verticalFinished &= layout.L1(spreadToTwo, 0);
                    measures = 1;
                }
                if (heightMode == 1073741824) {
                    verticalFinished = layout.L1(spreadToTwo, 1) & verticalFinished;
                    measures++;
                }
            }
            if (verticalFinished) {
                layout.t1(widthMode == 1073741824, heightMode == 1073741824);
            }
        } else {
            verticalFinished = false;
        }

        if (verticalFinished && measures == 2) {
            return 0L;
        }

        int frameId = layout.N1();
        if (childCount > 0) {
            b(layout);
        }

        // e must run before a.size() is read, since a still holds the previous call's children
        // until cleared.
        e(layout);

        int constraints = a.size();
        if (childCount > 0) {
            c(layout, "First pass", 0, worstWidth, worstHeight);
        }

        if (constraints > 0) {
            // heightMode is reused: it is now 1 when layout.C() is WRAP_CONTENT, as heightWrap is
            // for V().
            heightMode = layout.C() == x.e_2.b_2.WRAP_CONTENT ? 1 : 0;
            int heightWrap = layout.V() == x.e_2.b_2.WRAP_CONTENT ? 1 : 0;
            maxSize = Math.max(layout.Y(), c.K());
            int maxHeight = Math.max(layout.z(), c.J());
            horizontalFinished = false;

            // x.m_2 children are measured first with a_2.l; a changed size, a true result from a,
            // or a true J1() sets horizontalFinished, which alone forces a re-pass in the loop
            // below.
            for (int i = 0; i < constraints; i++) {
                x.e_2 child = a.get(i);
                if (child instanceof x.m_2) {
                    int oldWidth = child.Y();
                    int oldHeight = child.z();
                    horizontalFinished |= a(strategy, child, a_2.l);
                    int newWidth = child.Y();
                    int newHeight = child.z();
                    if (newWidth != oldWidth) {
                        child.o1(newWidth);
                        if (heightMode != 0 && child.O() > maxSize) {
                            maxSize = Math.max(maxSize, child.O() + child.q(x.d_2.b_2.RIGHT).f());
                        }
                        horizontalFinished = true;
                    }
                    if (newHeight != oldHeight) {
                        child.P0(newHeight);
                        if (heightWrap != 0 && child.t() > maxHeight) {
                            maxHeight = Math.max(maxHeight, child.t() + child.q(x.d_2.b_2.BOTTOM).f());
                        }
                        horizontalFinished = true;
                    }
                    horizontalFinished |= ((x.m_2) child).J1();
                }
            }

            int pass = 0;
            // Pass 0 measures with a_2.l; any change runs c with pass 1 and repeats with a_2.m; a
            // second change runs c with pass 2 and ends the loop, so c runs at most three times
            // per d call.
            while (pass < 2) {
                for (int i = 0; i < constraints; i++) {
                    x.e_2 child = a.get(i);
                    if (child instanceof x.i_2 && !(child instanceof x.m_2)) {
                        continue;
                    }
                    if (child instanceof x.h_2) {
                        continue;
                    }
                    if (child.X() == 8) {
                        continue;
                    }
                    if (shortcut && child.e.e.j && child.f.e.j) continue;
                    if (child instanceof x.m_2) {
                        continue;
                    }

                    int oldWidth = child.Y();
                    int oldHeight = child.z();
                    int baseline = child.r();
                    int firstPass = pass == 1 ? a_2.m : a_2.l;
                    horizontalFinished |= a(strategy, child, firstPass);

                    int newWidth = child.Y();
                    int newHeight = child.z();
                    if (newWidth != oldWidth) {
                        child.o1(newWidth);
                        if (heightMode != 0 && child.O() > maxSize) {
                            maxSize = Math.max(maxSize, child.O() + child.q(x.d_2.b_2.RIGHT).f());
                        }
                        horizontalFinished = true;
                    }
                    if (newHeight != oldHeight) {
                        child.P0(newHeight);
                        if (heightWrap != 0 && child.t() > maxHeight) {
                            maxHeight = Math.max(maxHeight, child.t() + child.q(x.d_2.b_2.BOTTOM).f());
                        }
                        horizontalFinished = true;
                    }
                    // A changed r() forces another pass too, but only when b0() is true.
                    if (child.b0() && baseline != child.r()) {
                        horizontalFinished = true;
                    }
                }

                if (horizontalFinished) {
                    pass++;
                    c(layout, "intermediate pass", pass, worstWidth, worstHeight);
                    horizontalFinished = false;
                } else {
                    break;
                }
            }
        }

        layout.a2(frameId);
        return 0L;
    }

    /**
     * Clears a first and keeps the layout's child order, so repeated calls do not accumulate
     * entries from earlier calls; Q1 runs on the layout afterwards.
     */
    public void e(x.f_2 layout) {
        a.clear();
        int childCount = layout.V0.size();
        for (int i = 0; i < childCount; i++) {
            x.e_2 child = (x.e_2) layout.V0.get(i);
            x.e_2.b_2 horizontal = child.C();
            if (horizontal == x.e_2.b_2.MATCH_CONSTRAINT || child.V() == x.e_2.b_2.MATCH_CONSTRAINT) {
                a.add(child);
            }
        }
        layout.Q1();
    }

    /**
     * a reads e, f, h, g and i back from the a_2 after b returns, so b reports its result through
     * those fields; a() follows each b(layout) sweep.
     */
    public interface b_3 {
        void b(x.e_2 widget, a_2 measure);

        void a();
    }

    /**
     * a and b carry the axis behaviours, c and d the current Y() and z(), and j the pass; e, f, h
     * and g are the values a applies and i is the flag it returns. k, l and m are passes 0, 1 and
     * 2.
     */
    public static class a_2 {
        public x.e_2.b_2 a;
        public x.e_2.b_2 b;
        public int c;
        public int d;
        public int e;
        public int f;
        public boolean h;
        public int g;
        public int j;
        public static int l = 1;
        public static int m = 2;
        public static int k = 0;
        public boolean i;
    }
}
