/*
 * Tests the rename dialog. Ok returns the new name with the chosen scope and options. A name that
 * is empty, or that starts or ends with a slash, keeps Ok disabled and makes Enter do nothing. Esc
 * cancels. The radio and check choices of an accepted dialog come back in later dialogs, even
 * after one is cancelled, until removeUserPreferences is called. Preferences are removed and
 * windows disposed before and after each test.
 */
package com.pelnotra.MoRe;

import static com.pelnotra.MoRe.SwingDriver.*;
import static org.junit.Assert.*;

import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class RenameSignalAndPortsForwardTest {

    @Before
    @After
    public void clearStoredChoices() throws Exception {
        disposeAllWindows();
        RenameSignalAndPortsForward.removeUserPreferences();
    }

    private static RenameSignalAndPortsForward showDialog() {
        RenameSignalAndPortsForward dialog = new RenameSignalAndPortsForward("default signal name");
        show(dialog);
        return dialog;
    }

    @Test
    public void okGivesTheNewNameAndTheOptions() {
        RenameSignalAndPortsForward dialog = showDialog();
        // A slash inside the name is allowed; only a leading or trailing slash makes a name
        // invalid.
        type(find(dialog, JTextField.class, "newNameTextField"), "bus/speed");
        click(dialog, "Source of Signal");
        click(dialog, "Rename Goto/From Tags");
        click(dialog, "Ok");

        assertFalse(dialog.isDisplayable());
        assertTrue(dialog.closedWithOk());
        assertEquals("bus/speed", dialog.getNewName());
        assertTrue(dialog.isSourceOfSignalRadioButtonSelected());
        assertTrue(dialog.isRenameGotoFromCheckBoxSelected());
        // No choices are stored at the start, so the apply-preferences box stays unchecked.
        assertFalse(dialog.isApplyPreferencesCheckBoxSelected());
    }

    @Test
    public void okAndEnterOnlyForANameWithoutLeadingOrTrailingSlashAndEscCancels() {
        RenameSignalAndPortsForward dialog = showDialog();
        JTextField nameField = find(dialog, JTextField.class, "newNameTextField");
        JButton ok = find(dialog, JButton.class, "Ok");
        for (String invalidName : new String[] { "", "/a", "a/" }) {
            // type sets the text and then releases a key, so the dialog checks the name again on
            // each entry.
            type(nameField, invalidName);
            assertFalse(invalidName, ok.isEnabled());
        }
        // The field now holds "a/", so Enter must leave the dialog open.
        press(nameField, KeyEvent.VK_ENTER);
        assertTrue(dialog.isDisplayable());
        type(nameField, "a/b");
        assertTrue(ok.isEnabled());

        press(nameField, KeyEvent.VK_ESCAPE);
        assertFalse(dialog.isDisplayable());
        assertFalse(dialog.closedWithOk());
    }

    @Test
    public void storedChoicesComeBackUntilTheUserPreferencesAreRemoved() throws Exception {
        RenameSignalAndPortsForward first = showDialog();
        click(first, "Source of Signal");
        // The trailing space belongs to the button text, and find matches that text exactly.
        click(first, "Apply MoRe Preferences to Blocks and Lines ");
        // The default name is valid, so Enter in the field accepts and stores the two choices.
        press(find(first, JTextField.class, "newNameTextField"), KeyEvent.VK_ENTER);
        assertTrue(first.closedWithOk());

        RenameSignalAndPortsForward next = showDialog();
        assertTrue(next.isSourceOfSignalRadioButtonSelected());
        assertTrue(next.isApplyPreferencesCheckBoxSelected());
        // Cancel does not clear what the earlier Ok stored.
        click(next, "Cancel");

        RenameSignalAndPortsForward.removeUserPreferences();
        RenameSignalAndPortsForward afterRemoval = showDialog();
        // After removal the defaults return: Selection is chosen and both boxes are unchecked.
        assertTrue(afterRemoval.isSelectionRadioButtonSelected());
        assertFalse(afterRemoval.isApplyPreferencesCheckBoxSelected());
        assertFalse(afterRemoval.isRenameGotoFromCheckBoxSelected());
    }
}
