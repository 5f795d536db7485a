/*
 * Tests feed pixel events into one editor per test and check the document's object list, the
 * focused text box, the Sgroups, or painted pixels. Mouse events go through dispatchEvent, while
 * key events call the key listener directly. Serialization helpers round-trip a tool to check what
 * it keeps.
 */
package beldetia.marvin.sketch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import beldetia.marvin.sketch.modules.EllipseSM;
import beldetia.marvin.sketch.modules.RectangleSM;
import beldetia.marvin.sketch.modules.RoundedRectangleSM;
import beldetia.marvin.sketch.modules.TextBoxSM;
import beldetia.struc.MObject;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.graphics.MBracket;
import beldetia.struc.graphics.MEllipse;
import beldetia.struc.graphics.MRectangle;
import beldetia.struc.graphics.MRoundedRectangle;
import beldetia.struc.graphics.MTextBox;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JToolBar;
import org.junit.Test;

/**
 * Drives the editor with the events its window delivers. A model unit is 25 pixels and the model
 * origin is at pixel (20, 20), so pixel 70 is model 2, 120 is 4, 170 is 6.
 */
public class MolEditorTest {

    /**
     * ARGB values as BufferedImage.getRGB returns them for opaque black and white.
     */
    private static final int BLACK = 0xFF000000;
    private static final int WHITE = 0xFFFFFFFF;
    private static final int SHIFT = InputEvent.SHIFT_DOWN_MASK;
    private final MolEditor editor = new MolEditor();
    /**
     * The document's live list, so each assertion sees the objects as they are at that moment.
     */
    private final List<MObject> objects = editor.getDocument().getObjects();

    private void mouse(int id, int x, int y, int mods, int clicks) {
        // Every event is a left-button event. The click count is what tells a double click, and it
        // is zero on drags.
        editor.dispatchEvent(new MouseEvent(editor, id, 0, mods, x, y, clicks, false, MouseEvent.BUTTON1));
    }

    private void click(int x, int y) {
        mouse(MouseEvent.MOUSE_PRESSED, x, y, 0, 1);
        mouse(MouseEvent.MOUSE_RELEASED, x, y, 0, 1);
    }

    private void drag(int x1, int y1, int x2, int y2, int mods) {
        mouse(MouseEvent.MOUSE_PRESSED, x1, y1, mods, 1);
        // The drag carries BUTTON1_DOWN_MASK on top of the caller's modifiers, because a drag
        // event is only sent while a button is held.
        mouse(MouseEvent.MOUSE_DRAGGED, x2, y2, mods | InputEvent.BUTTON1_DOWN_MASK, 0);
        mouse(MouseEvent.MOUSE_RELEASED, x2, y2, mods, 1);
    }

    /**
     * A key event goes to the key listener, as the window would hand it to the focused editor.
     */
    private void key(int id, int mods, int code, char c) {
        KeyEvent e = new KeyEvent(editor, id, 0, mods, code, c);
        if (id == KeyEvent.KEY_PRESSED) {
            // Index 0 is the Input listener that the editor's constructor registers, which is its
            // only key listener.
            editor.getKeyListeners()[0].keyPressed(e);
        } else if (id == KeyEvent.KEY_RELEASED) {
            editor.getKeyListeners()[0].keyReleased(e);
        } else {
            editor.getKeyListeners()[0].keyTyped(e);
        }
    }

    private void type(String s) {
        for (char c : s.toCharArray()) {
            // Each character becomes a KEY_TYPED event; a backspace is let through the editor's
            // ISO control filter.
            key(KeyEvent.KEY_TYPED, 0, KeyEvent.VK_UNDEFINED, c);
        }
    }

    private void undo() {
        // keyPressed undoes only when Control is held and the key code is VK_Z; the typed
        // character plays no part.
        key(KeyEvent.KEY_PRESSED, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_Z, KeyEvent.CHAR_UNDEFINED);
    }

    private BufferedImage paint() {
        BufferedImage img = new BufferedImage(300, 250, BufferedImage.TYPE_INT_ARGB);
        // paintComponent fills only getWidth by getHeight with white, so without setSize the white
        // checks would see transparent pixels.
        editor.setSize(300, 250);
        editor.paint(img.createGraphics());
        return img;
    }

