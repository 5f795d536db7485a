/*
 * Adds text boxes and in-box cursor placement on top of RectangleSM. A press inside the focused
 * text box, or inside another text box that then takes focus, moves the text cursor and starts a
 * selection that pointerDrag extends and buttonUp ends. Any other press falls through to rectangle
 * drawing. A drag creates a box of the dragged size, while a plain click creates an auto-sized box
 * at the click point. Each new box passes through the addObject override, which gives it focus.
 */
package beldetia.marvin.sketch.modules;

import beldetia.marvin.sketch.MolEditor;
import beldetia.struc.DPoint3;
import beldetia.struc.MObject;
import beldetia.struc.MPoint;
import beldetia.struc.graphics.MTextBox;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class TextBoxSM extends RectangleSM {

	private static final long serialVersionUID = 7100978795783445200L;
	/**
	 * Runs after RectangleSM's constructor has stored the model object, so getMObject already
	 * returns the MTextBox passed to super; the copy constructor relies on this too.
	 */
	private transient MTextBox textBox = (MTextBox) getMObject();
	/**
	 * True from a press that placed the cursor in a text box until the release that ends the
	 * selection.
	 */
	private boolean selectingText;

    public TextBoxSM() {
        super(new MTextBox());
        // Bit 1 of the T option makes newRectangle flatten each created box with transformTo2D.
        textBox.setTOption(1);
    }
    
    public TextBoxSM(TextBoxSM model) {
        super(model);
    }
    
    @Override
    public void initMObject(MObject mobj) {
        super.initMObject(mobj);
        textBox = (MTextBox) mobj;
    }
    
    public MTextBox getTextBox() {
        return textBox;
    }

    public Object clone() {
        return new TextBoxSM(this);
    }

    @Override
    public int buttonDown(boolean dbl, int button) {
        MolEditor editor = getEditor();
        MTextBox fText = editor.getFocusedMTextBox();
        if (fText != null) {
            // A non-negative index means the pointer is inside the focused text; the cursor is
            // placed with false here, while pointerDrag and buttonUp pass true.
            int index = fText.determinePosition(editor.getPointerPos(), false);
            if (index >= 0) {                
                fText.setCursorPos(index, false);
                selectingText = true;
                return 1;
            }
        }
        DPoint3 pt = editor.getScreenPointerPos();
        double[] prio = new double[1];
        MObject obj = editor.findObjectAt(pt.x, pt.y, prio);
         // Only a text box other than the focused one is handled here, since the focused one was
         // tried above.
         if (fText != obj && obj instanceof MTextBox) {  
        	MTextBox txt = (MTextBox) obj;
            editor.setFocus(txt);
            int index = txt.determinePosition(editor.getPointerPos(), false);
            if (index >= 0) {   
                txt.setCursorPos(index, false);
                selectingText = true;
                return 1;
            }
        }            
        // The pointer is not in any text, so a box is drawn with RectangleSM's press handling.
        return super.buttonDown(dbl, button);
    }

    @Override
    public int buttonUp(int button, boolean dbl) {
        MolEditor editor = getEditor();
        MTextBox fText = editor.getFocusedMTextBox();
        if ((fText != null) && (selectingText)) {
            // Counts as dragging, so a release outside the text still ends the selection.
            int index = fText.determinePosition(editor.getPointerPos(), true);
            if (index >= 0) {                
                fText.setCursorPos(index, true);
                selectingText = false;
                return 1;
            }
        }
        // A release that RectangleSM did not turn into a shape is checked for a plain click at the
        // press point.
        int rval = super.buttonUp(button, dbl);
        if (rval == 0) {
            MPoint pt = editor.getMPointerPos(false);
            if ((startPoint != null) && (clickPoint != null)
                    && pt.equals(clickPoint)) {
                // Both points are cleared so the click leaves no box in progress; setCorners(pt,
                // pt) gives a zero-size box, which is then marked auto-size.
                startPoint = null;
                clickPoint = null;                
                setCorners(pt, pt);
                MTextBox obj = (MTextBox) newRectangle();
                obj.setAutoSize(true);
                addObject(obj);
                editor.historize();
                return 2;
            }
        }
        return rval;
    }

    @Override
    public boolean pointerMove(int mouseModifiers) {
        // Always true, unlike RectangleSM, which reports true only while a box is in progress.
        return true;
    }

    @Override
    public boolean pointerDrag(int mouseModifiers) {
        MolEditor editor = getEditor();
        MTextBox fText = editor.getFocusedMTextBox();
        // While selecting, a drag extends the cursor in the focused box instead of sizing a new
        // box.
        if ((fText != null) && selectingText) {
            int index = fText.determinePosition(editor.getPointerPos(), true);
            if (index >= 0) {                
                fText.setCursorPos(index, true);
                return true;
            }
        }
        return super.pointerDrag(mouseModifiers);
    }

    @Override
    public boolean pointerCopyDrag(int mouseModifiers) {
        return true;
    }

    
    @Override
    protected void addObject(MObject obj) {
        super.addObject(obj);
        getEditor().setFocus(obj);
    }

	private void writeSketchState(ObjectOutputStream oos) throws IOException {
	    // Writes only the version byte; no points are stored for text boxes.
	    oos.writeByte(0);
	}

	private void readSketchState(ObjectInputStream ois) throws ClassNotFoundException, IOException {
	    int ver = ois.readByte();
	    if (ver > 0) {
	        throw new IOException("Cannot deserialize sketcher object with future version (" + ver + ")");
	    }
	    // textBox is transient, so it is taken again from the model object after reading.
	    textBox = (MTextBox) getMObject();
	}
}
