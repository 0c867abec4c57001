/*
 * Tests the tree selector over a fixed tree: myModel holds Subsystem1, which holds Gain, and it
 * also holds Subsystem2, which is marked invalid. Typing in the filter field narrows the tree and
 * preselects a single remaining leaf. Ok, or Enter on the tree, returns the selected node's full
 * path and user data. Invalid nodes are grayed out and never accepted, and Cancel and Esc leave
 * both results null. A double-click on a row below the root calls the configured MATLAB function
 * with that row's path. Windows are disposed after each test.
 */
package com.pelnotra.MoRe;

import static com.pelnotra.MoRe.SwingDriver.*;
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.After;
import org.junit.Test;

import com.mathworks.jmi.Matlab;

public class SelectItemWithPathFromTreeTest {

    /**
     * Each node holds its full path and user data. The two-argument makeTreeNode gives nodes that
     * can be accepted, and a false third argument makes Subsystem2 invalid.
     */
    private final DefaultMutableTreeNode root = SelectItemWithPathFromTree.makeTreeNode("myModel", "root data");
    private final DefaultMutableTreeNode subsystem1 = SelectItemWithPathFromTree.makeTreeNode("myModel/Subsystem1", "subsystem data");
    private final DefaultMutableTreeNode gain = SelectItemWithPathFromTree.makeTreeNode("myModel/Subsystem1/Gain", "gain data");
    private final DefaultMutableTreeNode subsystem2 = SelectItemWithPathFromTree.makeTreeNode("myModel/Subsystem2", null, false);

    {
        // JUnit 4 creates a new instance for each test, so every test links a fresh tree here.
        root.add(subsystem1);
        subsystem1.add(gain);
        root.add(subsystem2);
    }

    @After
    public void tearDown() {
        disposeAllWindows();
    }

    private static String rowName(JTree tree, int row) {
        // The node's string is the label shown in the row, relative to its parent.
        return tree.getPathForRow(row).getLastPathComponent().toString();
    }

    @Test
    public void filterLeavingOneLeafPreselectsItAndOkGivesItsFullPathAndUserData() {
        SelectItemWithPathFromTree frame = new SelectItemWithPathFromTree(root);
        frame.setInfoMessage("Blocks above the branch point are grayed out.");
        show(frame);
        JTree tree = find(frame, JTree.class, null);
        assertTrue(frame.infoMessageIsShown());
        assertEquals("Subsystem1", rowName(tree, 1));
        // Nothing is selected when the frame opens, so Ok starts disabled.
        assertFalse(frame.okButtonIsEnabled());

        // Upper case still matches Gain, so the filter ignores case.
        type(find(frame, JTextField.class, null), "GAIN");

        assertEquals("the leaf hangs on the root, named relative to it", "Subsystem1/Gain", rowName(tree, 1));
        assertTrue(frame.okButtonIsEnabled());
        click(frame, "Ok");
        assertFalse(frame.isDisplayable());
        assertEquals("myModel/Subsystem1/Gain", frame.getFullPathOfSelectedItem());
        assertEquals("gain data", frame.getUserDataOfSelectedItem());
    }

    @Test
    public void invalidItemIsGrayedOutAndNeitherOkNorEnterAcceptsIt() {
        SelectItemWithPathFromTree frame = new SelectItemWithPathFromTree(root);
        show(frame);
        JTree tree = find(frame, JTree.class, null);
        // selectNode changes the tree selection, so it runs on the event dispatch thread.
        onEdt(() -> frame.selectNode(subsystem2));

        // The renderer is called with selected set to false, so the gray foreground comes from the
        // node's validity and not from a selection highlight.
        assertEquals(Color.GRAY, tree.getCellRenderer().getTreeCellRendererComponent(
            tree, tree.getLastSelectedPathComponent(), false, false, true, 2, false).getForeground());
        assertFalse(frame.okButtonIsEnabled());
        press(tree, KeyEvent.VK_ENTER);
        assertTrue(frame.isDisplayable());
        // A rejected Enter leaves the result null and the frame open.
        assertNull(frame.getFullPathOfSelectedItem());
    }

    @Test
    public void cancelAndEscLeaveTheResultsNull() {
        SelectItemWithPathFromTree cancelled = new SelectItemWithPathFromTree(root);
        show(cancelled);
        onEdt(() -> cancelled.selectNode(subsystem1));
        click(cancelled, "Cancel");

        SelectItemWithPathFromTree escaped = new SelectItemWithPathFromTree(root);
        show(escaped);
        onEdt(() -> escaped.selectNode(subsystem1));
        // Esc is sent to the filter field, not to the tree.
        press(find(escaped, JTextField.class, null), KeyEvent.VK_ESCAPE);

        for (SelectItemWithPathFromTree frame : new SelectItemWithPathFromTree[] { cancelled, escaped }) {
            assertFalse(frame.isDisplayable());
            assertNull(frame.getFullPathOfSelectedItem());
            assertNull(frame.getUserDataOfSelectedItem());
        }
    }

    @Test
    public void doubleClickOnARowBelowTheRootOpensItsFullPathInMatlab() {
        // The apostrophe checks that the path reaches MATLAB whole: getLastOpenedSystem must
        // return exactly this string.
        DefaultMutableTreeNode quoted = SelectItemWithPathFromTree.makeTreeNode("myModel/Bob's Subsystem", null);
        onEdt(() -> root.add(quoted));
        Matlab.clear();
        SelectItemWithPathFromTree frame = new SelectItemWithPathFromTree(root);
        frame.setMatlabFunctionForDoubleClick("open_system");
        show(frame);
        JTree tree = find(frame, JTree.class, null);

        doubleClick(tree, 3);
        assertEquals("myModel/Bob's Subsystem", Matlab.getLastOpenedSystem());
        Matlab.clear();
        doubleClick(tree, 0);
        // Matlab.clear resets the last opened system, so null here shows that the root row called
        // nothing.
        assertNull("the root row opens nothing", Matlab.getLastOpenedSystem());
    }

    private static void doubleClick(JTree tree, int row) {
        // Only a press with click count 2 is dispatched, 2 pixels inside the row's bounds; no
        // release or click event follows.
        onEdt(() -> {
            Rectangle bounds = tree.getRowBounds(row);
            tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
                bounds.x + 2, bounds.y + 2, 2, false, MouseEvent.BUTTON1));
        });
    }

    @Test
    public void withoutButtonsEnterOnTheTreeAcceptsTheSelection() {
        // true builds the frame without buttons, which the null Cancel lookup confirms.
        SelectItemWithPathFromTree frame = new SelectItemWithPathFromTree(root, true);
        show(frame);
        JTree tree = find(frame, JTree.class, null);
        assertNull(find(frame, JButton.class, "Cancel"));

        onEdt(() -> frame.selectNode(subsystem1));
        // Without buttons, Enter on the tree is the only way to accept, and it returns the
        // selected node's full path.
        press(tree, KeyEvent.VK_ENTER);

        assertFalse(frame.isDisplayable());
        assertEquals("myModel/Subsystem1", frame.getFullPathOfSelectedItem());
    }
}
