package beldetia.struc;

/**
 * An affine transform made of a uniform scale followed by a translation. The views here have no
 * rotation, so this is all they need.
 */
public class CTransform3D {

    private double scale = 1;
    private double dx;
    private double dy;
    private double dz;

    /**
     * The identity.
     */
    public CTransform3D() {
    }

    public CTransform3D(double scale, double dx, double dy, double dz) {
        this.scale = scale;
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
    }

    /**
     * Transforms the point in place.
     */
    public void transform(DPoint3 p) {
        p.x = p.x * scale + dx;
        p.y = p.y * scale + dy;
        p.z = p.z * scale + dz;
    }

    public double getScale() {
        return scale;
    }

    /**
     * Sets inv to the inverse of this transform.
     */
    public void getInverse(CTransform3D inv) {
        double s = scale;
        inv.scale = 1 / s;
        inv.dx = -dx / s;
        inv.dy = -dy / s;
        inv.dz = -dz / s;
    }
}
