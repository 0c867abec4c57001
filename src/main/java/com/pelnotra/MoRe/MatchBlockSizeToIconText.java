/*
 * Shows a small Swing frame for choosing a padding width and height plus two options, then reports
 * whether it was closed with OK or Cancel. The constructor takes padding values from the config,
 * builds the form, and wires listeners. When the window opens, earlier selections are restored
 * from java.util.prefs Preferences. Every way of closing stores them again. The override checkbox
 * switches the spinners between the config values (disabled) and the user's stored margins
 * (enabled). After the frame is disposed, callers read closedWithOk and the getters.
 */
package com.pelnotra.MoRe;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JSpinner;

public class MatchBlockSizeToIconText extends javax.swing.JFrame {

    // number of columns of the text fields of the padding spinners
    private static final int JSPINNER_NUM_COLUMNS = 2;

    /**
     * Fallbacks used by the Preferences getBoolean calls when a key has never been stored, or
     * after removeUserPreferences cleared the node.
     */
    private static final boolean DEFAULT_OVERRIDE_CONFIG_VALUES = false;
    private static final boolean DEFAULT_CHANGE_WIDTH_ONLY = false;
    private static final boolean DEFAULT_SAME_SIZE_FOR_BLOCKS_OF_SAME_TYPE = false;
      
    /**
     * user preferences to achieve that when closing and reopening the frame
     * the same values are present in the GUI elements
     */
    private static final Preferences USER_PREFERENCES = Preferences.userRoot().node(MatchBlockSizeToIconText.class.getName());

    // padding specified in the config file
    private final int configValue_PaddingWidth;
    private final int configValue_PaddingHeight;
    
    // is frame closed with OK (by any means) or Cancel (by any means except clicking 'OK')
    private boolean closedWithOk;
    
    /** Creates new MatchBlockSizeToIconText */
    public MatchBlockSizeToIconText(int configValue_PaddingWidth, int configValue_PaddingHeight) {
        // The config values must be in place before any restore, because they are the fallback for
        // the stored margins and the content of the disabled spinners.
        this.configValue_PaddingWidth = configValue_PaddingWidth;
        this.configValue_PaddingHeight = configValue_PaddingHeight;
        
        // initComponents must run before setUpComponents, since the setup dereferences the
        // spinners, buttons and checkboxes it creates.
        initComponents();
        setUpComponents();
        setFrameIcon();
    }
    
    public boolean closedWithOk() {
        return closedWithOk;
    }

    /**
     * Reads the live checkbox state, so after a Cancel this still returns whatever was checked
     * when the frame closed.
     */
    public boolean changeWidthOnlyIsChecked() {
        return jCheckBoxChangeWidthOnly.isSelected();
    }

    public boolean sameSizeForBlocksOfSameTypeIsChecked() {
        return jCheckBoxSameSizeForBlocksOfSameType.isSelected();
    }

    /**
     * @return padding width in pixels
     */
    public int getPaddingWidth() {
        // getValue returns Object; the cast unboxes the Integer held by the spinner's default
        // number model.
        return (int) jSpinnerPaddingWidth.getValue();
    }
    
    /**
     * @return padding height in pixels
     */
    public int getPaddingHeight() {
        return (int) jSpinnerPaddingHeight.getValue();
    }
    
    /**
     * Clears every key in this class's node, so the next opening falls back to the default
     * booleans and the config padding.
     */
    public static void removeUserPreferences()
    throws BackingStoreException {
        USER_PREFERENCES.clear();
    }

    private void setUpComponents() {
        setUpWidthOfPaddingSpinners();
        setUpFocusOnOkButtonWhenWindowIsOpened();
        setUpKeyBindings();
        setUpUserSelectionsAreStoredOnCloseAndRestoredOnOpen();
    }
        
