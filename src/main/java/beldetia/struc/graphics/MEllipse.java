package beldetia.struc.graphics;

/**
 * An ellipse inscribed in the rectangle of its corners.
 */
public class MEllipse extends MRectangle {

    private static final long serialVersionUID = 1L;
}
