package com.pelnotra.MoRe;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import matlabcontrol.MatlabConnectionException;
import matlabcontrol.MatlabInvocationException;
import matlabcontrol.MatlabProxy;
import matlabcontrol.MatlabProxyFactory;

/**
 * This frame lets the user select a block and a port. The port can be a free port or a new one.
 */
public class SelectBlockAndInportAndPortName extends javax.swing.JFrame {

    /**
     * Every MATLAB call in this frame goes through this single proxy.
     */
    private MatlabProxy matlabControlProxy;
    // results
    public String fullPathOfSelectedBlock;
    public boolean freePortSelected;
    public int selectedNumberOfFreePort; // only relevant if freePortSelected
    public String selectedPortName;
    
    /**
     * Constructor which prepares all data and controls.
     * @param initialPortName The name which should be displayed in the port name field.
     */
    public SelectBlockAndInportAndPortName(String initialPortName) throws MatlabConnectionException {
        // The proxy is obtained first so that it exists before any listener can trigger a MATLAB
        // call. initComponents must run before customizeComponents because it creates the fields
        // that customizeComponents uses.
        initMatlabProxy();
        FrameUtils.disconnectProxyWhenFrameIsClosed(this, matlabControlProxy);
        initComponents();
        customizeComponents(initialPortName);
    }

    /**
     * initialize the Matlab proxy that will be used in the private methods
     */
    private void initMatlabProxy() throws MatlabConnectionException {
        MatlabProxyFactory matlabProxyFactory = new MatlabProxyFactory();
        matlabControlProxy = matlabProxyFactory.getProxy();
    }
    
    private void customizeComponents(String initialPortName) {
        // The listener is registered after initComponents so that building the form does not fire
        // MATLAB queries.
        blockPathTextField.getDocument().addDocumentListener(new BlockPathTextFieldListener());
        // Setting the initial port name triggers no MATLAB query, because only the block path
        // field has a document listener.
        portNameTextField.setText(initialPortName);
        // When the frame itself gains focus, focus is passed on to the block path field.
        addFocusListener(new MyFocusListener());
        setFrameIcon();
    }
    
    // set the tool icon as icon for the frame
    private void setFrameIcon() {
        // getResource resolves the name relative to this class's package.
        ImageIcon imageIcon = new ImageIcon(getClass().getResource("toolIcon.png"));
        setIconImage(imageIcon.getImage());
    }

    /**
     * To always set the focus to the block path text field, we use this focus listener
     */
    class MyFocusListener implements FocusListener {
        @Override
        public void focusGained(FocusEvent e) {
          blockPathTextField.requestFocusInWindow();
        }
    
        @Override
        public void focusLost(FocusEvent e) {
        }
    }
    
    /**
     * The selection must be saved before dispose. Callers read the public result fields after the
     * frame is gone.
     */
    private void saveSelectionAndCloseFrame() {
        saveSelection();
        dispose();
    }
    
    // save the results
    private void saveSelection() {
        // The text is saved as typed, and was last checked against MATLAB when it changed.
        fullPathOfSelectedBlock = blockPathTextField.getText();
        freePortSelected = freePortRadioButton.isSelected();
        if (freePortSelected) {
            // The free port radio button can only be selected after
            // enableControlsAfterBlockHasChanged has filled the combo box with Integers, so the
            // cast does not meet the placeholder strings. When the free port option is not
            // selected, the previous value of selectedNumberOfFreePort is left as it was.
            selectedNumberOfFreePort = (Integer) selectFreePortComboBox.getSelectedItem();
        }
        selectedPortName = portNameTextField.getText();
    }
    
    /**
     * Listener for changes in block path text field. If the string there indicates a block, then
     * the controls for an additional port are enabled and if it corresponds to a subsystem additionally
     * the radio button for generation of a new port is enabled.
     */
    class BlockPathTextFieldListener implements DocumentListener {

        @Override
        public void insertUpdate(DocumentEvent e) {
            contentChanged(e);
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            contentChanged(e);
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
            contentChanged(e);
        }

        /**
         * This method is called if the content of the block path text field has changed.
         */
        private void contentChanged(DocumentEvent e) {
            // This runs on every insert, remove or attribute change, so each keystroke costs up to
            // three MATLAB round trips.
            String fullPathOfBlock = blockPathTextField.getText();
            try {
                boolean isExistingBlock = isExistingBlock(fullPathOfBlock);
                // isExistingBlock is passed on so that a path naming no block skips the further
                // MATLAB calls.
                int[] numbersOfFreeInports = getNumbersOfFreeInportsOfBlock(fullPathOfBlock, isExistingBlock);
                boolean blockIsSubsystem = blockIsSubsystem(fullPathOfBlock, isExistingBlock);
                updateControlsAfterBlockHasChanged(isExistingBlock, numbersOfFreeInports, blockIsSubsystem);
            } catch (MatlabInvocationException ex) {
                // On a MATLAB error the path is not validated, so the controls and Ok are disabled
                // and the message is shown.
                disableControlsAfterBlockHasChanged();
                JOptionPane.showMessageDialog(SelectBlockAndInportAndPortName.this, ex.getMessage());
            }
        }
    }

