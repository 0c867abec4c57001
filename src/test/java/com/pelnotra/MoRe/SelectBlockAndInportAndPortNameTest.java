/*
 * Tests the dialog that picks a block by a typed path, one of its inports and a port name. The
 * model holds a three-inport subsystem with a line on inport 1 and a one-inport Gain with a line
 * on its inport. The free-inport list, the port controls and Ok follow the typed path. Ok, or
 * Enter in the port name field, saves the choice, while Esc saves nothing and Enter does nothing
 * while Ok is disabled. Each test gets a freshly cleared model and a new dialog, and all windows
 * are disposed afterwards.
 */
package com.pelnotra.MoRe;

import static com.pelnotra.MoRe.SwingDriver.*;
import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.mathworks.jmi.Matlab;

public class SelectBlockAndInportAndPortNameTest {

    private SelectBlockAndInportAndPortName dialog;
    private JTextField blockPathField;
    private JTextField portNameField;

    @Before
    public void showDialogOnModel() throws Exception {
        Matlab.clear();
        Matlab.addBlock("demo/Subsystem", "SubSystem", 3);
        Matlab.addLine("demo/Subsystem", 1);
        Matlab.addBlock("demo/Gain", "Gain", 1);
        Matlab.addLine("demo/Gain", 1);
        dialog = new SelectBlockAndInportAndPortName("in");
        show(dialog);
        // findAll walks the components depth first in tree order, so the block path field is found
        // first and the port name field second.
        List<JTextField> fields = findAll(dialog, JTextField.class, null);
        blockPathField = fields.get(0);
        portNameField = fields.get(1);
    }

    @After
    public void tearDown() {
        disposeAllWindows();
    }

    @Test
    public void okSavesTheBlockTheChosenFreeInportAndThePortName() {
        type(blockPathField, "demo/Subsystem");

        JComboBox<?> freePorts = find(dialog, JComboBox.class, null);
        // Inport 1 has a line, so only inports 2 and 3 are listed. The items are compared as boxed
        // Integers.
        assertEquals(Arrays.asList(2, 3), Arrays.asList(freePorts.getItemAt(0), freePorts.getItemAt(1)));
        assertEquals(2, freePorts.getItemCount());
        // Free is chosen by default once the block has free inports.
        assertTrue(find(dialog, JRadioButton.class, "Free").isSelected());
        assertTrue(find(dialog, JRadioButton.class, "Create new").isEnabled());
        assertTrue(portNameField.isEnabled());
        assertTrue(find(dialog, JButton.class, "Ok").isEnabled());

        // Index 1 holds inport 3, which Ok saves as selectedNumberOfFreePort.
        onEdt(() -> freePorts.setSelectedIndex(1));
        type(portNameField, "speed");
        click(dialog, "Ok");

        assertFalse(dialog.isDisplayable());
        assertEquals("demo/Subsystem", dialog.fullPathOfSelectedBlock);
        assertTrue(dialog.freePortSelected);
        assertEquals(3, dialog.selectedNumberOfFreePort);
        assertEquals("speed", dialog.selectedPortName);
    }

    @Test
    public void portControlsAndOkAreDisabledWithoutABlockOrAUsablePort() {
        // A valid path is typed first, so the disabled state afterwards comes from the unknown
        // path and not from the dialog's initial state.
        type(blockPathField, "demo/Subsystem");
        type(blockPathField, "demo/NoSuchBlock");
        assertFalse(find(dialog, JRadioButton.class, "Free").isEnabled());
        assertFalse(find(dialog, JButton.class, "Ok").isEnabled());

        type(blockPathField, "demo/Subsystem");
        // The Gain has no free inport, so the list, the port name field and Ok are all disabled.
        type(blockPathField, "demo/Gain");
        assertFalse("no free inport and no subsystem", find(dialog, JComboBox.class, null).isEnabled());
        assertFalse(portNameField.isEnabled());
        assertFalse(find(dialog, JButton.class, "Ok").isEnabled());
    }

    @Test
    public void enterInThePortNameFieldConfirmsAValidBlock() {
        type(blockPathField, "demo/Subsystem");
        type(portNameField, "speed");
        press(portNameField, KeyEvent.VK_ENTER);

        assertFalse(dialog.isDisplayable());
        assertEquals("demo/Subsystem", dialog.fullPathOfSelectedBlock);
        // No inport was chosen, so the first free one, 2, is saved.
        assertEquals(2, dialog.selectedNumberOfFreePort);
        assertEquals("speed", dialog.selectedPortName);
    }

    @Test
    public void enterWhileOkIsDisabledDoesNothingAndEscapeClosesWithoutSaving() {
        type(blockPathField, "demo/Gain");
        // Enter goes to the dialog itself while Ok is disabled for demo/Gain.
        press(dialog, KeyEvent.VK_ENTER);
        assertTrue(dialog.isDisplayable());

        type(blockPathField, "demo/Subsystem");
        // The block is valid here, yet Esc from the port name field still leaves
        // fullPathOfSelectedBlock null.
        press(portNameField, KeyEvent.VK_ESCAPE);
        assertFalse(dialog.isDisplayable());
        assertNull(dialog.fullPathOfSelectedBlock);
    }

    @Test
    public void getSelectedBlockFillsInTheCurrentBlock() {
        // Only the current block is set, not the selection, and that current block is what the
        // button fills in.
        Matlab.setCurrentBlock("demo/Gain");
        click(dialog, "Get Selected Block");
        assertEquals("demo/Gain", blockPathField.getText());
    }
}
