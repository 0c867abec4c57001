/*
 * Swing frame that gathers options for straightening the lines of one selected block in a MATLAB
 * model and talks to MATLAB through a matlabcontrol proxy. The constructor builds the form, sets
 * the icon, opens the proxy and hands it to FrameUtils.disconnectProxyWhenFrameIsClosed together
 * with this frame. Apply asks MATLAB whether exactly one block is selected and shows a warning if
 * not. The resize check box switches the port-spacing controls on and off. Callers read the chosen
 * options from the public fields after calling saveSelection, which copies the current widget
 * states into them.
 */
package com.pelnotra.MoRe;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.WindowConstants;

import matlabcontrol.MatlabConnectionException;
import matlabcontrol.MatlabInvocationException;
import matlabcontrol.MatlabProxy;
import matlabcontrol.MatlabProxyFactory;

/**
 * The dialog pops up, when a menu item that starts the line straightening of 
 * lines from the selected block is clicked. It allows refined control of the 
 * straightening process by selecting different parameters.
 */
public class StraightenLinesDialog extends JFrame {

    /**
     * The four direction and range flags are filled only by saveSelection, so they stay false
     * until it has run at least once.
     */
    public boolean straightenRecursive;
    public boolean straightenIncomingLines;
    public boolean straightenOutgoingLines;
    public boolean stopAtLinesToSubsystems;
    
    public boolean resizeStartBlock;
    /**
     * Updated only when resizeStartBlock is true; otherwise it keeps its earlier value, which is 0
     * before the first such save.
     */
    public int portSpacingForStartBlock;
    
    /**
     * Created in initMatlabProxy during construction and used by oneBlockIsSelected for every
     * MATLAB call this frame makes.
     */
    private MatlabProxy matlabControlProxy;
    
    /**
     * The three buttons are public so code outside this class can reach them; undo and redo are
     * created disabled.
     */
    public JButton applyButton;
    private JPanel buttonPanel;
    private JPanel contentPanel;
    private JPanel directionPanel;
    private JCheckBox incomingLinesCheckBox;
    private JPanel incomingLinesPanel;
    private JPanel innerDirectionPanel;
    private JPanel innerRangePanel;
    private JPanel innerResizePanel;
    private JPanel outerEmptyBoarderPanel;
    private JCheckBox outgoingLinesCheckBox;
    private JPanel outgoingLinesPanel;
    private JPanel portSpacingPanel;
    private JSpinner portSpacingSpinner;
    private JPanel portSpacingSpinnerPanel;
    private JLabel portSpacingTextField;
    private JPanel portSpacingTextFieldPanel;
    private JPanel rangePanel;
    private JCheckBox recursiveCheckBox;
    private JPanel recursivePanel;
    public JButton redoButton;
    private JPanel resizeCheckBoxPanel;
    private JPanel resizePanel;
    private JCheckBox resizeStartBlockCheckBox;
    private JCheckBox stopAtLinesToSubsystemsCheckBox;
    private JPanel stopAtLinesToSubsystemsPanel;
    public JButton undoButton;

    /**
     * Standard Constructor
     */
    public StraightenLinesDialog() throws MatlabConnectionException {
        // The form is built before the icon and the proxy. The proxy must exist before it is
        // handed to FrameUtils, so initMatlabProxy has to run first. A MatlabConnectionException
        // there propagates out of the constructor.
        initComponents();
        setFrameIcon();
        
        initMatlabProxy();
        FrameUtils.disconnectProxyWhenFrameIsClosed(this, matlabControlProxy);
    }
    
    /**
     * Copies the check-box states into the public fields so callers can read plain values instead
     * of querying the widgets.
     */
    public void saveSelection() {
        straightenRecursive = recursiveCheckBox.isSelected();
        straightenIncomingLines = incomingLinesCheckBox.isSelected();
        straightenOutgoingLines = outgoingLinesCheckBox.isSelected();
        stopAtLinesToSubsystems = stopAtLinesToSubsystemsCheckBox.isSelected();

        resizeStartBlock = resizeStartBlockCheckBox.isSelected();
        // The spinner is read only while resizing is chosen, because it is disabled otherwise.
        if (resizeStartBlock) {
            try {
                // commits changes in text fields
                portSpacingSpinner.commitEdit();
            } catch (ParseException e) {}
            // A ParseException from commitEdit is swallowed, so getValue returns the last valid
            // value: typing "abc" over 20 still yields 20. The cast to Integer holds because the
            // model and setValue use only Integer values.
            portSpacingForStartBlock = (Integer) portSpacingSpinner.getValue();
        }
    }
    
    /**
     * Sets the icon of the Frame
     */
    private void setFrameIcon() {
        // getResource looks up toolIcon.png relative to this class's package on the class path.
        ImageIcon imageIcon = new ImageIcon(getClass().getResource("toolIcon.png"));
        this.setIconImage(imageIcon.getImage());
    }
    
