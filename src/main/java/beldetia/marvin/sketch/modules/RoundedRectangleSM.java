/*
 * Draws a rounded rectangle with RectangleSM's click and drag flow, using an MRoundedRectangle as
 * the template object. Its preview draws a RoundRectangle2D whose corner arcs grow with the box
 * size and the painter's scale. Each repaint also stores the derived corner radius in the
 * template, so a finished shape is cloned from a template that carries the radius of the last
 * preview. The typed template field is transient and is refreshed from getMObject by initMObject,
 * the copy constructor and readSketchState.
 */
package beldetia.marvin.sketch.modules;

import beldetia.marvin.paint.internal.MolPainter;
import beldetia.struc.DPoint3;
import beldetia.struc.MObject;
import beldetia.struc.MPoint;
import beldetia.struc.graphics.MRoundedRectangle;

import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.RoundRectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class RoundedRectangleSM extends RectangleSM {

    /**
     * Same object RectangleSM holds as rectangle, typed for the rounded-corner calls.
     */
    private transient MRoundedRectangle roundedRectangle;

    public RoundedRectangleSM() {
        this(new MRoundedRectangle());
        roundedRectangle = (MRoundedRectangle) getMObject();
    }
    
    public RoundedRectangleSM(RoundedRectangleSM model) {
        super(model);
        roundedRectangle = (MRoundedRectangle) getMObject();
    }
    
    protected RoundedRectangleSM(MRoundedRectangle rect) {
        super(rect);
        roundedRectangle = rect;
    }
    
    @Override
    public void initMObject(MObject mobj) {
        super.initMObject(mobj);
        roundedRectangle = (MRoundedRectangle) mobj;
    }

    @Override
    public MRoundedRectangle getRectangle() {
        return roundedRectangle;
    }

    public Object clone() {
        return new RoundedRectangleSM(this);
    }

    /**
     * Clones the template and flattens the clone to 2D when bit 1 of its T option is set.
     */
    protected MRoundedRectangle newRoundedRectangle() {
        MRoundedRectangle rect = (MRoundedRectangle) roundedRectangle.clone();
        if ((rect.getTOption() & 1) != 0) {
            rect.transformTo2D();
        }
        return rect;
    }
    
    @Override
    public void paintTemporaryObject(Graphics2D g) {
        MolPainter molPainter = getEditor().getPainter();
        DPoint3 start = startPoint.getLocation();
        DPoint3 end = getEndPoint().getLocation();
        if (squareMode) {
            calcSquareEndPoint(start, end);
        }
        molPainter.calcGP(start);
        molPainter.calcGP(end);
        // Sizes come from the mapped points, so the preview matches the screen.
        double width = Math.abs(end.x - start.x);
        double height = Math.abs(end.y - start.y);
        double scale = molPainter.getTransformMatrix().getScale();
        // Each arc is 1% of its side times the scale; e.g. width 200 at scale 25 gives arcWidth
        // 50, and the stored radius is 50 / 50 = 1.
        double arcWidth = Math.abs(width * scale / 100);
        double arcHeight = Math.abs(height * scale / 100);
        // Writes into the template itself, so the radius from the last preview goes with the next
        // finished shape.
        roundedRectangle.setCornersRadius(arcWidth / 50, arcHeight / 50);
        g.setColor(molPainter.getColors().getForeground());
        // Math.min picks the top-left corner whichever way the user dragged.
        g.draw(new RoundRectangle2D.Double(Math.min(start.x, end.x), Math.min(start.y, end.y), width, height, arcWidth, arcHeight));
    }

    @Override
    public int modkeyChange(int oldModifiers) {
	// Shift going down turns squareMode on and Shift coming up turns it off; either returns 1.
	// Any other modifier change returns 0.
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
    
    // mask bit 2: start point present, bit 4: click point present
    private void writeSketchState(ObjectOutputStream oos) throws IOException {
        // Same layout as RectangleSM: version byte 0, int mask, then the start and click point
        // coordinates for each set bit.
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
        // The typed field is transient and is taken again from the model object after reading.
        roundedRectangle = (MRoundedRectangle) getMObject();
    }
}
