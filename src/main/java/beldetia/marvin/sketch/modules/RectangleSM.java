/*
 * Turns mouse input in the molecule editor into a rectangle-shaped graphic. A press records
 * startPoint, and the shape is finished either by a second press (buttonDown) or by a release
 * after a drag (buttonUp). Both paths square the end point while Shift is held, write the corners
 * into the template through setCorners, add a clone made by newRectangle through addObject, then
 * clear startPoint and historize. While startPoint is set, paintTemporaryObject draws a preview
 * outline to the end point, which getEndPoint snaps to any point under the pointer. Subclasses
 * reuse this flow with their own template object and preview.
 */
package beldetia.marvin.sketch.modules;

import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.sketch.MObjectSM;
import beldetia.marvin.sketch.MolEditor;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MObject;
import beldetia.struc.MPoint;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.graphics.MBracket;
import beldetia.struc.graphics.MRectangle;

import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class RectangleSM extends MObjectSM {

    private static final long serialVersionUID = 7651042804024754357L;
    /**
     * Corner fixed by the first press; null when no shape is in progress, which pointerMove,
     * pointerDrag and isTemporaryObjectPaintingNeeded test.
     */
    protected transient MPoint startPoint = null;
    /**
     * Pointer position at the last press, which buttonUp compares with the release position to
     * tell a drag from a click.
     */
    protected transient MPoint clickPoint = null;
    /**
     * Template shape: setCorners writes the corners into it and newRectangle clones it for each
     * finished shape.
     */
    private transient MRectangle rectangle;
    /**
     * Set while Shift is held (modkeyChange) and cleared by reset; makes both sides equal in
     * preview and creation.
     */
    protected boolean squareMode = false;

    public RectangleSM() {
        this(new MRectangle());
    }

    public RectangleSM(RectangleSM model) {
        super(model);
        // Points are cloned rather than shared with the model.
        startPoint = model.startPoint != null ? (MPoint) model.startPoint.clone() : null;
        clickPoint = model.clickPoint != null ? (MPoint) model.clickPoint.clone() : null;
        rectangle = (MRectangle) getMObject();
    }

    protected RectangleSM(MRectangle rectangle) {
        super(null, rectangle);
        this.rectangle = rectangle;
    }

    @Override
    public void initMObject(MObject mobj) {
        super.initMObject(mobj);
        rectangle = (MRectangle) mobj;
    }

    @Override
    public void reset() {
        super.reset();
        startPoint = null;
        clickPoint = null;
        squareMode = false;
    }

    public MRectangle getRectangle() {
        return rectangle;
    }

    public Object clone() {
        return new RectangleSM(this);
    }

    public int buttonDown(boolean dbl, int button) {
        int rval = 0;
        MolEditor editor = getEditor();
        MPoint pt = editor.getMPointerPos(false);
        clickPoint = pt;
        // A double-click abandons any shape in progress; otherwise the first press fixes the start
        // corner and a later press completes the shape.
        if (dbl) {
            startPoint = null;
        } else if (startPoint == null) {
            startPoint = pt;
        } else {
            MPoint endPoint = getEndPoint();
            // A press on the start point itself adds nothing and keeps the shape in progress.
            if (!endPoint.equals(startPoint)) {
                if (squareMode) {
                    // Squaring is done in the painter's transformed frame, and the result is set
                    // back through the same transform.
                    CTransform3D transform = editor.getPainter().getTransformMatrix();
                    DPoint3 p0 = startPoint.getLocation(transform);
                    DPoint3 p = endPoint.getLocation(transform);
                    calcSquareEndPoint(p0, p);
                    // A copy, so that a snapped corner of another shape stays where it is.
                    endPoint = new MPoint(endPoint.getLocation());
                    endPoint.setLocation(p, transform);
                }
                setCorners(startPoint, endPoint);
                addObject(newRectangle());
                startPoint = null;
                editor.historize();
                addAtomsToBracketSgroup(editor);
                // Bit 2 of the result reports that a new object was added; 0 means nothing was
                // created.
                rval |= 2;
            }
        }
        return rval;
    }

    public int buttonUp(int button, boolean dbl) {
        MolEditor editor = getEditor();
        MPoint pt = editor.getMPointerPos(false);
        // Only a release away from the press point completes the shape here; a release at the
        // press point leaves the shape to the click-move-click path in buttonDown.
        if ((startPoint != null) && (clickPoint != null)
                && !pt.equals(clickPoint)) {
            MPoint endPoint = getEndPoint();
            // An end point 1 unit or less from the start in x and y creates nothing, so a tiny
            // drag gives no degenerate shape.
            if (endPoint.distanceFrom(startPoint.getLocation().x, startPoint.getLocation().y) > 1) {
                if (squareMode) {
                    CTransform3D transform = editor.getPainter().getTransformMatrix();
                    DPoint3 p0 = startPoint.getLocation(transform);
                    DPoint3 p = endPoint.getLocation(transform);
                    calcSquareEndPoint(p0, p);
                    // A copy, so that a snapped corner of another shape stays where it is.
                    endPoint = new MPoint(endPoint.getLocation());
                    endPoint.setLocation(p, transform);
                }
                setCorners(startPoint, endPoint);
                addObject(newRectangle());
                startPoint = null;
                editor.historize();
                addAtomsToBracketSgroup(editor);
                return 2;
            }
        }
        return 0;
    }

    /**
     * Acts only when the template is an MBracket: each molecule atom the bracket contains is added
     * to the Sgroup the editor finds for that bracket, and atoms already in it are skipped so none
     * is added twice.
     */
    private void addAtomsToBracketSgroup(MolEditor editor) {
        Molecule mol = editor.getMol();
        if (rectangle instanceof MBracket) {
            Sgroup sg = editor.findContainingSgroup((MBracket) rectangle);
            for (int i = 0; i < mol.getAtomCount(); i++) {
                MolAtom a = mol.getAtom(i);
                if (rectangle.containsAtom(a) && sg.indexOf(a) == -1) {
                    sg.add(a);
                }
            }
        }
    }

    /**
     * Every finished shape enters the document here; TextBoxSM overrides it to also give the new
     * object focus.
     */
    protected void addObject(MObject obj) {
        getEditor().getDocument().addObject(obj);
    }

    /**
     * Clones the template and, when bit 1 of the clone's T option is set, flattens the clone with
     * transformTo2D; TextBoxSM sets that bit on its template.
     */
    protected MRectangle newRectangle() {
        MRectangle r2 = (MRectangle) rectangle.clone();
        if ((r2.getTOption() & 1) != 0) {
            r2.transformTo2D();
        }
        return r2;
    }

    /**
     * Builds an axis-aligned box in the painter's rotated frame: both points go through
     * getRTransform, min and max are sorted out, and all four corners share the mean z. E.g.
     * a=(5,1), b=(2,3) give corners (2,3), (5,3), (5,1), (2,1).
     */
    protected void setCorners(MPoint a, MPoint b) {
        MolPainter molPainter = getEditor().getPainter();

        CTransform3D t = molPainter.getRTransform();
        DPoint3 a1 = a.getLocation();
        DPoint3 a2 = b.getLocation();
        t.transform(a1);
        t.transform(a2);
        double xmin = a1.x;
        double ymin = a1.y;
        double xmax = a2.x;
        double ymax = a2.y;
        double zcoord = (a1.z + a2.z) / 2;
        double tmp;
        if (xmin > xmax) {
            tmp = xmin;
            xmin = xmax;
            xmax = tmp;
        }
        if (ymin > ymax) {
            tmp = ymin;
            ymin = ymax;
            ymax = tmp;
        }
        a1.x = xmin;
        a1.y = ymax;
        a1.z = zcoord;
        a2.x = xmax;
        a2.y = ymax;
        a2.z = zcoord;

        DPoint3 a3 = new DPoint3(xmax, ymin, zcoord);
        DPoint3 a4 = new DPoint3(xmin, ymin, zcoord);
        MPoint[] pp = new MPoint[]{
                    new MPoint(a1),
                    new MPoint(a2),
                    new MPoint(a3),
                    new MPoint(a4),
        };
        // t is passed to getInvRTransform and then applied to each corner, together with
        // getRTransformRef, before setPoints stores the corners in the template.
        molPainter.getInvRTransform(t);
        for (int i = 0; i < pp.length; i++) {
            pp[i].transform(t, 0, molPainter.getRTransformRef());
        }
        rectangle.setPoints(pp);
    }

    public boolean pointerMove(int mouseModifiers) {
        return startPoint != null;
    }

    public boolean pointerDrag(int mouseModifiers) {
        return startPoint != null;
    }

    public boolean pointerCopyDrag(int mouseModifiers) {
        return true;
    }

    /**
     * True exactly while a shape is in progress; paintTemporaryObject needs startPoint to be set.
     */
    public boolean isTemporaryObjectPaintingNeeded() {
        return startPoint != null;
    }

    /**
     * The end is squared in model coordinates, mapped with calcGP, then rounded to whole pixels
     * for the four edges.
     */
    public void paintTemporaryObject(Graphics2D g) {
        MolPainter molPainter = getEditor().getPainter();
        DPoint3 start = startPoint.getLocation();
        DPoint3 end = getEndPoint().getLocation();
        if (squareMode) {
            calcSquareEndPoint(start, end);
        }
        molPainter.calcGP(start);
        molPainter.calcGP(end);
        int x1 = (int) Math.round(start.x);
        int y1 = (int) Math.round(start.y);
        int x2 = (int) Math.round(end.x);
        int y2 = (int) Math.round(end.y);
        g.setColor(molPainter.getColors().getForeground());
        g.drawLine(x1, y1, x2, y1);
        g.drawLine(x2, y1, x2, y2);
        g.drawLine(x2, y2, x1, y2);
        g.drawLine(x1, y2, x1, y1);
    }

    /**
     * When the pointer is over an MPoint, that very object is returned so a corner snaps to it;
     * callers must copy it before moving it, as the square-mode branches do.
     */
    protected MPoint getEndPoint() {
        MolEditor editor = getEditor();
        Object pointedObj = editor.getObjectAtPointer();
        MObject pointedMObj = (pointedObj instanceof MObject)
                ? (MObject) pointedObj : null;
        if (pointedMObj instanceof MPoint) {
            return (MPoint) pointedMObj;
        } else {
            return editor.getMPointerPos(false);
        }
    }

    public int modkeyChange(int oldModifiers) {
        // Shift going down turns squareMode on and Shift coming up turns it off; either returns
        // 1. Any other modifier change returns 0.
        int newModifiers = getEditor().getModifiers();
        if (((oldModifiers & MouseEvent.SHIFT_MASK) == 0)
                && ((newModifiers & MouseEvent.SHIFT_MASK) != 0)) {
            squareMode = true;
            return 1;
        } else if (((oldModifiers & MouseEvent.SHIFT_MASK) != 0)
                && ((newModifiers & MouseEvent.SHIFT_MASK) == 0)) {
            squareMode = false;
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Shortens the longer side of the box to match the shorter, moving only end toward start. E.g.
     * start (0,0), end (10,4): dx 10 > dy 4, so end.x += 4 - 10 gives 4 and the box is 4 by 4.
     * Equal sides leave end unchanged.
     */
    protected void calcSquareEndPoint(DPoint3 start, DPoint3 end) {
        double dx = Math.abs(start.x - end.x);
        double dy = Math.abs(start.y - end.y);
        if (dx < dy) {
            if (start.y < end.y) {
                end.y -= (dy - dx);
            } else {
                end.y += (dy - dx);
            }
        } else if (dx > dy) {
            if (start.x < end.x) {
                end.x += (dy - dx);
            } else {
                end.x -= (dy - dx);
            }
        }
    }

    // mask bit 2: start point present, bit 4: click point present
    private void writeSketchState(ObjectOutputStream oos) throws IOException {
        // Layout: version byte 0, int mask, then x, y, z doubles of the start point if bit 2 is
        // set and of the click point if bit 4 is set; readSketchState reads in this same order.
        oos.writeByte(0);
        int mask = 0;
        if (startPoint != null) {
            mask |= 2;
        }
        if (clickPoint != null) {
            mask |= 4;
        }
        oos.writeInt(mask);
        if ((mask & 2) != 0) {
            DPoint3 p = startPoint.getLocation();
            oos.writeDouble(p.x);
            oos.writeDouble(p.y);
            oos.writeDouble(p.z);
        }
        if ((mask & 4) != 0) {
            DPoint3 p = clickPoint.getLocation();
            oos.writeDouble(p.x);
            oos.writeDouble(p.y);
            oos.writeDouble(p.z);
        }
    }

    private void readSketchState(ObjectInputStream ois) throws ClassNotFoundException, IOException {
        int ver = ois.readByte();
        // Versions above 0 are refused so that a newer layout is not misread.
        if (ver > 0) {
            throw new IOException("Cannot deserialize sketcher object with future version (" + ver + ")");
        }
        int mask = ois.readInt();
        if ((mask & 2) != 0) {
            double x = ois.readDouble();
            double y = ois.readDouble();
            double z = ois.readDouble();
            startPoint = new MPoint(x, y, z);
        } else {
            startPoint = null;
        }
        if ((mask & 4) != 0) {
            double x = ois.readDouble();
            double y = ois.readDouble();
            double z = ois.readDouble();
            clickPoint = new MPoint(x, y, z);
        } else {
            clickPoint = null;
        }
        // rectangle is transient, so it is taken again from the model object after reading.
        rectangle = (MRectangle) getMObject();
    }
}
