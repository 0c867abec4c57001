/*
 * Tests the straighten-lines dialog against a model holding a Gain and a Sum block. Apply shows a
 * modal warning titled "No valid block selected" unless exactly one block is selected, and it
 * leaves the dialog open. saveSelection copies the controls into public fields. Closing the window
 * disconnects the dialog's MatlabProxy. clearModel runs before and after each test, disposing
 * windows and rebuilding the model with no block selected.
 */
package com.pelnotra.MoRe;

import static com.pelnotra.MoRe.SwingDriver.*;
import static org.junit.Assert.*;

import java.awt.event.WindowEvent;
import java.lang.reflect.Field;

import javax.swing.JDialog;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.mathworks.jmi.Matlab;

import matlabcontrol.MatlabProxy;

public class StraightenLinesDialogTest {

    @Before
    @After
    public void clearModel() {
        disposeAllWindows();
        Matlab.clear();
        Matlab.addBlock("demo/Gain", "Gain", 1);
        Matlab.addBlock("demo/Sum", "Sum", 2);
    }

    /** A warning would block the click in its modal dialog until the timeout fails the test. */
    @Test(timeout = 10000)
    public void applyWithExactlyOneBlockSelectedShowsNoWarning() throws Exception {
        Matlab.selectBlock("demo/Gain");
        StraightenLinesDialog dialog = new StraightenLinesDialog();
        show(dialog);

        click(dialog, "Apply");

        // Apply with a valid selection leaves the dialog open.
        assertTrue(dialog.isDisplayable());
    }

    @Test
    public void applyWarnsUnlessExactlyOneBlockIsSelected() throws Exception {
        StraightenLinesDialog dialog = new StraightenLinesDialog();
        show(dialog);

        // The click is queued with invokeLater rather than onEdt, since the modal warning would
        // keep invokeAndWait from returning. showingDialog then polls for the warning from the
        // test thread.
        SwingUtilities.invokeLater(dialog.applyButton::doClick);
        JDialog warning = showingDialog("No valid block selected");
        assertNotNull("warning with no block selected", warning);
        // Disposing the warning ends its modal loop, so the queued click finishes before the next
        // one.
        onEdt(warning::dispose);

        Matlab.selectBlock("demo/Gain");
        // With two blocks selected the selection is invalid again.
        Matlab.selectBlock("demo/Sum");
        SwingUtilities.invokeLater(dialog.applyButton::doClick);
        warning = showingDialog("No valid block selected");
        assertNotNull("warning with two blocks selected", warning);
        onEdt(warning::dispose);
    }

    @Test
    public void saveSelectionCopiesTheOptionsAndThePortSpacingOnlyWhileResizing() throws Exception {
        StraightenLinesDialog dialog = new StraightenLinesDialog();
        show(dialog);
        JSpinner portSpacing = find(dialog, JSpinner.class, null);
        // These clicks uncheck Incoming Lines and check Recursive. The asserts below show that
        // Outgoing Lines starts checked and that Stop at Lines to Subsystems and Resize Start
        // Block start unchecked.
        click(dialog, "Incoming Lines");
        click(dialog, "Recursive");
        // The spinner is still disabled at this point, but setValue changes it anyway.
        onEdt(() -> portSpacing.setValue(30));
        onEdt(dialog::saveSelection);

        assertFalse(dialog.straightenIncomingLines);
        assertTrue(dialog.straightenOutgoingLines);
        assertTrue(dialog.straightenRecursive);
        assertFalse(dialog.stopAtLinesToSubsystems);
        assertFalse(dialog.resizeStartBlock);
        assertEquals("not read while Resize Start Block is unchecked", 0, dialog.portSpacingForStartBlock);

        click(dialog, "Resize Start Block");
        assertTrue(portSpacing.isEnabled());
        // Now that Resize Start Block is checked, saveSelection reads the 30 set earlier.
        onEdt(dialog::saveSelection);
        assertTrue(dialog.resizeStartBlock);
        assertEquals(30, dialog.portSpacingForStartBlock);
    }

    @Test
    public void closingTheDialogDisconnectsItsMatlabProxy() throws Exception {
        StraightenLinesDialog dialog = new StraightenLinesDialog();
        show(dialog);
        Field proxyField = StraightenLinesDialog.class.getDeclaredField("matlabControlProxy");
        // setAccessible lets the test read the private proxy field through reflection.
        proxyField.setAccessible(true);
        MatlabProxy proxy = (MatlabProxy) proxyField.get(dialog);
        assertTrue(proxy.isConnected());

        // Dispatching WINDOW_CLOSING runs the window listeners as the close box would, and the
        // dialog must both dispose itself and disconnect the proxy.
        onEdt(() -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));

        assertFalse(dialog.isDisplayable());
        assertFalse(proxy.isConnected());
    }
}
