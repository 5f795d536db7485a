package beldetia.marvin.sketch;

import beldetia.marvin.paint.internal.MolPainter;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MPoint;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.graphics.MBracket;
import beldetia.struc.graphics.MRectangle;
import beldetia.struc.graphics.MTextBox;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JComponent;

/**
 * The editor control. It shows the document and hands the pointer and keys to its sketch mode;
 * typed characters go into the focused text box, and Ctrl+Z undoes the last historized change.
 */
public class MolEditor extends JComponent {

    private static final long serialVersionUID = 1L;
    /**
     * How near a corner, in pixels, the pointer must be to point at it.
     */
    private static final double CORNER_DISTANCE = 5;
    private final MDocument document = new MDocument();
    private final Molecule mol = new Molecule();
    private final MolPainter painter = new MolPainter();
    /**
     * The document's objects at each historize, oldest first.
     */
    private final List<List<MObject>> history = new ArrayList<>();
    private MObjectSM sketchMode;
    private MObject focus;
    private Point pointer = new Point();
    private int modifiers;

    public MolEditor() {
        setFocusable(true);
        setPreferredSize(new Dimension(800, 600));
        historize();
        Input input = new Input();
        addMouseListener(input);
        addMouseMotionListener(input);
        addKeyListener(input);
    }

    public MDocument getDocument() {
        return document;
    }

    public Molecule getMol() {
        return mol;
    }

    public MolPainter getPainter() {
        return painter;
    }

    /**
     * Installs the sketch mode, after resetting the one it replaces.
     */
    public void setSketchMode(MObjectSM mode) {
        if (sketchMode != null) {
            sketchMode.reset();
        }
        sketchMode = mode;
        mode.editor = this;
        repaint();
    }

    /**
     * @return a new point at the pointer's model position; the flag is not used, as the sketch
     *         is flat
     */
    public MPoint getMPointerPos(boolean flag) {
        return new MPoint(getPointerPos());
    }

    /**
     * @return the pointer's model position
     */
    public DPoint3 getPointerPos() {
        return toModel(getScreenPointerPos());
    }

    public DPoint3 getScreenPointerPos() {
        return new DPoint3(pointer.x, pointer.y, 0);
    }

    public Object getObjectAtPointer() {
        return findObjectAt(pointer.x, pointer.y, new double[1]);
    }

    /**
     * Finds a corner point near the screen point (x, y), else the topmost shape holding it.
     *
     * @param prio receives the distance of the hit in pixels
     * @return the object, or null when there is none
     */
    public MObject findObjectAt(double x, double y, double[] prio) {
        List<MObject> objects = document.getObjects();
        for (int i = objects.size() - 1; i >= 0; i--) {
            if (objects.get(i) instanceof MRectangle) {
                for (MPoint p : ((MRectangle) objects.get(i)).getPoints()) {
                    DPoint3 s = p.getLocation(painter.getTransformMatrix());
                    prio[0] = Math.hypot(s.x - x, s.y - y);
                    if (prio[0] <= CORNER_DISTANCE) {
                        return p;
                    }
                }
            }
        }
        DPoint3 m = toModel(new DPoint3(x, y, 0));
        prio[0] = 0;
        for (int i = objects.size() - 1; i >= 0; i--) {
            if (objects.get(i) instanceof MRectangle && ((MRectangle) objects.get(i)).contains(m.x, m.y)) {
                return objects.get(i);
            }
        }
        return null;
    }

    /**
     * Takes a screen point to the model, in place.
     */
    private DPoint3 toModel(DPoint3 p) {
        CTransform3D inv = new CTransform3D();
        painter.getTransformMatrix().getInverse(inv);
        inv.transform(p);
        return p;
    }

    /**
     * @return the modifier mask of the last input event, as InputEvent.getModifiers gives it
     */
    public int getModifiers() {
        return modifiers;
    }

    /**
     * @return the focused object if it is a text box, else null
     */
    public MTextBox getFocusedMTextBox() {
        return focus instanceof MTextBox ? (MTextBox) focus : null;
    }

    /**
     * Gives the keyboard to the object.
     */
    public void setFocus(MObject obj) {
        focus = obj;
        repaint();
    }

    /**
     * Records the document's state, for Ctrl+Z to come back to.
     */
    public void historize() {
        history.add(new ArrayList<>(document.getObjects()));
    }

    /**
     * @return the Sgroup of the molecule that holds the bracket, or null
     */
    public Sgroup findContainingSgroup(MBracket bracket) {
        for (int i = 0; i < mol.getSgroupCount(); i++) {
            if (mol.getSgroup(i).hasBracket(bracket)) {
                return mol.getSgroup(i);
            }
        }
        return null;
    }

    /**
     * Goes back to the state before the last historize.
     */
    private void undo() {
        if (history.size() > 1) {
            history.remove(history.size() - 1);
            List<MObject> objects = document.getObjects();
            objects.clear();
            objects.addAll(history.get(history.size() - 1));
            if (!objects.contains(focus)) {
                focus = null;
            }
            repaint();
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setColor(Color.WHITE);
        g2.fillRect(0, 0, getWidth(), getHeight());
        painter.paint(g2, document, focus);
        if (sketchMode != null && sketchMode.isTemporaryObjectPaintingNeeded()) {
            sketchMode.paintTemporaryObject(g2);
        }
    }

    /**
     * Takes the pointer and the modifiers of an event; a change of the modifiers goes to the
     * sketch mode.
     *
     * @return whether there is a sketch mode to hand the event to
     */
    private boolean track(InputEvent e) {
        if (e instanceof MouseEvent) {
            pointer = ((MouseEvent) e).getPoint();
        }
        int old = modifiers;
        modifiers = e.getModifiers();
        if (sketchMode == null) {
            return false;
        }
        if (old != modifiers && sketchMode.modkeyChange(old) != 0) {
            repaint();
        }
        return true;
    }

    private class Input extends MouseAdapter implements KeyListener {

        @Override
        public void mousePressed(MouseEvent e) {
            requestFocusInWindow();
            if (track(e) && sketchMode.buttonDown(e.getClickCount() > 1, e.getButton()) != 0) {
                repaint();
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            if (track(e) && sketchMode.buttonUp(e.getButton(), e.getClickCount() > 1) != 0) {
                repaint();
            }
        }

        @Override
        public void mouseMoved(MouseEvent e) {
            if (track(e) && sketchMode.pointerMove(e.getModifiers())) {
                repaint();
            }
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            if (track(e) && (e.isControlDown() ? sketchMode.pointerCopyDrag(e.getModifiers())
                    : sketchMode.pointerDrag(e.getModifiers()))) {
                repaint();
            }
        }

        @Override
        public void keyPressed(KeyEvent e) {
            track(e);
            if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_Z) {
                undo();
            }
        }

        @Override
        public void keyReleased(KeyEvent e) {
            track(e);
        }

        @Override
        public void keyTyped(KeyEvent e) {
            MTextBox box = getFocusedMTextBox();
            char c = e.getKeyChar();
            if (box != null && (c == '\b' || !Character.isISOControl(c))) {
                box.typeChar(c);
                repaint();
            }
        }
    }
}
