package beldetia.struc;

import java.io.Serializable;

/**
 * Base of the objects of a document.
 */
public abstract class MObject implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;
    private int tOption;

    /**
     * A shallow copy; subclasses copy what they must not share.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Transformation options. Bit 1 asks copies made by the sketch modes to be flattened with
     * transformTo2D.
     */
    public int getTOption() {
        return tOption;
    }

    public void setTOption(int tOption) {
        this.tOption = tOption;
    }

    /**
     * Flattens the object to z = 0.
     */
    public abstract void transformTo2D();
}
