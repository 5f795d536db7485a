package beldetia.struc.graphics;

import beldetia.struc.DPoint3;
import beldetia.struc.MObject;
import beldetia.struc.MPoint;
import beldetia.struc.MolAtom;

/**
 * A rectangle given by its four corner points.
 */
public class MRectangle extends MObject {

    private static final long serialVersionUID = 1L;
    private MPoint[] points = {
            new MPoint(0, 0, 0), new MPoint(0, 0, 0), new MPoint(0, 0, 0), new MPoint(0, 0, 0)
    };

    /**
     * Copies the corners too, so the copy can be changed alone.
     */
    @Override
    public Object clone() {
        MRectangle r = (MRectangle) super.clone();
        r.points = new MPoint[points.length];
        for (int i = 0; i < points.length; i++) {
            r.points[i] = (MPoint) points[i].clone();
        }
        return r;
    }

    public void setPoints(MPoint[] points) {
        this.points = points;
    }

    /**
     * @return the corner points themselves
     */
    public MPoint[] getPoints() {
        return points;
    }

    /**
     * @return the bounds in x and y: min x, min y, max x, max y
     */
    public double[] getBounds() {
        double[] b = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        for (MPoint p : points) {
            DPoint3 loc = p.getLocation();
            b[0] = Math.min(b[0], loc.x);
            b[1] = Math.min(b[1], loc.y);
            b[2] = Math.max(b[2], loc.x);
            b[3] = Math.max(b[3], loc.y);
        }
        return b;
    }

    /**
     * @return whether (x, y) lies within the bounds, edges included
     */
    public boolean contains(double x, double y) {
        double[] b = getBounds();
        return x >= b[0] && y >= b[1] && x <= b[2] && y <= b[3];
    }

    public boolean containsAtom(MolAtom atom) {
        DPoint3 p = atom.getLocation();
        return contains(p.x, p.y);
    }

    @Override
    public void transformTo2D() {
        for (MPoint p : points) {
            p.transformTo2D();
        }
    }
}
