package beldetia.struc.graphics;

/**
 * A rectangle with rounded corners.
 */
public class MRoundedRectangle extends MRectangle {

    private static final long serialVersionUID = 1L;
    private double cornerRadiusX;
    private double cornerRadiusY;

    /**
     * Sets the radii of the corner arcs, in model units.
     */
    public void setCornersRadius(double rx, double ry) {
        cornerRadiusX = rx;
        cornerRadiusY = ry;
    }

    public double getCornerRadiusX() {
        return cornerRadiusX;
    }

    public double getCornerRadiusY() {
        return cornerRadiusY;
    }
}
