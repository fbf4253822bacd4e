/*
 * Builds a point, a copy of it and a point 1e-12 further along x, then prints their equality under
 * equals and equalsWithinBasin, and the first point's array form.
 */
package examples;

import oracle.spatial.topo.Point2DD;

/** Creates a few 2D points and prints how they compare. */
public class TopoExample {
    public static void main(String[] args) {
        Point2DD a = new Point2DD(3.0, 4.0);
        Point2DD b = new Point2DD(a);
        Point2DD c = new Point2DD(3.0 + 1e-12, 4.0);
        System.out.println("a = " + a + ", b (copy of a) = " + b + ", c = " + c);
        System.out.println("a equals b: " + a.equals(b));
        System.out.println("a equals c: " + a.equals(c));
        System.out.println("a equals c within 1e-10: " + a.equalsWithinBasin(c));
        // Index 0 holds x and index 1 holds y.
        double[] xy = a.getArray();
        System.out.println("a as array: [" + xy[0] + ", " + xy[1] + "]");
    }
}
