/*
 * Tests the padding dialog. The spinners show the config padding passed to the constructor until
 * Override Config Values is checked. Toggling the box switches between the config values and the
 * user's own values without losing either. Ok stores the choices, which come back in the next
 * dialog, and Esc on Cancel closes without Ok. Each test starts and ends with every window
 * disposed and removeUserPreferences called.
 */
package com.pelnotra.MoRe;

import static com.pelnotra.MoRe.SwingDriver.*;
import static org.junit.Assert.*;

import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JSpinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MatchBlockSizeToIconTextTest {

    @Before
    @After
    public void clearStoredChoices() throws Exception {
        disposeAllWindows();
        MatchBlockSizeToIconText.removeUserPreferences();
    }

    private static MatchBlockSizeToIconText showDialog() {
        MatchBlockSizeToIconText dialog = new MatchBlockSizeToIconText(6, 2);
        show(dialog);
        return dialog;
    }

    @Test
    public void overrideBringsBackTheUsersOwnPaddingAndEnterOnOkClosesWithOk() {
        MatchBlockSizeToIconText dialog = showDialog();
        // The spinners are found by component name, not by label.
        JSpinner width = find(dialog, JSpinner.class, "paddingWidth");
        JSpinner height = find(dialog, JSpinner.class, "paddingHeight");
        assertEquals(6, dialog.getPaddingWidth());
        assertEquals(2, dialog.getPaddingHeight());
        assertFalse(width.isEnabled());

        click(dialog, "Override Config Values");
        assertTrue(width.isEnabled());
        onEdt(() -> {
            width.setValue(10);
            height.setValue(4);
        });
        // Unchecking shows 6 and 2 again but keeps 10 and 4, which come back when the box is
        // checked again.
        click(dialog, "Override Config Values");
        assertEquals("unchecked, the config values show again", 6, dialog.getPaddingWidth());
        assertFalse(height.isEnabled());
        click(dialog, "Override Config Values");
        assertEquals(10, dialog.getPaddingWidth());
        assertEquals(4, dialog.getPaddingHeight());

        click(dialog, "Change Width Only");
        // Enter is dispatched straight to the Ok button rather than clicking it, and closedWithOk
        // must still turn true.
        press(find(dialog, JButton.class, "Ok"), KeyEvent.VK_ENTER);
        assertFalse(dialog.isDisplayable());
        assertTrue(dialog.closedWithOk());
        assertTrue(dialog.changeWidthOnlyIsChecked());
        assertFalse(dialog.sameSizeForBlocksOfSameTypeIsChecked());
    }

    @Test
    public void storedChoicesComeBackAndEscClosesWithoutOk() {
        MatchBlockSizeToIconText first = showDialog();
        click(first, "Override Config Values");
        // Only the width is changed, so the stored height is still the config 2 that the next
        // dialog shows.
        onEdt(() -> find(first, JSpinner.class, "paddingWidth").setValue(9));
        click(first, "Same Size for Blocks of Same Type");
        click(first, "Ok");

        MatchBlockSizeToIconText next = showDialog();
        assertTrue(find(next, JCheckBox.class, "Override Config Values").isSelected());
        assertEquals(9, next.getPaddingWidth());
        assertEquals(2, next.getPaddingHeight());
        assertTrue(next.sameSizeForBlocksOfSameTypeIsChecked());
        // Esc goes to the Cancel button, and closedWithOk stays false.
        press(find(next, JButton.class, "Cancel"), KeyEvent.VK_ESCAPE);

        assertFalse(next.isDisplayable());
        assertFalse(next.closedWithOk());
    }
}
