/*
 * Opens the sketch window on the Swing event thread and builds a tool bar above the editor. Each
 * button installs a new copy of one drawing tool into that one shared editor.
 */
package beldetia.marvin.sketch;

import beldetia.marvin.sketch.modules.EllipseSM;
import beldetia.marvin.sketch.modules.RectangleSM;
import beldetia.marvin.sketch.modules.RoundedRectangleSM;
import beldetia.marvin.sketch.modules.TextBoxSM;

import java.awt.BorderLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * The main window: the editor under a tool bar of the drawing tools.
 */
public class SketchFrame {

    public static void main(String[] args) {
        // Building the frame inside invokeLater keeps every Swing call on the event dispatch
        // thread.
        SwingUtilities.invokeLater(() -> {
            JFrame frame = new JFrame("Sketch");
            MolEditor editor = new MolEditor();
            frame.add(createToolBar(editor), BorderLayout.NORTH);
            frame.add(editor);
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.pack();
            frame.setVisible(true);
        });
    }

    /**
     * A button a tool; each installs a copy of its tool in the editor.
     */
    static JToolBar createToolBar(MolEditor editor) {
        JToolBar bar = new JToolBar();
        String[] names = {"Rectangle", "Ellipse", "Rounded rectangle", "Text box"};
        // The names and tools pair up by index, so both arrays must keep the same order and
        // length.
        RectangleSM[] tools = {new RectangleSM(), new EllipseSM(), new RoundedRectangleSM(), new TextBoxSM()};
        for (int i = 0; i < tools.length; i++) {
            RectangleSM tool = tools[i];
            JButton button = new JButton(names[i]);
            // An unfocusable button leaves keyboard focus with the editor, so typing and Ctrl+Z
            // still reach it after a tool is picked.
            button.setFocusable(false);
            // Each click installs a fresh clone, so the tool held by the button is never the
            // installed mode itself.
            button.addActionListener(e -> editor.setSketchMode((MObjectSM) tool.clone()));
            bar.add(button);
        }
        return bar;
    }
}
