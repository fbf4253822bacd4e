/*
 * Checks Point2DD copying, its text form, exact equality and equality within a small tolerance.
 */
package oracle.spatial.topo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class Point2DDTest {

    @Test
    void copyArrayAndText() {
        Point2DD p = new Point2DD(1.5, -2.0);
        Point2DD copy = new Point2DD(p);
        p.setX(9.0);
        assertEquals(1.5, copy.getX());
        double[] a = copy.getArray();
        a[0] = 7.0;
        // getArray hands out a copy, so writing into it leaves the point unchanged.
        assertArrayEquals(new double[] {1.5, -2.0}, copy.getArray());
        assertEquals("1.5 -2.0", copy.toString());
    }

    @Test
    void exactEquality() {
        // Equality behaves like double ==: 0.0 equals -0.0, NaN never equals itself, and even a
        // 1e-15 difference counts.
        assertTrue(new Point2DD(0.0, 1.0).equals(new Point2DD(-0.0, 1.0)));
        assertFalse(new Point2DD(Double.NaN, 1.0).equals(new Point2DD(Double.NaN, 1.0)));
        assertFalse(new Point2DD(1.0, 1.0).equals(new Point2DD(1.0, 1.0 + 1e-15)));
        assertThrows(NullPointerException.class, () -> new Point2DD().equals((Point2DD) null));
    }

    @Test
    void equalityWithinBasin() {
        Point2DD p = new Point2DD(1.0, 1.0);
        // Offsets of 0.5e-10 pass on both axes, while 2e-10 on either axis fails.
        assertTrue(p.equalsWithinBasin(new Point2DD(1.0 + 0.5e-10, 1.0 - 0.5e-10)));
        assertFalse(p.equalsWithinBasin(new Point2DD(1.0 + 2e-10, 1.0)));
        assertFalse(p.equalsWithinBasin(new Point2DD(1.0, 1.0 - 2e-10)));
    }
}
