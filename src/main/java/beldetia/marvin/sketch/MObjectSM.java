package beldetia.marvin.sketch;

import beldetia.struc.MObject;

import java.awt.Graphics2D;
import java.io.Serializable;

/**
 * Base of the sketch modes: the tools that turn the editor's pointer events into objects. A mode
 * draws copies of its template object.
 */
public abstract class MObjectSM implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * The editor the mode works in. MolEditor.setSketchMode sets it.
     */
    transient MolEditor editor;
    private MObject mobject;

    public MObjectSM(MolEditor editor, MObject mobject) {
        this.editor = editor;
        this.mobject = mobject;
    }

    /**
     * A mode like the model, with a copy of its template.
     */
    public MObjectSM(MObjectSM model) {
        this(model.editor, (MObject) model.mobject.clone());
    }

    public MolEditor getEditor() {
        return editor;
    }

    /**
     * @return the template object
     */
    public MObject getMObject() {
        return mobject;
    }

    public void initMObject(MObject mobj) {
        mobject = mobj;
    }

    /**
     * Drops the gesture in progress. Subclasses clear their own state.
     */
    public void reset() {
    }

    /**
     * A button press; dbl on a double click.
     *
     * @return nonzero when the view changed; bit 2 when an object was added
     */
    public abstract int buttonDown(boolean dbl, int button);

    /**
     * A button release.
     *
     * @return nonzero when the view changed; bit 2 when an object was added
     */
    public abstract int buttonUp(int button, boolean dbl);

    /**
     * @return whether the view needs repainting
     */
    public abstract boolean pointerMove(int mouseModifiers);

    /**
     * @return whether the view needs repainting
     */
    public abstract boolean pointerDrag(int mouseModifiers);

    /**
     * A drag with Ctrl held.
     *
     * @return whether the view needs repainting
     */
    public abstract boolean pointerCopyDrag(int mouseModifiers);

    public abstract boolean isTemporaryObjectPaintingNeeded();

    /**
     * Paints the object under construction over the document.
     */
    public abstract void paintTemporaryObject(Graphics2D g);

    /**
     * The modifier mask changed from oldModifiers to the editor's getModifiers.
     *
     * @return nonzero when the view needs repainting
     */
    public abstract int modkeyChange(int oldModifiers);
}