    private static void assertBounds(double[] expected, MObject obj) {
        // The expected values are min x, min y, max x and max y in model units.
        assertArrayEquals(expected, ((MRectangle) obj).getBounds(), 1e-9);
    }

    @Test
    public void eachToolButtonInstallsItsTool() {
        JToolBar bar = SketchFrame.createToolBar(editor);
        List<Class<?>> drawn = Arrays.asList(MRectangle.class, MEllipse.class, MRoundedRectangle.class, MTextBox.class);
        for (int i = 0; i < drawn.size(); i++) {
            ((AbstractButton) bar.getComponent(i)).doClick();
            // Each shape starts 50 pixels, or 2 model units, lower than the last, so no press
            // lands on a shape that is already drawn.
            drag(70, 70 + 50 * i, 170, 100 + 50 * i, 0);
            assertSame(drawn.get(i), objects.get(i).getClass());
        }
    }

    @Test
    public void clicksAndDragsAddRectanglesThatCtrlZUndoes() {
        editor.setSketchMode(new RectangleSM());
        click(70, 70);
        click(170, 120);
        assertBounds(new double[]{2, 2, 6, 4}, objects.get(0));
        drag(220, 70, 270, 170, 0);
        assertBounds(new double[]{8, 2, 10, 6}, objects.get(1));
        // The constructor historized the empty document, so two undos go back to no objects, and a
        // third would change nothing.
        undo();
        assertEquals(1, objects.size());
        undo();
        assertEquals(0, objects.size());
    }

    @Test
    public void doubleClickDropsThePendingCorner() {
        editor.setSketchMode(new RectangleSM());
        click(70, 70);
        // A second press at the same point with click count 2 drops the corner set by the first
        // click. The later click then only sets a new corner.
        mouse(MouseEvent.MOUSE_PRESSED, 70, 70, 0, 2);
        mouse(MouseEvent.MOUSE_RELEASED, 70, 70, 0, 2);
        click(170, 120);
        assertEquals(0, objects.size());
    }

    @Test
    public void dragUnderOneUnitAddsNothingAndLeavesTheCornerPending() {
        editor.setSketchMode(new RectangleSM());
        // Ten pixels in each axis is 0.4 model units, under the one unit that a drag needs to
        // become a shape.
        drag(70, 70, 80, 80, 0);
        assertEquals(0, objects.size());
        click(170, 120);
        assertBounds(new double[]{2, 2, 6, 4}, objects.get(0));
    }

    @Test
    public void outlineFollowsThePointer() {
        editor.setSketchMode(new RectangleSM());
        click(70, 70);
        mouse(MouseEvent.MOUSE_MOVED, 170, 120, 0, 0);
        BufferedImage img = paint();
        // Pixel (120, 70) lies on the outline's top edge and (170, 95) on its right edge, while
        // (120, 95) is inside and stays white.
        assertEquals(BLACK, img.getRGB(120, 70));
        assertEquals(BLACK, img.getRGB(170, 95));
        assertEquals(WHITE, img.getRGB(120, 95));
    }

    @Test
    public void shiftSquaresTheShapeUntilReleased() {
        RectangleSM[] tools = {new RectangleSM(), new EllipseSM(), new RoundedRectangleSM()};
        for (int i = 0; i < tools.length; i++) {
            editor.setSketchMode(tools[i]);
            // The Shift press changes the editor's modifiers, which reaches the tool through
            // modkeyChange before the drag starts.
            key(KeyEvent.KEY_PRESSED, SHIFT, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED);
            // From model (2, 2) to (10, 4), squaring keeps the smaller extent of 2, which gives
            // {2, 2, 4, 4}.
            drag(70, 70, 270, 120, SHIFT);
            // Each tool adds two shapes, so tool i's shapes sit at 2i and 2i + 1.
            assertBounds(new double[]{2, 2, 4, 4}, objects.get(2 * i));
            key(KeyEvent.KEY_RELEASED, 0, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED);
            drag(70, 170, 270, 220, 0);
            assertBounds(new double[]{2, 6, 10, 8}, objects.get(2 * i + 1));
        }
    }

