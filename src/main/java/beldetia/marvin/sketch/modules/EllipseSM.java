/*
 * Lets the user draw an ellipse with the same click and drag flow as RectangleSM: the inherited
 * handlers square the end point, set the corners, add a clone and historize. The ellipse is also
 * the template RectangleSM holds as its rectangle, because the protected constructor passes it to
 * super. Only the rubber-band preview differs: it draws the ellipse inscribed in the box from the
 * start point to the current end point. The typed field is transient and is taken again from
 * getMObject whenever the model object is set, copied or read back.
 */
package beldetia.marvin.sketch.modules;

import beldetia.marvin.paint.internal.MolPainter;
import beldetia.struc.DPoint3;
import beldetia.struc.MObject;
import beldetia.struc.MPoint;
import beldetia.struc.graphics.MEllipse;

import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class EllipseSM extends RectangleSM {

    /**
     * Same object as getMObject(), kept typed; refreshed by initMObject, the copy constructor and
     * readSketchState.
     */
    private transient MEllipse ellipse;

    public EllipseSM() {
        this(new MEllipse());
        ellipse = (MEllipse) getMObject();
    }
    
    public EllipseSM(EllipseSM model) {
        super(model);
        ellipse = (MEllipse) getMObject();
    }
    
    /**
     * Hands the ellipse to RectangleSM, which stores it as the rectangle that setCorners fills and
     * newRectangle clones.
     */
    protected EllipseSM(MEllipse ellipse) {
        super(ellipse);
        this.ellipse = ellipse;
    }
    
    @Override
    public void initMObject(MObject mobj) {
        super.initMObject(mobj);
        ellipse = (MEllipse) mobj;
    }

    @Override
    public void reset() {
        super.reset();
    }

    public MEllipse getEllipse() {
        return ellipse;
    }

    public Object clone() {
        return new EllipseSM(this);
    }

    /**
     * Clones the template ellipse and, when bit 1 of the T option is set, calls transformTo2D on
     * the clone rather than on the template.
     */
    protected MEllipse newEllipse() {
        MEllipse ell = (MEllipse) ellipse.clone();
        if ((ell.getTOption() & 1) != 0) {
            ell.transformTo2D();
        }
        return ell;
    }

    @Override
    public void paintTemporaryObject(Graphics2D g) {
        MolPainter molPainter = getEditor().getPainter();
        // Squaring is done on model coordinates, before calcGP maps both points for drawing on g.
        DPoint3 start = startPoint.getLocation();
        DPoint3 end = getEndPoint().getLocation();

        if (squareMode) {
            calcSquareEndPoint(start, end);
        }

        molPainter.calcGP(start);
        molPainter.calcGP(end);

        // Center and radii come from the box between the points; e.g. start (10,20) and end
        // (30,60) give center (20,40) and radii 10 and 20, so Ellipse2D gets x 10, y 20, width 20,
        // height 40.
        double centerX = (start.x + end.x) / 2;
        double centerY = (start.y + end.y) / 2;
        double radiusX = Math.abs(end.x - start.x) / 2;
        double radiusY = Math.abs(end.y - start.y) / 2;
        
        g.setColor(molPainter.getColors().getForeground());
        g.draw(new Ellipse2D.Double(centerX - radiusX, centerY - radiusY, 2 * radiusX, 2 * radiusY));
    }

    @Override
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

    // mask bit 2: start point present, bit 4: click point present
    private void writeSketchState(ObjectOutputStream oos) throws IOException {
        // Layout: version byte 0, int mask, then x, y, z doubles for each point whose bit is set,
        // start point first; readSketchState reads in this same order.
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
        // Versions above 0 are refused; stored points come back as new MPoint objects.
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
        // ellipse is transient, so it is taken again from the model object after reading.
        ellipse = (MEllipse) getMObject();
    }
}
