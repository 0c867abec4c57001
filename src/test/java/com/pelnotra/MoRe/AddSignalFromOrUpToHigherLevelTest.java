/*
 * Tests the dialog that picks a higher-level system from a chain of paths along with a line-naming
 * mode. Ok stays disabled and Enter does nothing until a system is selected. The selected row and
 * mode are stored even when the dialog is closed with Esc, and they come back in the next dialog.
 * clearStoredChoices runs before and after each test, disposing all windows and clearing the
 * class's preference node so no stored row leaks between tests.
 */
package com.pelnotra.MoRe;

import static com.pelnotra.MoRe.SwingDriver.*;
import static org.junit.Assert.*;

import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JRadioButton;
import javax.swing.JTree;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class AddSignalFromOrUpToHigherLevelTest {

    @Before
    @After
    public void clearStoredChoices() throws Exception {
        disposeAllWindows();
        clearPreferences(AddSignalFromOrUpToHigherLevel.class);
    }

    private static AddSignalFromOrUpToHigherLevel showDialog() {
        // Each path has its user data at the same index. Row i of the fully expanded tree is path
        // i, so row 2 is demo/Subsystem/Inner with 3.0.
        AddSignalFromOrUpToHigherLevel dialog = new AddSignalFromOrUpToHigherLevel(true,
            new String[] { "demo", "demo/Subsystem", "demo/Subsystem/Inner" },
            new Object[] { 1.0, 2.0, 3.0 }, "signal");
        show(dialog);
        return dialog;
    }

    @Test
    public void okSavesNameSystemUserDataAndLineNamingOnceASystemIsSelected() {
        AddSignalFromOrUpToHigherLevel dialog = showDialog();
        JTree tree = find(dialog, JTree.class, null);
        assertEquals("the whole chain is expanded", 3, tree.getRowCount());
        assertFalse(find(dialog, JButton.class, "Ok").isEnabled());
        // Enter is pressed before any row is selected, and the dialog must still be displayable
        // afterwards.
        press(dialog.nameField, KeyEvent.VK_ENTER);
        assertTrue("Enter does nothing before a system is selected", dialog.isDisplayable());

        onEdt(() -> tree.setSelectionRow(2));
        click(dialog, "All Lines");
        type(dialog.nameField, "speed");
        click(dialog, "Ok");

        assertFalse(dialog.isDisplayable());
        assertEquals("speed", dialog.nameOfCreatedPortsAndStartLine);
        assertEquals("demo/Subsystem/Inner", dialog.fullPathOfSelectedHigherSystem);
        assertEquals(3.0, dialog.userDataOfSelectedHigherSystem);
        assertEquals(AddSignalFromOrUpToHigherLevel.SetLineNames.ALL, dialog.setLineNames);
    }

    @Test
    public void rowAndModeStoredOnEscAreRestoredInTheNextDialog() {
        AddSignalFromOrUpToHigherLevel first = showDialog();
        onEdt(() -> find(first, JTree.class, null).setSelectionRow(1));
        click(first, "Start Line");
        // Esc leaves the result fields null but still stores row 1 and the Start Line mode.
        press(first.nameField, KeyEvent.VK_ESCAPE);
        assertFalse(first.isDisplayable());
        assertNull(first.fullPathOfSelectedHigherSystem);

        AddSignalFromOrUpToHigherLevel next = showDialog();
        // getSelectionRows()[0] throws if no row was restored, so this also checks that a
        // selection exists.
        assertEquals(1, find(next, JTree.class, null).getSelectionRows()[0]);
        assertTrue(find(next, JRadioButton.class, "Start Line").isSelected());
        // Enter accepts without touching the tree, so the restored row counts as a real selection.
        press(next.nameField, KeyEvent.VK_ENTER);

        assertFalse(next.isDisplayable());
        assertEquals("demo/Subsystem", next.fullPathOfSelectedHigherSystem);
        assertEquals(AddSignalFromOrUpToHigherLevel.SetLineNames.START, next.setLineNames);
    }
}
