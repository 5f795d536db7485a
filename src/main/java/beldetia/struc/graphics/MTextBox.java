package beldetia.struc.graphics;

import beldetia.struc.DPoint3;
import beldetia.struc.MPoint;

/**
 * A box of one line of text, with a cursor and a selection between the cursor and its anchor.
 * Characters have a fixed width, so a text index maps to a place in the box.
 */
public class MTextBox extends MRectangle {

    private static final long serialVersionUID = 1L;
    /**
     * Width of a character, in model units.
     */
    public static final double CHAR_WIDTH = 0.4;
    /**
     * Height of the line, in model units.
     */
    public static final double LINE_HEIGHT = 0.8;
    private String text = "";
    private int cursorPos;
    private int anchorPos;
    private boolean autoSize;

    public String getText() {
        return text;
    }

    public int getCursorPos() {
        return cursorPos;
    }

    /**
     * @return the end of the selection that is not the cursor
     */
    public int getAnchorPos() {
        return anchorPos;
    }

    /**
     * Moves the cursor. With extend, the selection stretches to it; else it collapses there.
     */
    public void setCursorPos(int pos, boolean extend) {
        cursorPos = pos;
        if (!extend) {
            anchorPos = pos;
        }
    }

    /**
     * An auto-sized box takes the size of its text, keeping its top left corner.
     */
    public void setAutoSize(boolean autoSize) {
        this.autoSize = autoSize;
        fitText();
    }

    /**
     * @return the text index nearest to p, or -1 when p is outside the box and dragging is false
     */
    public int determinePosition(DPoint3 p, boolean dragging) {
        if (!dragging && !contains(p.x, p.y)) {
            return -1;
        }
        int i = (int) Math.round((p.x - getBounds()[0]) / CHAR_WIDTH);
        return Math.max(0, Math.min(text.length(), i));
    }

    /**
     * Replaces the selection with c. A backspace deletes the selection, or else the character
     * before the cursor.
     */
    public void typeChar(char c) {
        int start = Math.min(cursorPos, anchorPos);
        int end = Math.max(cursorPos, anchorPos);
        String typed = String.valueOf(c);
        if (c == '\b') {
            typed = "";
            if (start == end) {
                start = Math.max(0, start - 1);
            }
        }
        text = text.substring(0, start) + typed + text.substring(end);
        setCursorPos(start + typed.length(), false);
        fitText();
    }

    private void fitText() {
        if (autoSize) {
            double[] b = getBounds();
            double x2 = b[0] + Math.max(text.length(), 1) * CHAR_WIDTH;
            double y2 = b[1] + LINE_HEIGHT;
            setPoints(new MPoint[]{
                    new MPoint(b[0], y2, 0), new MPoint(x2, y2, 0),
                    new MPoint(x2, b[1], 0), new MPoint(b[0], b[1], 0)
            });
        }
    }
}