    /**
     * Two columns narrow each spinner's text field to roughly two characters, which keeps the
     * Width and Height spinners compact.
     */
    private void setUpWidthOfPaddingSpinners() {
        ((JSpinner.DefaultEditor) jSpinnerPaddingWidth.getEditor()).getTextField().setColumns(JSPINNER_NUM_COLUMNS);
        ((JSpinner.DefaultEditor) jSpinnerPaddingHeight.getEditor()).getTextField().setColumns(JSPINNER_NUM_COLUMNS);
    }
    
    private void setUpFocusOnOkButtonWhenWindowIsOpened() {
        // Focus goes to OK each time the window gains focus, not only the first time, so Enter
        // confirms by default.
        this.addWindowFocusListener(new WindowFocusListener ()
        {
            @Override
            public void windowGainedFocus(final WindowEvent e) {
                okButton.requestFocusInWindow();
            }
        
            @Override
            public void windowLostFocus(final WindowEvent e)
            {
            }});
    }
        
    private void setUpKeyBindings() {
        setUpFrameIsClosedWithOkWhenEnterKeyIsPressedOnOkButton();
        setUpFrameIsClosedWithCancelWhenEnterKeyIsPressedOnCancelButton();        
        setUpFrameIsClosedWithCancelWhenEscKeyIsPressed();        
    }
    
    /**
     * With the focus set above, pressing Enter right after the frame appears closes it with OK.
     */
    private void setUpFrameIsClosedWithOkWhenEnterKeyIsPressedOnOkButton() {
            final boolean closeWithOk = true;
            okButton.addKeyListener(new KeyListenerToCloseFrameWhenEnterKeyIsPressed(closeWithOk));
    }
    
    private void setUpFrameIsClosedWithCancelWhenEnterKeyIsPressedOnCancelButton() {
            final boolean closeWithOk = false;
            cancelButton.addKeyListener(new KeyListenerToCloseFrameWhenEnterKeyIsPressed(closeWithOk));
    }
      
    /**
     * Each instance is bound to one outcome at construction, so the same class serves both
     * buttons.
     */
    class KeyListenerToCloseFrameWhenEnterKeyIsPressed implements KeyListener {
        private final boolean closeWithOk;
            
        public KeyListenerToCloseFrameWhenEnterKeyIsPressed(boolean closeWithOk) {
            this.closeWithOk = closeWithOk;
        }
        
        @Override
        public void keyTyped(KeyEvent e) {
        }
        
        @Override
        public void keyPressed(KeyEvent e) {
            // Only Enter acts; every other key, and all typed and released events, are ignored.
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                closeFrame(closeWithOk);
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
        
        // Hands FrameUtils the Escape key code, the name "ESCAPE" and the cancel action, so Escape
        // leads to closeFrame(false).
        FrameUtils.bindKeyStrokeInFrameToAction(this, KeyEvent.VK_ESCAPE, "ESCAPE", closeFrameWithCancelAction);       
    }
        
    private void closeFrameWithOk() {
        closeFrame(true);
    }
    
    private void closeFrameWithCancel() {
        closeFrame(false);
    }
    
