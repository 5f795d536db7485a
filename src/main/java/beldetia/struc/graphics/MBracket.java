package beldetia.struc.graphics;

/**
 * A bracket around the atoms of an Sgroup.
 */
public class MBracket extends MRectangle {

    private static final long serialVersionUID = 1L;
}
