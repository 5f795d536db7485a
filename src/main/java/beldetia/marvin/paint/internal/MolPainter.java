package beldetia.marvin.paint.internal;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.graphics.MEllipse;
import beldetia.struc.graphics.MRectangle;
import beldetia.struc.graphics.MRoundedRectangle;
import beldetia.struc.graphics.MTextBox;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

/**
 * Paints the document in the editor's screen frame: 25 pixels per model unit, the model origin
 * at (20, 20). The view has no rotation.
 */
public class MolPainter {

    private static final Color SELECTION = new Color(0xB4D5FF);
    private final CTransform3D transform = new CTransform3D(25, 20, 20, 0);
    private final CTransform3D rTransform = new CTransform3D();
    private final Colors colors = new Colors();

    /**
     * The colors the painter draws with.
     */
    public static class Colors {

        public Color getForeground() {
            return Color.BLACK;
        }
    }

    /**
     * @return the model to screen transform itself
     */
    public CTransform3D getTransformMatrix() {
        return transform;
    }

    /**
     * Takes a model point to the screen, in place.
     */
    public void calcGP(DPoint3 p) {
        transform.transform(p);
    }

    /**
     * @return a copy of the view rotation, which is the identity
     */
    public CTransform3D getRTransform() {
        return new CTransform3D();
    }

    /**
     * Sets t to the inverse of the view rotation.
     */
    public void getInvRTransform(CTransform3D t) {
        rTransform.getInverse(t);
    }

    /**
     * @return the view rotation itself
     */
    public CTransform3D getRTransformRef() {
        return rTransform;
    }

    public Colors getColors() {
        return colors;
    }

    /**
     * Paints the document's objects, bottom first, with the cursor and selection of the focused
     * text box.
     */
    public void paint(Graphics2D g, MDocument doc, MObject focused) {
        for (MObject obj : doc.getObjects()) {
            if (obj instanceof MRectangle) {
                paintRectangle(g, (MRectangle) obj, obj == focused);
            }
        }
    }

    private void paintRectangle(Graphics2D g, MRectangle r, boolean focused) {
        double[] b = r.getBounds();
        DPoint3 min = new DPoint3(b[0], b[1], 0);
        DPoint3 max = new DPoint3(b[2], b[3], 0);
        calcGP(min);
        calcGP(max);
        double w = max.x - min.x;
        double h = max.y - min.y;
        if (r instanceof MTextBox) {
            paintText(g, (MTextBox) r, min, focused);
        }
        g.setColor(colors.getForeground());
        if (r instanceof MEllipse) {
            g.draw(new Ellipse2D.Double(min.x, min.y, w, h));
        } else if (r instanceof MRoundedRectangle) {
            // An arc's size is its diameter.
            double d = 2 * transform.getScale();
            MRoundedRectangle rr = (MRoundedRectangle) r;
            g.draw(new RoundRectangle2D.Double(min.x, min.y, w, h,
                    rr.getCornerRadiusX() * d, rr.getCornerRadiusY() * d));
        } else {
            g.draw(new Rectangle2D.Double(min.x, min.y, w, h));
        }
    }

    /**
     * Draws each character at its fixed place, the places that MTextBox.determinePosition uses.
     */
    private void paintText(Graphics2D g, MTextBox box, DPoint3 topLeft, boolean focused) {
        double cw = MTextBox.CHAR_WIDTH * transform.getScale();
        double lh = MTextBox.LINE_HEIGHT * transform.getScale();
        if (focused) {
            int start = Math.min(box.getCursorPos(), box.getAnchorPos());
            int end = Math.max(box.getCursorPos(), box.getAnchorPos());
            g.setColor(SELECTION);
            g.fill(new Rectangle2D.Double(topLeft.x + start * cw, topLeft.y, (end - start) * cw, lh));
        }
        g.setColor(colors.getForeground());
        g.setFont(new Font(Font.MONOSPACED, Font.PLAIN, (int) (lh * 0.7)));
        String text = box.getText();
        for (int i = 0; i < text.length(); i++) {
            g.drawString(text.substring(i, i + 1), (float) (topLeft.x + i * cw),
                    (float) (topLeft.y + lh * 0.75));
        }
        if (focused) {
            double cursorX = topLeft.x + box.getCursorPos() * cw;
            g.draw(new Line2D.Double(cursorX, topLeft.y, cursorX, topLeft.y + lh));
        }
    }
}