    private boolean isExistingBlock(String fullPathOfBlock) throws MatlabInvocationException {
        Object[] retArray = matlabControlProxy.returningFeval(
            "mes.more.dialogs.SelectBlockAndInportAndPortName.isExistingBlock",
            1, new Object[] {fullPathOfBlock});
        // MATLAB hands a logical back as a boolean array, so the answer is its first element.
        return ((boolean[]) retArray[0])[0];
    }
    
    private int[] getNumbersOfFreeInportsOfBlock(String fullPathOfBlock, boolean isExistingBlock) throws MatlabInvocationException {
        // This stays null when the block does not exist, and callers must check isExistingBlock
        // before reading its length.
        int[] numbersOfFreeInports = null;
        if (isExistingBlock) {
            Object[] retArray = matlabControlProxy.returningFeval(
                "mes.more.dialogs.SelectBlockAndInportAndPortName.getNumbersOfFreeInports",
                1, new Object[] {fullPathOfBlock});
            // MATLAB returns numbers as doubles, so this comes back as a double array even though
            // port numbers are whole.
            double[] numbersOfFreeInportsAsDouble = (double[]) retArray[0];
            numbersOfFreeInports = new int[numbersOfFreeInportsAsDouble.length];
            for (int i = 0; i < numbersOfFreeInportsAsDouble.length; i++) {
                // The cast truncates toward zero, so a port number of 3.0 becomes 3.
                numbersOfFreeInports[i] = (int) numbersOfFreeInportsAsDouble[i];
            }
            return numbersOfFreeInports;
        }
        return numbersOfFreeInports;
    }
        
    private boolean blockIsSubsystem(String fullPathOfBlock, boolean isExistingBlock) throws MatlabInvocationException {
        boolean blockIsSubsystem = false;
        if (isExistingBlock) {
            Object[] retArray = matlabControlProxy.returningFeval(
                "mes.more.dialogs.SelectBlockAndInportAndPortName.blockIsSubsystem",
                1, new Object[] {fullPathOfBlock});
            blockIsSubsystem = ((boolean[]) retArray[0])[0];
        }
        return blockIsSubsystem;
    }

    private void updateControlsAfterBlockHasChanged(boolean isExistingBlock, int[] numbersOfFreeInports, boolean blockIsSubsystem) {
        // The && short-circuits, so numbersOfFreeInports is only dereferenced when the block
        // exists and the array is therefore non-null. The controls are enabled only when at least
        // one port option exists: either a free inport, or a subsystem where a new port can be
        // created.
        if (isExistingBlock && (numbersOfFreeInports.length > 0 || blockIsSubsystem)) {
            enableControlsAfterBlockHasChanged(numbersOfFreeInports, blockIsSubsystem);
        } else {
            disableControlsAfterBlockHasChanged();
        }
    }

    private void enableControlsAfterBlockHasChanged(int[] numbersOfFreeInports, boolean blockIsSubsystem) {
        // enable the port panel 
        portPanel.setEnabled(true);
        
        // enable the radio button for the free port if it is available
        boolean freePortsAvailable = numbersOfFreeInports.length > 0;
        freePortRadioButton.setEnabled(freePortsAvailable);
        
        // enable the combo box for selection of the free port
        selectFreePortComboBox.setEnabled(freePortsAvailable);
        
        // put the numbers of the free ports in the combo box
        selectFreePortComboBox.removeAllItems();
        // removeAllItems above drops the placeholder strings and the ports of the previous block.
        // Items are added as Integers, which saveSelection relies on when it casts. The first item
        // added becomes the selection, so a non-empty list always has a selected port.
        for (int i : numbersOfFreeInports) {
            selectFreePortComboBox.addItem(i);
        }
        
        // select the free port radio button if there is a free port
        freePortRadioButton.setSelected(freePortsAvailable);
        
        // enable the radio button for the creation of a new port if the block is a subsystem
        createNewPortRadioButton.setEnabled(blockIsSubsystem);
        
        // select the create new port radio button if there is no free port
        createNewPortRadioButton.setSelected(!freePortsAvailable);
        
        // enable the port name panel
        portNamePanel.setEnabled(true);
        
         // enable the port name text field
        portNameTextField.setEnabled(true);
        
        // enable the ok button
        okButton.setEnabled(true);
    }

