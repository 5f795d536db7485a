package beldetia.marvin.sketch;

import beldetia.struc.MObject;

import java.awt.Graphics2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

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

    private void writeObject(ObjectOutputStream oos) throws IOException, ClassNotFoundException {
        oos.defaultWriteObject();
        callSketchState("writeSketchState", ObjectOutputStream.class, oos);
    }

    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        ois.defaultReadObject();
        callSketchState("readSketchState", ObjectInputStream.class, ois);
    }

    /**
     * Calls the private method of that name in each class that declares it, from the top class
     * down, passing on what it throws.
     */
    private void callSketchState(String name, Class<?> streamClass, Object stream)
            throws IOException, ClassNotFoundException {
        List<Class<?>> classes = new ArrayList<>();
        for (Class<?> c = getClass(); c != MObjectSM.class; c = c.getSuperclass()) {
            classes.add(0, c);
        }
        for (Class<?> c : classes) {
            try {
                Method m = c.getDeclaredMethod(name, streamClass);
                m.setAccessible(true);
                m.invoke(this, stream);
            } catch (NoSuchMethodException e) {
                // This class keeps no state of its own.
            } catch (InvocationTargetException e) {
                Throwable t = e.getCause();
                if (t instanceof IOException) {
                    throw (IOException) t;
                } else if (t instanceof ClassNotFoundException) {
                    throw (ClassNotFoundException) t;
                }
                throw new IOException(t);
            } catch (IllegalAccessException e) {
                throw new IOException(e);
            }
        }
    }
}
