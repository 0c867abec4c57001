/*
 * Shows a small fixed-size frame that asks for a new signal name, a starting point ("Selection" or
 * "Source of Signal") and two options, and records whether it was closed with Ok. The constructor
 * builds the widgets, fills in the name field, wires the keyboard and window handlers and sets the
 * icon. Ok is enabled only while the name is non-empty and neither starts nor ends with a slash.
 * The checkbox and radio states are saved with java.util.prefs under a node named after this
 * class: they are restored when the window opens and saved when it closes. Callers read
 * closedWithOk and the getters to act on the user's choice.
 */
package com.pelnotra.MoRe;

import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class RenameSignalAndPortsForward extends javax.swing.JFrame {

    /**
     * Fallbacks used by restoreUserPreferences when no value is stored yet, so on first use
     * "Selection" is chosen and both checkboxes are off.
     */
    private static final boolean DEFAULT_RENAME_GOTOFROMS = false;
    private static final boolean DEFAULT_APPLY_PREFERENCES = false;
    private static final boolean DEFAULT_START_FROM_SELECTION = true;
    private static final boolean DEFAULT_START_FROM_SOURCE_OF_SIGNAL = false;

    /**
     * initComponents must run before setUpComponents, because every widget field is still null
     * until initComponents creates it.
     */
    public RenameSignalAndPortsForward(String defaultSignalName) {
        this.defaultSignalName = defaultSignalName;
        initComponents();
        setUpComponents();
        setFrameIcon();
    }

    /**
     * Stays false if the window is closed from the title bar, since only closeFrame(true) sets it
     * to true.
     */
    public boolean closedWithOk() {
        return closedWithOk;
    }

    /**
     * These getters read the widgets directly and take no copy when the window closes.
     */
    public boolean isSelectionRadioButtonSelected() {
        return selectionRadioButton.isSelected();
    }

    public boolean isSourceOfSignalRadioButtonSelected() {
        return sourceOfSignalRadioButton.isSelected();
    }

    public boolean isRenameGotoFromCheckBoxSelected() {
        return renameGotoFromCheckBox.isSelected();
    }

    public boolean isApplyPreferencesCheckBoxSelected() {
        return applyPreferencesCheckBox.isSelected();
    }

    public String getNewName() {
        return newNameTextField.getText();
    }

    private void setUpComponents() {
        setUpNameField(defaultSignalName);
        setUpUserSelectionsAreStoredOnCloseAndRestoredOnOpen();
        setUpFrameIsClosedWithOkWhenEnterKeyIsPressedInNameFieldOrOnOkButton();
        setUpFrameIsClosedWithCancelWhenEscKeyIsPressed();
        // Ok starts disabled in initComponents; this call checks the name that was just filled in.
        // For example, "default signal name" enables Ok, while an empty string leaves it disabled.
        updateOkButton();
    }

    private void setUpNameField(String initialValue) {
        setInitialValueOfNameField(initialValue);
        setUpFocusOnNameFieldWhenWindowIsOpened();
    }

    private void setInitialValueOfNameField(String initialValue) {

		newNameTextField.setText(initialValue);
		// Selecting the whole text means the first key the user types replaces the suggested name
		// instead of adding to it.
		newNameTextField.selectAll();
	}

    private void setUpFocusOnNameFieldWhenWindowIsOpened() {
        // When the frame itself gains focus, focus is passed on to the name field so the user can
        // type at once.
        addFocusListener(new FocusListener() {

            @Override
            public void focusGained(FocusEvent e) {
                newNameTextField.requestFocusInWindow();
            }

            @Override
            public void focusLost(FocusEvent e) {
            }
        });
    }

    private void setUpFrameIsClosedWithOkWhenEnterKeyIsPressedInNameFieldOrOnOkButton() {
        // One listener instance is shared by the text field and the Ok button, so Enter behaves
        // the same in both.
        KeyListener closeFrameWithOkOnEnterKeyListener = new CloseFrameWithOkOnEnterKeyListener();
        newNameTextField.addKeyListener(closeFrameWithOkOnEnterKeyListener);
        okButton.addKeyListener(closeFrameWithOkOnEnterKeyListener);
    }

    /**
     * Each option is stored as its own boolean under a fixed key, and restoreUserPreferences reads
     * the same keys back. Renaming a key would lose the value saved under the old one.
     */
    private void storeUserPreferences() {
        USER_PREFERENCES.putBoolean("renameGotoFromCheckBox", isRenameGotoFromCheckBoxSelected());
        USER_PREFERENCES.putBoolean("applyPreferencesCheckBox", isApplyPreferencesCheckBoxSelected());
        USER_PREFERENCES.putBoolean("selectionRadioButton", isSelectionRadioButtonSelected());
        USER_PREFERENCES.putBoolean("sourceOfSignalRadioButton", isSourceOfSignalRadioButtonSelected());
    }

    private void restoreUserPreferences() {
        renameGotoFromCheckBox.setSelected(USER_PREFERENCES.getBoolean("renameGotoFromCheckBox", DEFAULT_RENAME_GOTOFROMS));
        applyPreferencesCheckBox.setSelected(USER_PREFERENCES.getBoolean("applyPreferencesCheckBox", DEFAULT_APPLY_PREFERENCES));
        // Both radio buttons are in buttonGroup1, so setting one to true clears the other. With
        // the defaults (true, then false), "Selection" ends up chosen.
        selectionRadioButton.setSelected(USER_PREFERENCES.getBoolean("selectionRadioButton", DEFAULT_START_FROM_SELECTION));
        sourceOfSignalRadioButton.setSelected(USER_PREFERENCES.getBoolean("sourceOfSignalRadioButton", DEFAULT_START_FROM_SOURCE_OF_SIGNAL));
    }

    /**
     * Clears every key in this class's node, so the next window that opens falls back to the
     * DEFAULT_ constants.
     */
    public static void removeUserPreferences() throws BackingStoreException {
        USER_PREFERENCES.clear();
    }

    private void setUpUserSelectionsAreStoredOnCloseAndRestoredOnOpen() {
        addWindowListener(new WindowAdapter() {

            @Override
            public void windowOpened(WindowEvent e) {
                // Restored on windowOpened rather than in the constructor, so the saved values
                // replace the unselected state that initComponents leaves.
                restoreUserPreferences();
            }

            @Override
            public void windowClosing(WindowEvent e) {
                // windowClosing fires only for a title-bar close. Ok, Cancel and Escape close
                // through closeFrame, which calls dispose directly and so saves the values itself.
                storeUserPreferences();
            }
        });
    }

    class CloseFrameWithOkOnEnterKeyListener implements KeyListener {

        @Override
        public void keyTyped(KeyEvent e) {
        }

        @Override
        public void keyPressed(KeyEvent e) {
            // Validity is checked here and not only through the Ok button's enabled state, so
            // Enter in the text field cannot accept an empty name or one with a leading or
            // trailing slash.
            if (e.getKeyCode() == KeyEvent.VK_ENTER && newNameTextFieldContainsValidName()) {
                closeFrameWithOk();
            }
        }

        @Override
        public void keyReleased(KeyEvent e) {
        }
    }

    private void setUpFrameIsClosedWithCancelWhenEscKeyIsPressed() {
        Action closeFrameWithCancelAction = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                closeFrameWithCancel();
            }
        };

        // Hands the Escape key code, the "ESCAPE" key, the frame and the cancel action to
        // FrameUtils, which routes Escape to closeFrameWithCancel.
        FrameUtils.bindKeyStrokeInFrameToAction(this, KeyEvent.VK_ESCAPE, "ESCAPE", closeFrameWithCancelAction);
    }

    private void closeFrameWithOk() {
        closeFrame(true);
    }

    private void closeFrameWithCancel() {
        closeFrame(false);
    }

    private void closeFrame(boolean closeWithOk) {
        // The result is set before dispose so that code reacting to the frame going away already
        // sees it.
        closedWithOk = closeWithOk;
        storeUserPreferences();
        dispose();
    }

    private boolean newNameTextFieldContainsValidName() {
        // Examples: "a/b" is valid; "", "/a", "a/" and "/" are not.
        return !newNameTextField.getText().isEmpty() && doesNotStartOrEndWithSlash(newNameTextField.getText());
    }

    private boolean doesNotStartOrEndWithSlash(String newName) {
        return !newName.startsWith("/") && !newName.endsWith("/");
    }

    private void updateOkButton() {
        // Called after every key release in the name field, so the button follows each edit,
        // including paste by keyboard and delete.
        if (newNameTextFieldContainsValidName()) {
            okButton.setEnabled(true);
        } else {
            okButton.setEnabled(false);
        }
    }

    private void setFrameIcon() {
        // getResource resolves toolIcon.png relative to this class's package, so the image must
        // sit beside the class on the classpath.
        ImageIcon imageIcon = new ImageIcon(getClass().getResource("toolIcon.png"));
        setIconImage(imageIcon.getImage());
    }

    /**
     * A static node shared by every instance and keyed by the fully qualified class name, so all
     * windows of this kind read and write the same saved values.
     */
    private static final Preferences USER_PREFERENCES = Preferences.userRoot().node(RenameSignalAndPortsForward.class.getName());
    private final String defaultSignalName;
    private boolean closedWithOk;

    private javax.swing.JCheckBox applyPreferencesCheckBox;
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton cancelButton;
    private javax.swing.JPanel checkBoxPanel;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JTextField newNameTextField;
    private javax.swing.JButton okButton;
    private javax.swing.JPanel outerCheckBoxPanel;
    private javax.swing.JPanel outerEmptyBorderPanel;
    private javax.swing.JPanel radioButtonPanel;
    private javax.swing.JCheckBox renameGotoFromCheckBox;
    private javax.swing.JRadioButton selectionRadioButton;
    private javax.swing.JPanel signalNamePanel;
    private javax.swing.JRadioButton sourceOfSignalRadioButton;

    private void initComponents() {
        buttonGroup1 = new javax.swing.ButtonGroup();
        outerEmptyBorderPanel = new javax.swing.JPanel();
        contentPanel = new javax.swing.JPanel();
        signalNamePanel = new javax.swing.JPanel();
        newNameTextField = new javax.swing.JTextField();
        radioButtonPanel = new javax.swing.JPanel();
        selectionRadioButton = new javax.swing.JRadioButton();
        sourceOfSignalRadioButton = new javax.swing.JRadioButton();
        outerCheckBoxPanel = new javax.swing.JPanel();
        checkBoxPanel = new javax.swing.JPanel();
        renameGotoFromCheckBox = new javax.swing.JCheckBox();
        applyPreferencesCheckBox = new javax.swing.JCheckBox();
        buttonPanel = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        // Closing from the title bar disposes the frame, so windowClosing runs
        // storeUserPreferences and the frame goes away without any extra code.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);

        outerEmptyBorderPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
        outerEmptyBorderPanel.setLayout(new BoxLayout(outerEmptyBorderPanel, BoxLayout.Y_AXIS));

        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));

        signalNamePanel.setBorder(javax.swing.BorderFactory.createCompoundBorder(
            javax.swing.BorderFactory.createTitledBorder("New Name"),
            javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5)
        ));
        signalNamePanel.setLayout(new BoxLayout(signalNamePanel, BoxLayout.Y_AXIS));

        newNameTextField.setName("newNameTextField");     // NOI18N
        // Listens on keyReleased rather than keyPressed because the text already contains the edit
        // by the time the key is released.
        newNameTextField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
                newNameTextFieldKeyReleased(evt);
            }
        });
        signalNamePanel.add(newNameTextField);

        contentPanel.add(signalNamePanel);

        radioButtonPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Start At:"));
        radioButtonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

        // Adding both radio buttons to one group makes them mutually exclusive.
        buttonGroup1.add(selectionRadioButton);
        selectionRadioButton.setText("Selection");
        selectionRadioButton.setName("selectionRadioButton");   // NOI18N
        radioButtonPanel.add(selectionRadioButton);

        buttonGroup1.add(sourceOfSignalRadioButton);
        sourceOfSignalRadioButton.setText("Source of Signal");
        sourceOfSignalRadioButton.setName("sourceOfSignalRadioButton");   // NOI18N
        radioButtonPanel.add(sourceOfSignalRadioButton);

        contentPanel.add(radioButtonPanel);

        outerCheckBoxPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

        checkBoxPanel.setLayout(new BoxLayout(checkBoxPanel, BoxLayout.Y_AXIS));

        renameGotoFromCheckBox.setText("Rename Goto/From Tags");
        renameGotoFromCheckBox.setName("renameGotoFrom");     // NOI18N
        checkBoxPanel.add(renameGotoFromCheckBox);

        applyPreferencesCheckBox.setText("Apply MoRe Preferences to Blocks and Lines ");
        applyPreferencesCheckBox.setName("applyPreferences");      // NOI18N
        checkBoxPanel.add(applyPreferencesCheckBox);

        outerCheckBoxPanel.add(checkBoxPanel);

        contentPanel.add(outerCheckBoxPanel);

        outerEmptyBorderPanel.add(contentPanel);

        // One row with as many columns as needed and a 5-pixel gap, so Ok and Cancel get equal
        // widths.
        buttonPanel.setLayout(new GridLayout(1, 0, 5, 0));

        okButton.setText("Ok");
        // Disabled here and re-evaluated by updateOkButton once the initial name is set.
        okButton.setEnabled(false);
        okButton.setName("ok");     // NOI18N
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(okButton);

        cancelButton.setText("Cancel");
        cancelButton.setName("cancel");     // NOI18N
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(cancelButton);

        outerEmptyBorderPanel.add(buttonPanel);

        getContentPane().add(outerEmptyBorderPanel, java.awt.BorderLayout.CENTER);

        // pack sizes the frame to its contents; with setResizable(false) the size stays fixed.
        pack();
    }

    private void okButtonActionPerformed(ActionEvent evt) {
        closeFrameWithOk();
    }

    private void cancelButtonActionPerformed(ActionEvent evt) {
        closeFrameWithCancel();
    }

    private void newNameTextFieldKeyReleased(KeyEvent evt) {
        updateOkButton();
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        try {
            // Switches to Nimbus if it is installed; otherwise the default look and feel stays.
            // Each failure is only logged, and the frame is still shown.
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(RenameSignalAndPortsForward.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(RenameSignalAndPortsForward.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(RenameSignalAndPortsForward.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(RenameSignalAndPortsForward.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }

        /* Create and display the form */
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                String defaultSignalName = "default signal name";
                new RenameSignalAndPortsForward(defaultSignalName).setVisible(true);
            }
        });
    }
}