    /**
     * The flag is set before dispose so callers that poll closedWithOk after disposal see the
     * outcome. Preferences are written while the components still hold the user's values.
     */
    private void closeFrame(boolean closeWithOk) {
        this.closedWithOk = closeWithOk;
        storeUserPreferences();
        dispose();
    }
    private void setUpUserSelectionsAreStoredOnCloseAndRestoredOnOpen() {
        // The restore waits for windowOpened instead of running in the constructor, so it runs
        // when the frame is first shown. windowClosing covers the title-bar close, which bypasses
        // closeFrame and leaves closedWithOk false.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                restoreUserPreferences();
            }
            @Override
            public void windowClosing(WindowEvent e) {
                storeUserPreferences();
            }
        });        
    }
    
    /**
     * Margins are written only while override is checked. Otherwise the spinners show config
     * values, and storing them would overwrite the user's own margins. Example with config 6/2:
     * the user enters 10/4 and unchecks override, which stores 10/4 and shows 6/2. Closing then
     * stores only overrideConfigValues=false, and checking override later brings back 10/4.
     */
    private void storeUserPreferences() {
        USER_PREFERENCES.putBoolean("overrideConfigValues", jCheckBoxOverrideConfigValues.isSelected());
        if (jCheckBoxOverrideConfigValues.isSelected())
            storePaddingSpinnerValuesUserPreferences();
        
        // The key "changeHeight" holds the Change Width Only checkbox. restoreUserPreferences
        // reads the same key, so the two must be renamed together.
        USER_PREFERENCES.putBoolean("changeHeight", jCheckBoxChangeWidthOnly.isSelected());
        USER_PREFERENCES.putBoolean("sameSizeForBlocksOfSameType", jCheckBoxSameSizeForBlocksOfSameType.isSelected());
    }
    
    private void restoreUserPreferences() {
        restorePaddingSpinnerUserPreferences();
        // setSelected does not fire an ActionEvent, so restoring these checkboxes triggers no
        // listener.
        jCheckBoxChangeWidthOnly.setSelected(USER_PREFERENCES.getBoolean("changeHeight", DEFAULT_CHANGE_WIDTH_ONLY));
        jCheckBoxSameSizeForBlocksOfSameType.setSelected(USER_PREFERENCES.getBoolean("sameSizeForBlocksOfSameType", DEFAULT_SAME_SIZE_FOR_BLOCKS_OF_SAME_TYPE));
    }
    
    private void restorePaddingSpinnerUserPreferences() {
        // Setting the checkbox this way fires no ActionEvent either, so the spinners are updated
        // explicitly right after.
        jCheckBoxOverrideConfigValues.setSelected(USER_PREFERENCES.getBoolean("overrideConfigValues", DEFAULT_OVERRIDE_CONFIG_VALUES));
        
        // false because the user did not toggle anything. The spinners still hold their initial
        // values, and storing them here would replace the saved margins.
        boolean checkboxHasChanged = false;
        updatePaddingSpinnersBasedOnOverrideCheckbox(checkboxHasChanged);
    }

    private void setFrameIcon() {
        ImageIcon imageIcon = new ImageIcon(getClass().getResource("toolIcon.png"));
        this.setIconImage(imageIcon.getImage());
     }
            
    /**
     * The checkbox state decides the branch. The flag matters only in the unselected branch.
     */
    private void updatePaddingSpinnersBasedOnOverrideCheckbox(boolean checkboxHasChanged) {
        if (jCheckBoxOverrideConfigValues.isSelected())
            updatePaddingSpinnersWhenOverrideCheckboxIsSelected();
        else
            updatePaddingSpinnersWhenOverrideCheckboxIsNotSelected(checkboxHasChanged);
    }
            
    private void updatePaddingSpinnersWhenOverrideCheckboxIsNotSelected(boolean checkboxHasChanged) {
        // Saves the user's margins only when the user has just unchecked override, just before the
        // config values replace them in the spinners.
        if (checkboxHasChanged) 
            storePaddingSpinnerValuesUserPreferences();

        // Showing the config values makes getPaddingWidth and getPaddingHeight return them while
        // override is off.
        setPaddingSpinnerValuesToConfigValues();
        setPaddingSpinnersEnabled(false);
    }
  
    private void storePaddingSpinnerValuesUserPreferences() {
        USER_PREFERENCES.putInt("marginX", (int) jSpinnerPaddingWidth.getValue());
        USER_PREFERENCES.putInt("marginY", (int) jSpinnerPaddingHeight.getValue());
    }
            
    private void setPaddingSpinnerValuesToConfigValues() {
        jSpinnerPaddingWidth.setValue(configValue_PaddingWidth);
        jSpinnerPaddingHeight.setValue(configValue_PaddingHeight);
    }
       
    private void updatePaddingSpinnersWhenOverrideCheckboxIsSelected() {
        // Restoring first and then enabling means the user edits the remembered margins rather
        // than the config values.
        restorePaddingSpinnerValuesUserPreferences();
        setPaddingSpinnersEnabled(true);
    }
    
    private void restorePaddingSpinnerValuesUserPreferences() { 
        // getInt falls back to the config values, so the first time override is checked the
        // spinners start from the config padding.
        jSpinnerPaddingWidth.setValue(USER_PREFERENCES.getInt("marginX", configValue_PaddingWidth));
        jSpinnerPaddingHeight.setValue(USER_PREFERENCES.getInt("marginY", configValue_PaddingHeight));   
    }
    
    /**
     * Both spinners are always enabled or disabled together.
     */
    private void setPaddingSpinnersEnabled(boolean enabled) {
        jSpinnerPaddingWidth.setEnabled(enabled);
        jSpinnerPaddingHeight.setEnabled(enabled);               
    }  
        
    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        outerEmptyBorderPanel = new javax.swing.JPanel();
        contentPanel = new javax.swing.JPanel();
        paddingPanel = new javax.swing.JPanel();
        innerPaddingPanel = new javax.swing.JPanel();
        jCheckBoxOverrideConfigValues = new javax.swing.JCheckBox();
        paddingSpinnerPanel = new javax.swing.JPanel();
        paddingWidthSpinnerPanel = new javax.swing.JPanel();
        jLabelWidth = new javax.swing.JLabel();
        jSpinnerPaddingWidth = new javax.swing.JSpinner();
        paddingHeightSpinnerPanel = new javax.swing.JPanel();
        jLabelHeight = new javax.swing.JLabel();
        jSpinnerPaddingHeight = new javax.swing.JSpinner();
        jCheckBoxChangeWidthOnly = new javax.swing.JCheckBox();
        jCheckBoxSameSizeForBlocksOfSameType = new javax.swing.JCheckBox();
        buttonPanel = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        // Closing from the title bar disposes the frame after windowClosing has stored
        // preferences.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);

        outerEmptyBorderPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // The vertical gap of 5 separates the content area from the button row.
        outerEmptyBorderPanel.setLayout(new java.awt.BorderLayout(0, 5));

        contentPanel.setLayout(new javax.swing.BoxLayout(contentPanel, javax.swing.BoxLayout.Y_AXIS));

        paddingPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Padding"));
        paddingPanel.setAlignmentX(0.0F);
        paddingPanel.setLayout(new javax.swing.BoxLayout(paddingPanel, javax.swing.BoxLayout.Y_AXIS));

        innerPaddingPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        innerPaddingPanel.setLayout(new javax.swing.BoxLayout(innerPaddingPanel, javax.swing.BoxLayout.Y_AXIS));

        jCheckBoxOverrideConfigValues.setText("Override Config Values");
        jCheckBoxOverrideConfigValues.setName("overrideConfigValues"); // NOI18N
        // ActionEvents come only from user clicks, so this path passes true and may save margins.
        // The restore path calls the update directly.
        jCheckBoxOverrideConfigValues.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxOverrideConfigValuesActionPerformed(evt);
            }
        });
        innerPaddingPanel.add(jCheckBoxOverrideConfigValues);

        paddingSpinnerPanel.setAlignmentX(0.0F);
        // X_AXIS puts the Width and Height groups side by side.
        paddingSpinnerPanel.setLayout(new javax.swing.BoxLayout(paddingSpinnerPanel, javax.swing.BoxLayout.X_AXIS));

        jLabelWidth.setText("Width:");
        paddingWidthSpinnerPanel.add(jLabelWidth);

        jSpinnerPaddingWidth.setName("paddingWidth"); // NOI18N
        paddingWidthSpinnerPanel.add(jSpinnerPaddingWidth);

        paddingSpinnerPanel.add(paddingWidthSpinnerPanel);

        jLabelHeight.setText("Height:");
        paddingHeightSpinnerPanel.add(jLabelHeight);

        jSpinnerPaddingHeight.setName("paddingHeight"); // NOI18N
        paddingHeightSpinnerPanel.add(jSpinnerPaddingHeight);

        paddingSpinnerPanel.add(paddingHeightSpinnerPanel);

        innerPaddingPanel.add(paddingSpinnerPanel);

        paddingPanel.add(innerPaddingPanel);

        contentPanel.add(paddingPanel);

        jCheckBoxChangeWidthOnly.setText("Change Width Only");
        jCheckBoxChangeWidthOnly.setName("changeWidthOnly"); // NOI18N
        contentPanel.add(jCheckBoxChangeWidthOnly);

        jCheckBoxSameSizeForBlocksOfSameType.setText("Same Size for Blocks of Same Type");
        jCheckBoxSameSizeForBlocksOfSameType.setName("sameSizeForBlocksOfSameType"); // NOI18N
        contentPanel.add(jCheckBoxSameSizeForBlocksOfSameType);

        outerEmptyBorderPanel.add(contentPanel, java.awt.BorderLayout.CENTER);

        // One row and two columns give OK and Cancel equal widths with a 5-pixel gap.
        buttonPanel.setLayout(new java.awt.GridLayout(1, 2, 5, 0));

        okButton.setText("Ok");
        okButton.setName("ok"); // NOI18N
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(okButton);

        cancelButton.setText("Cancel");
        cancelButton.setName("cancel"); // NOI18N
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(cancelButton);

        outerEmptyBorderPanel.add(buttonPanel, java.awt.BorderLayout.PAGE_END);

        getContentPane().add(outerEmptyBorderPanel, java.awt.BorderLayout.CENTER);

        // pack sizes the frame to the preferred sizes. The spinner columns are narrowed only after
        // this call, in setUpComponents.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed
        closeFrameWithOk();
    }//GEN-LAST:event_okButtonActionPerformed

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        closeFrameWithCancel();
    }//GEN-LAST:event_cancelButtonActionPerformed

    private void jCheckBoxOverrideConfigValuesActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCheckBoxOverrideConfigValuesActionPerformed
        // true marks a user toggle, so unchecking saves the current margins before the config
        // values are shown.
        boolean checkboxHasChanged = true;
        updatePaddingSpinnersBasedOnOverrideCheckbox(checkboxHasChanged);
    }//GEN-LAST:event_jCheckBoxOverrideConfigValuesActionPerformed

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Set the Nimbus look and feel */
        //<editor-fold defaultstate="collapsed" desc=" Look and feel setting code (optional) ">
        /* If Nimbus is not available, stay with the default look and feel. */
        try {
            // Searches the installed look and feels by name and applies the first one called
            // Nimbus. If none matches, the default stays.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            // Each failure is only logged, and the frame still opens with the default look and
            // feel.
            java.util.logging.Logger.getLogger(MatchBlockSizeToIconText.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(MatchBlockSizeToIconText.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(MatchBlockSizeToIconText.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(MatchBlockSizeToIconText.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }
        //</editor-fold>

        /* Create and display the form */
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                // Runs the frame on its own with config padding of 6 by 2, created on the event
                // dispatch thread through invokeLater.
                int configValue_PaddingWidth = 6;
                int configValue_PaddingHeight = 2;
                new MatchBlockSizeToIconText(configValue_PaddingWidth, configValue_PaddingHeight).setVisible(true);
            }
        });
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton cancelButton;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JPanel innerPaddingPanel;
    private javax.swing.JCheckBox jCheckBoxChangeWidthOnly;
    /**
     * Decides whether the spinners show editable stored margins or the disabled config values.
     */
    private javax.swing.JCheckBox jCheckBoxOverrideConfigValues;
    private javax.swing.JCheckBox jCheckBoxSameSizeForBlocksOfSameType;
    private javax.swing.JLabel jLabelHeight;
    private javax.swing.JLabel jLabelWidth;
    private javax.swing.JSpinner jSpinnerPaddingHeight;
    private javax.swing.JSpinner jSpinnerPaddingWidth;
    private javax.swing.JButton okButton;
    private javax.swing.JPanel outerEmptyBorderPanel;
    private javax.swing.JPanel paddingHeightSpinnerPanel;
    private javax.swing.JPanel paddingPanel;
    private javax.swing.JPanel paddingSpinnerPanel;
    private javax.swing.JPanel paddingWidthSpinnerPanel;
    // End of variables declaration//GEN-END:variables
}
