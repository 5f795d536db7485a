package beldetia.struc;

/**
 * A point object. Two points are equal when they are at the same location.
 */
public class MPoint extends MObject {

    private static final long serialVersionUID = 1L;
    private double x;
    private double y;
    private double z;

    public MPoint(DPoint3 p) {
        this(p.x, p.y, p.z);
    }

    public MPoint(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * @return a copy of the location
     */
    public DPoint3 getLocation() {
        return new DPoint3(x, y, z);
    }

    /**
     * @return a copy of the location, transformed by t
     */
    public DPoint3 getLocation(CTransform3D t) {
        DPoint3 p = getLocation();
        t.transform(p);
        return p;
    }

    /**
     * Moves the point to p, given in the frame that t transforms into.
     */
    public void setLocation(DPoint3 p, CTransform3D t) {
        CTransform3D inv = new CTransform3D();
        t.getInverse(inv);
        DPoint3 q = new DPoint3(p.x, p.y, p.z);
        inv.transform(q);
        x = q.x;
        y = q.y;
        z = q.z;
    }

    /**
     * @return the distance from (px, py), in x and y only
     */
    public double distanceFrom(double px, double py) {
        return Math.hypot(x - px, y - py);
    }

    /**
     * Transforms the point by t. The options and the view rotation rt matter to objects that have
     * an orientation; a point has none.
     */
    public void transform(CTransform3D t, int opt, CTransform3D rt) {
        DPoint3 p = getLocation(t);
        x = p.x;
        y = p.y;
        z = p.z;
    }

    @Override
    public void transformTo2D() {
        z = 0;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MPoint)) {
            return false;
        }
        MPoint p = (MPoint) o;
        return x == p.x && y == p.y && z == p.z;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(x) * 31 * 31 + Double.hashCode(y) * 31 + Double.hashCode(z);
    }
}