    @Test
    public void endPointSnapsToACorner() {
        editor.setSketchMode(new RectangleSM());
        click(70, 70);
        click(170, 120);
        click(270, 220);
        // (172, 118) is about 2.8 pixels from the first rectangle's corner at pixel (170, 120),
        // within CORNER_DISTANCE of 5, so the second rectangle ends exactly on it.
        click(172, 118);
        MRectangle first = (MRectangle) objects.get(0);
        MRectangle second = (MRectangle) objects.get(1);
        // MPoint equality compares locations, so this checks a shared position and not a shared
        // instance.
        assertEquals(first.getPoints()[1], second.getPoints()[3]);
        key(KeyEvent.KEY_PRESSED, SHIFT, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED);
        // The squared drag ends on that same corner; the first two shapes are then checked again.
        drag(70, 270, 172, 118, SHIFT);
        // Squaring must not move the corner that the end point snapped to.
        assertEquals(first.getPoints()[1], second.getPoints()[3]);
    }

    @Test
    public void ellipseToolDrawsAnEllipse() {
        editor.setSketchMode(new EllipseSM());
        drag(70, 70, 170, 170, 0);
        assertTrue(objects.get(0) instanceof MEllipse);
        BufferedImage img = paint();
        // (120, 70) is the top of the ellipse for the box from 70 to 170, and the box's corner
        // (70, 70) lies outside the curve.
        assertEquals(BLACK, img.getRGB(120, 70));
        assertEquals(WHITE, img.getRGB(70, 70));
    }

    @Test
    public void roundedRectangleTakesTheRadiiOfThePreview() {
        editor.setSketchMode(new RoundedRectangleSM());
        click(70, 70);
        mouse(MouseEvent.MOUSE_MOVED, 270, 170, 0, 0);
        // The preview is painted before the second click; the name of the test ties the radii to
        // that preview.
        paint();
        click(270, 170);
        MRoundedRectangle r = (MRoundedRectangle) objects.get(0);
        assertEquals(1.0, r.getCornerRadiusX(), 1e-9);
        assertEquals(0.5, r.getCornerRadiusY(), 1e-9);
        BufferedImage img = paint();
        assertEquals(BLACK, img.getRGB(170, 70));
        // The arcs are 2 × 25 × radius pixels across, 50 by 25 here, so the corner pixel (70, 70)
        // falls outside the rounded outline.
        assertEquals(WHITE, img.getRGB(70, 70));
    }

    @Test
    public void textBoxTakesTypingCursorAndSelection() {
        editor.setSketchMode(new TextBoxSM());
        click(70, 70);
        MTextBox box = (MTextBox) objects.get(0);
        assertSame(box, editor.getFocusedMTextBox());
        // The trailing backspace deletes the character before the collapsed cursor, which turns
        // "abcd" into "abc".
        type("abcd\b");
        assertEquals("abc", box.getText());
        // Model x (80 − 20) / 25 = 2.4 is one CHAR_WIDTH of 0.4 past the box's left edge at 2, so
        // the cursor goes to index 1.
        click(80, 75);
        type("X");
        assertEquals("aXbc", box.getText());
        mouse(MouseEvent.MOUSE_PRESSED, 70, 75, 0, 1);
        // x = 90 maps to model 2.8, which is index 2, so the selection spans indices 0 to 2, the
        // characters "aX".
        mouse(MouseEvent.MOUSE_DRAGGED, 90, 75, InputEvent.BUTTON1_DOWN_MASK, 0);
        mouse(MouseEvent.MOUSE_RELEASED, 90, 75, 0, 1);
        // The highlight covers pixels 70 to 90 across and 70 to 90 down, with cw = lh / 2 = 10 and
        // lh = 20. (72, 88) lies inside it, below the text's baseline at 85.
        assertEquals(0xFFB4D5FF, paint().getRGB(72, 88));
        type("Y");
        // Typing replaces the selected "aX" with "Y".
        assertEquals("Ybc", box.getText());
        drag(70, 170, 170, 220, 0);
        assertBounds(new double[]{2, 6, 6, 8}, objects.get(1));
        assertSame(objects.get(1), editor.getFocusedMTextBox());
    }

