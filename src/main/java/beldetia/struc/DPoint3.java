package beldetia.struc;

/**
 * A point or vector in 3D, with public coordinates.
 */
public class DPoint3 {

    public double x;
    public double y;
    public double z;

    public DPoint3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