    private void disableControlsAfterBlockHasChanged() {
        // disable the port panel
        portPanel.setEnabled(false);
        
        // disable the radio button for the free port
        freePortRadioButton.setEnabled(false);
        
        // disable the combo box for selection of the free port
        selectFreePortComboBox.setEnabled(false);
        
        // disable the radio button for creating a new port
        createNewPortRadioButton.setEnabled(false);
        
        // disable the port name panel
        portNamePanel.setEnabled(false);
        
         // disable the port name text field
        portNameTextField.setEnabled(false);
        
        // disable the ok button
        okButton.setEnabled(false);
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        portButtonGroup = new javax.swing.ButtonGroup();
        OuterEmptyBorderPanel = new javax.swing.JPanel();
        contentPanel = new javax.swing.JPanel();
        blockPanel = new javax.swing.JPanel();
        jPanel1 = new javax.swing.JPanel();
        blockPathTextField = new javax.swing.JTextField();
        getSelectedBlockButton = new javax.swing.JButton();
        portPanel = new javax.swing.JPanel();
        innerPortPanel = new javax.swing.JPanel();
        jPanel3 = new javax.swing.JPanel();
        freePortRadioButton = new javax.swing.JRadioButton();
        selectFreePortComboBox = new javax.swing.JComboBox<>();
        jPanel4 = new javax.swing.JPanel();
        createNewPortRadioButton = new javax.swing.JRadioButton();
        portNamePanel = new javax.swing.JPanel();
        innerPortNamePanel = new javax.swing.JPanel();
        portNameTextField = new javax.swing.JTextField();
        buttonPanel = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        // Closing the window disposes it the same way Cancel does, so no selection is saved.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Select Target Block and Port");
        setLocationByPlatform(true);
        setResizable(false);
        addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                keyPressedGeneral(evt);
            }
        });
        getContentPane().setLayout(new java.awt.BorderLayout(0, 5));

        OuterEmptyBorderPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
        OuterEmptyBorderPanel.setName(""); // NOI18N
        OuterEmptyBorderPanel.setLayout(new java.awt.BorderLayout(0, 5));

        contentPanel.setLayout(new javax.swing.BoxLayout(contentPanel, javax.swing.BoxLayout.PAGE_AXIS));

        blockPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Block Path"));
        blockPanel.setName(""); // NOI18N
        blockPanel.setLayout(new java.awt.BorderLayout(5, 0));

        jPanel1.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));
        jPanel1.setLayout(new java.awt.BorderLayout(5, 0));

        blockPathTextField.setMinimumSize(new java.awt.Dimension(150, 20));
        blockPathTextField.setPreferredSize(new java.awt.Dimension(300, 20));
        jPanel1.add(blockPathTextField, java.awt.BorderLayout.CENTER);

        getSelectedBlockButton.setText("Get Selected Block");
        getSelectedBlockButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                getSelectedBlockButtonActionPerformed(evt);
            }
        });
        jPanel1.add(getSelectedBlockButton, java.awt.BorderLayout.EAST);

        blockPanel.add(jPanel1, java.awt.BorderLayout.PAGE_START);

        contentPanel.add(blockPanel);

        portPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Port"));
        // The port controls start disabled and are enabled only once the text names a block that
        // has a usable port option.
        portPanel.setEnabled(false);
        portPanel.setLayout(new java.awt.BorderLayout());

        innerPortPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));
        innerPortPanel.setLayout(new javax.swing.BoxLayout(innerPortPanel, javax.swing.BoxLayout.PAGE_AXIS));

        jPanel3.setLayout(new java.awt.BorderLayout());

        portButtonGroup.add(freePortRadioButton);
        freePortRadioButton.setText("Free");
        freePortRadioButton.setEnabled(false);
        freePortRadioButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                freePortRadioButtonActionPerformed(evt);
            }
        });
        freePortRadioButton.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                keyPressedGeneral(evt);
            }
        });
        jPanel3.add(freePortRadioButton, java.awt.BorderLayout.WEST);

        // These placeholder items are replaced as soon as a valid block path is entered.
        selectFreePortComboBox.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        selectFreePortComboBox.setEnabled(false);
        selectFreePortComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectFreePortComboBoxActionPerformed(evt);
            }
        });
        selectFreePortComboBox.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                keyPressedGeneral(evt);
            }
        });
        jPanel3.add(selectFreePortComboBox, java.awt.BorderLayout.CENTER);

        innerPortPanel.add(jPanel3);

        jPanel4.setLayout(new java.awt.BorderLayout());

        portButtonGroup.add(createNewPortRadioButton);
        createNewPortRadioButton.setText("Create new");
        createNewPortRadioButton.setEnabled(false);
        createNewPortRadioButton.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                keyPressedGeneral(evt);
            }
        });
        jPanel4.add(createNewPortRadioButton, java.awt.BorderLayout.WEST);

        innerPortPanel.add(jPanel4);

        portPanel.add(innerPortPanel, java.awt.BorderLayout.CENTER);

        contentPanel.add(portPanel);

        portNamePanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Name of Created Ports"));
        portNamePanel.setEnabled(false);
        portNamePanel.setLayout(new java.awt.BorderLayout());

        innerPortNamePanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));
        innerPortNamePanel.setLayout(new javax.swing.BoxLayout(innerPortNamePanel, javax.swing.BoxLayout.PAGE_AXIS));

        portNameTextField.setEnabled(false);
        portNameTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                portNameTextFieldActionPerformed(evt);
            }
        });
        portNameTextField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                keyPressedGeneral(evt);
            }
        });
        innerPortNamePanel.add(portNameTextField);

        portNamePanel.add(innerPortNamePanel, java.awt.BorderLayout.PAGE_START);

        contentPanel.add(portNamePanel);

        OuterEmptyBorderPanel.add(contentPanel, java.awt.BorderLayout.CENTER);

        buttonPanel.setLayout(new java.awt.GridLayout(1, 0, 5, 0));

        okButton.setText("Ok");
        // Ok stays disabled until a valid block is recognised, so saveSelection only runs in that
        // state.
        okButton.setEnabled(false);
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(okButton);

        cancelButton.setText("Cancel");
        cancelButton.setMaximumSize(new java.awt.Dimension(45, 23));
        cancelButton.setMinimumSize(new java.awt.Dimension(45, 23));
        cancelButton.setPreferredSize(new java.awt.Dimension(45, 23));
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(cancelButton);

        OuterEmptyBorderPanel.add(buttonPanel, java.awt.BorderLayout.SOUTH);

        getContentPane().add(OuterEmptyBorderPanel, java.awt.BorderLayout.CENTER);

        pack();
    }//GEN-END:initComponents

    private void freePortRadioButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_freePortRadioButtonActionPerformed
    }//GEN-LAST:event_freePortRadioButtonActionPerformed

    private void selectFreePortComboBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_selectFreePortComboBoxActionPerformed
    }//GEN-LAST:event_selectFreePortComboBoxActionPerformed

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        // Cancel leaves all the result fields untouched.
        dispose();
    }//GEN-LAST:event_cancelButtonActionPerformed

    private void keyPressedGeneral(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_keyPressedGeneral
        // Enter does what Ok does, and only while Ok is enabled; Escape does what Cancel does.
        if (evt.getKeyCode() == java.awt.event.KeyEvent.VK_ENTER && okButton.isEnabled()) {
            saveSelectionAndCloseFrame();
        } else if (evt.getKeyCode() == java.awt.event.KeyEvent.VK_ESCAPE) {
            dispose();
        }
    }//GEN-LAST:event_keyPressedGeneral

    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed
        saveSelectionAndCloseFrame();
    }//GEN-LAST:event_okButtonActionPerformed

    private void getSelectedBlockButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_getSelectedBlockButtonActionPerformed
        try {
            // gcb returns the path of the block currently selected in the model. Putting it into
            // the text field fires the document listener, which validates the new path.
            Object[] retArray = matlabControlProxy.returningFeval("gcb", 1, new Object[0]);
            String fullPathOfSelBlock = (String) retArray[0];
            blockPathTextField.setText(fullPathOfSelBlock);
        } catch (MatlabInvocationException ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage());
        }
    }//GEN-LAST:event_getSelectedBlockButtonActionPerformed

    private void portNameTextFieldActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_portNameTextFieldActionPerformed
    }//GEN-LAST:event_portNameTextFieldActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel OuterEmptyBorderPanel;
    private javax.swing.JPanel blockPanel;
    private javax.swing.JTextField blockPathTextField;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton cancelButton;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JRadioButton createNewPortRadioButton;
    private javax.swing.JRadioButton freePortRadioButton;
    private javax.swing.JButton getSelectedBlockButton;
    private javax.swing.JPanel innerPortNamePanel;
    private javax.swing.JPanel innerPortPanel;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JButton okButton;
    private javax.swing.ButtonGroup portButtonGroup;
    private javax.swing.JPanel portNamePanel;
    private javax.swing.JTextField portNameTextField;
    private javax.swing.JPanel portPanel;
    private javax.swing.JComboBox selectFreePortComboBox;
    // End of variables declaration//GEN-END:variables
}