    @Test
    public void clickOutsideStartsABoxAndClickOnAnotherFocusesIt() {
        editor.setSketchMode(new TextBoxSM());
        click(70, 70);
        click(170, 70);
        assertSame(objects.get(1), editor.getFocusedMTextBox());
        // A click inside the first box only moves the focus. It adds no object and records no
        // history, so the undo removes the second box.
        click(72, 75);
        assertEquals(2, objects.size());
        assertSame(objects.get(0), editor.getFocusedMTextBox());
        undo();
        assertEquals(1, objects.size());
    }

    @Test
    public void bracketGathersTheAtomsInsideItIntoItsSgroupOnce() {
        Molecule mol = editor.getMol();
        MolAtom inside = new MolAtom(3, 3, 0);
        MolAtom outside = new MolAtom(9, 3, 0);
        MolAtom member = new MolAtom(4, 3, 0);
        mol.add(inside);
        mol.add(outside);
        mol.add(member);
        Sgroup other = new Sgroup();
        mol.addSgroup(other);
        Sgroup sg = new Sgroup();
        sg.add(member);
        MBracket bracket = new MBracket();
        sg.addBracket(bracket);
        mol.addSgroup(sg);
        RectangleSM tool = new RectangleSM();
        tool.initMObject(bracket);
        editor.setSketchMode(tool);
        drag(70, 70, 170, 120, 0);
        assertTrue(objects.get(0) instanceof MBracket);
        // The drag covers model (2, 2) to (6, 4), which takes in the atom at (3, 3) but not the
        // one at (9, 3). The member already in the group is not added a second time, so the count
        // is two.
        assertEquals(2, sg.getAtomCount());
        assertTrue(sg.indexOf(inside) >= 0);
        assertEquals(-1, sg.indexOf(outside));
        // The other Sgroup does not hold the bracket, so it gains no atoms.
        assertEquals(0, other.getAtomCount());
        MolAtom late = new MolAtom(3, 7, 0);
        mol.add(late);
        click(70, 170);
        // A second bracket, drawn by two clicks over (2, 6) to (6, 8), adds the later atom at (3,
        // 7) to the same Sgroup.
        click(170, 220);
        assertTrue(sg.indexOf(late) >= 0);
    }

    private static byte[] write(Object obj) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream oos = new ObjectOutputStream(bytes)) {
            oos.writeObject(obj);
        }
        return bytes.toByteArray();
    }

    private static Object read(byte[] bytes) throws IOException, ClassNotFoundException {
        return new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject();
    }

    @Test
    public void toolReadBackKeepsTemplatePendingCornerAndClickPoint() throws Exception {
        RectangleSM[] tools = {new RectangleSM(), new EllipseSM(), new RoundedRectangleSM(), new TextBoxSM()};
        for (int i = 0; i < tools.length; i++) {
            editor.setSketchMode(tools[i]);
            mouse(MouseEvent.MOUSE_PRESSED, 70, 70, 0, 1);
            // write runs before setSketchMode resets the old tool, so the copy carries the pending
            // press. setSketchMode also fills in the editor field, which is transient.
            editor.setSketchMode((MObjectSM) read(write(tools[i])));
            // The release away from the click point read back ends a drag.
            mouse(MouseEvent.MOUSE_RELEASED, 170, 120, 0, 1);
            assertSame(tools[i].getMObject().getClass(), objects.get(i).getClass());
            // The press at (2, 2), kept through the round trip, and the release at (6, 4) on the
            // copy give this box.
            assertBounds(new double[]{2, 2, 6, 4}, objects.get(i));
        }
    }

    @Test
    public void streamOfAFutureVersionIsRefused() throws Exception {
        byte[] bytes = write(new RectangleSM());
        // The block of RectangleSM's state: version byte 0, then an empty mask.
        byte[] block = {0x77, 5, 0, 0, 0, 0, 0};
        int at = 0;
        // The scan stops at the first offset where the block appears; if it never appears,
        // copyOfRange throws once the offset passes the array's end.
        while (!Arrays.equals(block, Arrays.copyOfRange(bytes, at, at + block.length))) {
            at++;
        }
        // Byte 2 of the block is changed to 1.
        bytes[at + 2] = 1;
        IOException e = assertThrows(IOException.class, () -> read(bytes));
        // callSketchState rethrows an IOException from readSketchState as is, so the tool's own
        // message reaches the test unwrapped.
        assertEquals("Cannot deserialize sketcher object with future version (1)", e.getMessage());
    }
}