    private void initMatlabProxy() throws MatlabConnectionException {
        // Initialize a connection to MATLAB
        // Create a proxy, which we will use to control MATLAB
        MatlabProxyFactory matlabProxyFactory = new MatlabProxyFactory();
        // getProxy returns a connected proxy or throws MatlabConnectionException, and that
        // exception reaches the constructor's caller.
        matlabControlProxy = matlabProxyFactory.getProxy();
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * alwaysregenerated by the Form Editor.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        outerEmptyBoarderPanel = new JPanel();
        contentPanel = new JPanel();
        directionPanel = new JPanel();
        innerDirectionPanel = new JPanel();
        incomingLinesPanel = new JPanel();
        incomingLinesCheckBox = new JCheckBox();
        outgoingLinesPanel = new JPanel();
        outgoingLinesCheckBox = new JCheckBox();
        rangePanel = new JPanel();
        innerRangePanel = new JPanel();
        recursivePanel = new JPanel();
        recursiveCheckBox = new JCheckBox();
        stopAtLinesToSubsystemsPanel = new JPanel();
        stopAtLinesToSubsystemsCheckBox = new JCheckBox();
        resizePanel = new JPanel();
        innerResizePanel = new JPanel();
        resizeCheckBoxPanel = new JPanel();
        resizeStartBlockCheckBox = new JCheckBox();
        portSpacingPanel = new JPanel();
        portSpacingTextFieldPanel = new JPanel();
        portSpacingTextField = new JLabel();
        portSpacingSpinnerPanel = new JPanel();
        portSpacingSpinner = new JSpinner();
        buttonPanel = new JPanel();
        applyButton = new JButton();
        undoButton = new JButton();
        redoButton = new JButton();

        // Closing the window disposes only this frame instead of exiting the application.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Straighten Lines from Block");
        setResizable(false);

        outerEmptyBoarderPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        outerEmptyBoarderPanel.setLayout(new BorderLayout(0, 5));

        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.PAGE_AXIS));

        directionPanel.setBorder(BorderFactory.createTitledBorder("Direction"));
        directionPanel.setLayout(new BorderLayout());

        innerDirectionPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        innerDirectionPanel.setLayout(new BoxLayout(innerDirectionPanel, BoxLayout.LINE_AXIS));

        incomingLinesPanel.setLayout(new BorderLayout());

        incomingLinesCheckBox.setSelected(true);
        incomingLinesCheckBox.setText("Incoming Lines");
        incomingLinesCheckBox.setFocusPainted(false);
        incomingLinesPanel.add(incomingLinesCheckBox, BorderLayout.CENTER);

        innerDirectionPanel.add(incomingLinesPanel);

        outgoingLinesPanel.setLayout(new BorderLayout());

        outgoingLinesCheckBox.setSelected(true);
        outgoingLinesCheckBox.setText("Outgoing Lines");
        outgoingLinesCheckBox.setFocusPainted(false);
        outgoingLinesPanel.add(outgoingLinesCheckBox, BorderLayout.CENTER);

        innerDirectionPanel.add(outgoingLinesPanel);

        directionPanel.add(innerDirectionPanel, BorderLayout.CENTER);

        contentPanel.add(directionPanel);

        rangePanel.setBorder(BorderFactory.createTitledBorder("Range"));
        rangePanel.setLayout(new BorderLayout(5, 0));

        innerRangePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        innerRangePanel.setLayout(new BorderLayout());

        recursivePanel.setLayout(new BorderLayout());

        recursiveCheckBox.setText("Recursive");
        recursiveCheckBox.setToolTipText("");
        recursiveCheckBox.setFocusPainted(false);
        recursivePanel.add(recursiveCheckBox, BorderLayout.CENTER);

        innerRangePanel.add(recursivePanel, BorderLayout.PAGE_START);

        stopAtLinesToSubsystemsPanel.setLayout(new BorderLayout());

        stopAtLinesToSubsystemsCheckBox.setText("Stop at Lines to Subsystems");
        stopAtLinesToSubsystemsCheckBox.setFocusPainted(false);
        stopAtLinesToSubsystemsPanel.add(stopAtLinesToSubsystemsCheckBox, BorderLayout.PAGE_END);

        innerRangePanel.add(stopAtLinesToSubsystemsPanel, BorderLayout.CENTER);

        rangePanel.add(innerRangePanel, BorderLayout.CENTER);

        contentPanel.add(rangePanel);

        resizePanel.setBorder(BorderFactory.createTitledBorder("Resize Start Block"));
        resizePanel.setLayout(new BorderLayout());

        innerResizePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        innerResizePanel.setLayout(new BoxLayout(innerResizePanel, BoxLayout.LINE_AXIS));

        resizeCheckBoxPanel.setLayout(new BorderLayout(0, 5));

        resizeStartBlockCheckBox.setText("Resize Start Block");
        resizeStartBlockCheckBox.setFocusPainted(false);
        resizeStartBlockCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                resizeStartBlockCheckBoxActionPerformed(evt);
            }
        });
        resizeCheckBoxPanel.add(resizeStartBlockCheckBox, BorderLayout.CENTER);

        innerResizePanel.add(resizeCheckBoxPanel);

        portSpacingPanel.setLayout(new BoxLayout(portSpacingPanel, BoxLayout.LINE_AXIS));

        portSpacingTextFieldPanel.setLayout(new BorderLayout());

        // The surrounding spaces pad the label so it takes up width within the row.
        portSpacingTextField.setText("               Port Spacing:         ");
        // The label and the spinner start disabled to match the unchecked resize box.
        // resizeStartBlockCheckBoxActionPerformed keeps them in step afterwards.
        portSpacingTextField.setEnabled(false);
        portSpacingTextFieldPanel.add(portSpacingTextField, BorderLayout.CENTER);

        portSpacingPanel.add(portSpacingTextFieldPanel);

        portSpacingSpinnerPanel.setLayout(new BorderLayout());

        // The model has an initial value of 15, a minimum of 1, no maximum and a step of 1. Values
        // below 1 are refused, so the port spacing stays positive.
        portSpacingSpinner.setModel(new SpinnerNumberModel(15, 1, null, 1));
        portSpacingSpinner.setEnabled(false);
        portSpacingSpinner.setPreferredSize(new Dimension(51, 20));
        // Replaces the model's initial 15, so the default port spacing shown and saved is 20.
        portSpacingSpinner.setValue(20);
        portSpacingSpinnerPanel.add(portSpacingSpinner, BorderLayout.CENTER);

        portSpacingPanel.add(portSpacingSpinnerPanel);

        innerResizePanel.add(portSpacingPanel);

        resizePanel.add(innerResizePanel, BorderLayout.CENTER);

        contentPanel.add(resizePanel);

        outerEmptyBoarderPanel.add(contentPanel, BorderLayout.PAGE_START);

        // One row with zero columns means one column for each added component, so Apply, Undo and
        // Redo get equal widths with 5-pixel gaps.
        buttonPanel.setLayout(new GridLayout(1, 0, 5, 0));

        applyButton.setText("Apply");
        applyButton.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        applyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                applyButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(applyButton);

        undoButton.setText("Undo");
        undoButton.setEnabled(false);
        buttonPanel.add(undoButton);

        redoButton.setText("Redo");
        redoButton.setEnabled(false);
        buttonPanel.add(redoButton);

        outerEmptyBoarderPanel.add(buttonPanel, BorderLayout.CENTER);

        getContentPane().add(outerEmptyBoarderPanel, BorderLayout.CENTER);

        pack();
    }//GEN-END:initComponents

    private void applyButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_applyButtonActionPerformed
        // Apply only checks the selection here; it does not call saveSelection.
        checkIfExactlyOneBlockIsSelected();
    }//GEN-LAST:event_applyButtonActionPerformed

    /**
     * Checks whether exactly one block is selected in the frontend model
     * and shows a warning if that is not the case.
     */
    private void checkIfExactlyOneBlockIsSelected() {
        // Starts as false, so a failed MATLAB call is treated as no valid selection. The user then
        // sees the exception message followed by the warning.
        boolean oneBlockSelected = false;
        try {
            oneBlockSelected = oneBlockIsSelected();
        } catch (MatlabInvocationException ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage());
        }
        if (!oneBlockSelected) {
            JOptionPane.showMessageDialog(this, "First select one block from which to run the straightening process.", "No valid block selected", JOptionPane.WARNING_MESSAGE);
        }
    }
    
    /**
     * Checks if one single block is selected in the frontend-model in MATLAB.
     * @return true, when exactly one block is selected, false if none or 
     *         more than one block is selected.
     * @throws MatlabInvocationException 
     */
    private boolean oneBlockIsSelected() throws MatlabInvocationException {
        // Calls the MATLAB function by its fully qualified name and asks for one return value.
        // That value arrives as a boolean array, and its first element is the answer.
        Object[] retArray = matlabControlProxy.returningFeval("mes.more.dialogs.StraightenLines.oneBlockIsSelected", 1);
        boolean[] booleanArray = (boolean[]) retArray[0];
        return booleanArray[0];
    }

    private void resizeStartBlockCheckBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_resizeStartBlockCheckBoxActionPerformed
        // Keeps the spinner and its label enabled exactly while the resize box is checked, so only
        // the spinner value that saveSelection reads can be edited.
        if (resizeStartBlockCheckBox.isSelected()) {
            portSpacingSpinner.setEnabled(true);
            portSpacingTextField.setEnabled(true);
        } else {
            portSpacingSpinner.setEnabled(false);
            portSpacingTextField.setEnabled(false);
        }
    }//GEN-LAST:event_resizeStartBlockCheckBoxActionPerformed

}
