/*
 * Shows a frame where the user picks a higher-level system from a chain of candidate paths, types
 * a name for created ports and lines, and chooses a line-naming mode. The constructor builds the
 * widgets first, then wires the tree, the name field, the Ok button, the keys and preference
 * persistence onto them. Ok is enabled only while a tree node is selected. Ok, Enter, Cancel and
 * Esc all end in closeFrame, which stores the selected row and the radio choice in user
 * Preferences before disposing; windowOpened restores them. Only the Ok path copies the choices
 * into the public result fields, which the caller reads after the frame is gone.
 */
package com.pelnotra.MoRe;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

public class AddSignalFromOrUpToHigherLevel extends javax.swing.JFrame
{
    /**
     * This class assigns the four result fields only in saveUserData, so after Cancel, Esc or the
     * title-bar close they keep their previous values, which is null for a new frame.
     */
    public String nameOfCreatedPortsAndStartLine;
    public String fullPathOfSelectedHigherSystem;
    public Object userDataOfSelectedHigherSystem;
    public SetLineNames setLineNames;

    /**
     * One constant per line-naming radio button, filled into setLineNames when the frame closes
     * with Ok.
     */
    public enum SetLineNames
    {
        OFF,
        START,
        ALL
    }

    /**
     * Order matters: initComponents must run first because every later step uses its widgets, and
     * the minimum size is taken last from the size pack() produced. The two arrays are read by
     * matching index and must hold at least one entry, and the initial name must not be null.
     */
    public AddSignalFromOrUpToHigherLevel(
            boolean addInputSignal,
            String[] fullPathsOfPotentialHigherSystems,
            Object[] userDataOfPotentialHigherSystems,
            String initialNameOfCreatedPortsAndStartLine)
    {
        initComponents();
        setUpComponents(addInputSignal, fullPathsOfPotentialHigherSystems, userDataOfPotentialHigherSystems, initialNameOfCreatedPortsAndStartLine);
        setFrameIcon();
        setMinimumSizeOfFrame();
    }

    /**
     * Only forwards the given function name to the tree panel; this class never calls it.
     */
    public void setMatlabFunctionForDoubleClickOnTreeItem(String matlabFunction)
    {
        selectItemWithPathFromTreePanel.setMatlabFunctionForDoubleClick(matlabFunction);
    }

    private void setUpComponents(
            boolean addInputSignal,
            String[] fullPathsOfPotentialHigherSystems,
            Object[] userDataOfPotentialHigherSystems,
            String initialNameOfCreatedPortsAndStartLine)
    {
        setUpPotentialHigherSystems(addInputSignal, fullPathsOfPotentialHigherSystems, userDataOfPotentialHigherSystems);
        setUpNameField(initialNameOfCreatedPortsAndStartLine);
        setUpOkButton();
        setUpKeyBindings();
        setUpUserSelectionsAreStoredOnCloseAndRestoredOnOpen();
    }

    private void setUpPotentialHigherSystems(
            boolean addInputSignal,
            String[] fullPathsOfPotentialHigherSystems,
            Object[] userDataOfPotentialHigherSystems)
    {
        setBorderTitleForPotentialHigherLevel(addInputSignal);
        setPotentialHigherSystems(fullPathsOfPotentialHigherSystems, userDataOfPotentialHigherSystems);
        expandPotentialHigherSystems();
    }

    /**
     * Replaces the empty titled border set in initComponents, so the title tells the user whether
     * they are picking a source or a destination.
     */
    private void setBorderTitleForPotentialHigherLevel(boolean addInputSignal)
    {
        String borderTitle;
        if (addInputSignal)
            borderTitle = "Select Source System";
        else
            borderTitle = "Select Destination System";
        selectHigherSystemPanel.setBorder(BorderFactory.createTitledBorder(borderTitle));
    }

    private void setPotentialHigherSystems(String[] fullPathsOfPotentialHigherSystems, Object[] userDataOfPotentialHigherSystems)
    {
        DefaultMutableTreeNode rootNode = getPotentialHigherSystemsTree(fullPathsOfPotentialHigherSystems, userDataOfPotentialHigherSystems);
        selectItemWithPathFromTreePanel.setRootNode(rootNode);
    }

    /**
     * Builds a single chain rather than a branching tree: each path becomes the only child of the
     * one before it. For paths {"m", "m/a", "m/a/b"} the result is m → m/a → m/a/b with m as root.
     * An empty paths array throws at index 0. A user-data array shorter than the paths array
     * throws once its end is passed.
     */
    private DefaultMutableTreeNode getPotentialHigherSystemsTree(String[] fullPathsOfPotentialHigherSystems, Object[] userDataOfPotentialHigherSystems)
    {
        DefaultMutableTreeNode rootNode = SelectItemWithPathFromTreePanel.makeTreeNode(fullPathsOfPotentialHigherSystems[0], userDataOfPotentialHigherSystems[0]);
        DefaultMutableTreeNode parentNode = rootNode;
        for (int i = 1; i < fullPathsOfPotentialHigherSystems.length; ++i)
        {
            DefaultMutableTreeNode childNode = SelectItemWithPathFromTreePanel.makeTreeNode(fullPathsOfPotentialHigherSystems[i], userDataOfPotentialHigherSystems[i]);
            parentNode.add(childNode);
            parentNode = childNode;
        }
        return rootNode;
    }

    /**
     * getRowCount() is read again on each pass because expanding row i makes row i+1 visible and
     * raises the count. The loop therefore walks down the whole chain even though only the first
     * row may be visible at the start.
     */
    private void expandPotentialHigherSystems()
    {
        JTree tree = selectItemWithPathFromTreePanel.getjTree();
        for (int i = 0; i < tree.getRowCount(); ++i)
        {
            tree.expandRow(i);
        }
    }

    private void setUpNameField(String initialValue)
    {
        setInitialValueOfNameField(initialValue);
        setUpFocusOnNameFieldWhenWindowIsOpened();
    }

    private void setInitialValueOfNameField(String initialValue)
    {
        nameField.setText(initialValue);
        // The caret goes to the end so typing adds to the suggested name instead of landing before
        // it; a null initial value fails here.
        nameField.setCaretPosition(initialValue.length());
    }

    private void setUpFocusOnNameFieldWhenWindowIsOpened()
    {
        // Focus goes back to the name field every time the window gains focus, not only on first
        // open, so coming back from another window always lands in the field.
        this.addWindowFocusListener(new WindowFocusListener() {

            @Override
            public void windowGainedFocus(WindowEvent e)
            {
                nameField.requestFocusInWindow();
            }

            @Override
            public void windowLostFocus(WindowEvent e)
            {
            }
        });
    }

    /**
     * The listener is added before the first update so later selection changes, including the row
     * restored on open, keep the button in step.
     */
    private void setUpOkButton()
    {
        setUpOkButtonIsUpdatedWhenHigherSystemSelectionChanges();
        updateOkButton();
    }

    private void setUpOkButtonIsUpdatedWhenHigherSystemSelectionChanges()
    {
        JTree tree = selectItemWithPathFromTreePanel.getjTree();
        tree.addTreeSelectionListener(new TreeSelectionListener() {

            @Override
            public void valueChanged(TreeSelectionEvent e)
            {
                updateOkButton();
            }
        });
    }

    private void setUpKeyBindings()
    {
        setUpFrameIsClosedWithCancelWhenEnterKeyIsPressedOnCancelButton();
        setUpFrameIsClosedWithOkWhenEnterKeyIsPressedInNameFieldOrOnOkButton();
        setUpFrameIsClosedWithCancelWhenEscKeyIsPressed();
    }

    private void setUpFrameIsClosedWithCancelWhenEnterKeyIsPressedOnCancelButton()
    {
        // Enter on a focused Cancel button closes as a cancel: preferences are stored but no
        // result field is set.
        cancelButton.addKeyListener(new KeyListener()
        {
            @Override
            public void keyPressed(KeyEvent e)
            {
                if (e.getKeyCode() == KeyEvent.VK_ENTER)
                    closeFrameWithCancel();
            }

            @Override
            public void keyTyped(KeyEvent e)
            {
            }

            @Override
            public void keyReleased(KeyEvent e)
            {
            }
        });
    }

    private void setUpFrameIsClosedWithOkWhenEnterKeyIsPressedInNameFieldOrOnOkButton()
    {
        KeyListener closeFrameWithOkOnEnterKeyListener = new CloseFrameWithOkOnEnterKeyListener();
        nameField.addKeyListener(closeFrameWithOkOnEnterKeyListener);
        okButton.addKeyListener(closeFrameWithOkOnEnterKeyListener);
    }

    /**
     * One instance serves both the name field and the Ok button. Enter closes only while a node is
     * selected; otherwise the key is ignored and the frame stays open.
     */
    class CloseFrameWithOkOnEnterKeyListener implements KeyListener
    {
        @Override
        public void keyTyped(KeyEvent e)
        {
        }

        @Override
        public void keyPressed(KeyEvent e)
        {
            if ((e.getKeyCode() == KeyEvent.VK_ENTER) && dialogReadyForOk())
                closeFrameWithOk();
        }

        @Override
        public void keyReleased(KeyEvent e)
        {
        }
    }

    private void setUpFrameIsClosedWithCancelWhenEscKeyIsPressed()
    {
        Action closeFrameWithCancelAction = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                closeFrameWithCancel();
            }
        };
        // The binding goes into the root pane's WHEN_IN_FOCUSED_WINDOW map, so Esc cancels
        // whichever component holds focus.
        FrameUtils.bindKeyStrokeInFrameToAction(this, KeyEvent.VK_ESCAPE, "ESCAPE", closeFrameWithCancelAction);
    }

    private void setUpUserSelectionsAreStoredOnCloseAndRestoredOnOpen()
    {
        // windowOpened fires on the first showing, after the tree is built, so a restored row has
        // rows to match. windowClosing fires only for the title-bar close; Ok and Cancel call
        // dispose() directly, which does not raise windowClosing, so closeFrame stores the
        // preferences itself.
        this.addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowOpened(WindowEvent e)
            {
                restoreDialogUserPreferences();
            }

            @Override
            public void windowClosing(WindowEvent e)
            {
                storeDialogUserPreferences();
            }
        });
    }
    /**
     * The node is named after this class under the user root, so every instance of this frame for
     * the same OS user reads and writes the same stored selection.
     */
    private static final Preferences DIALOG_USER_PREFERENCES = Preferences.userRoot().node(AddSignalFromOrUpToHigherLevel.class.getName());

    private void storeDialogUserPreferences()
    {
        storeSelectedHigherSystemRow();
        storeSetNameAtSelection();
    }

    private void restoreDialogUserPreferences()
    {
        restoreSelectedHigherSystemRow();
        restoreSetNameAtSelection();
    }

    /**
     * Only the first selected row is kept. With no selection nothing is written, and the value
     * from an earlier session stays in place.
     */
    private void storeSelectedHigherSystemRow()
    {
        int[] selectedHigherSystemRows= selectItemWithPathFromTreePanel.getjTree().getSelectionRows();
        if (selectedHigherSystemRows != null && selectedHigherSystemRows.length > 0)
        {
            int selectedHigherSystemRow = selectedHigherSystemRows[0];
            DIALOG_USER_PREFERENCES.putInt("selectedHigherSystemRow", selectedHigherSystemRow);
        }
    }

    private void restoreSelectedHigherSystemRow()
    {
        int selectedHigherSystemRow = DIALOG_USER_PREFERENCES.getInt("selectedHigherSystemRow", -1);
        // The stored value is a row index, not a path, so it is range-checked against the current
        // tree, which may have fewer rows. With a different chain the same index can point at a
        // different system. Selecting the row fires the selection listener, which enables Ok.
        if (selectedHigherSystemRow >= 0 && selectedHigherSystemRow < selectItemWithPathFromTreePanel.getjTree().getRowCount())
        {
            selectItemWithPathFromTreePanel.getjTree().setSelectionRow(selectedHigherSystemRow);
        }
    }

    private void storeSetNameAtSelection()
    {
        // Stored as three separate flags that mirror the radio buttons, not as a SetLineNames
        // value.
        DIALOG_USER_PREFERENCES.putBoolean("setLineNamesOff", lineNamesOffRadioButton.isSelected());
        DIALOG_USER_PREFERENCES.putBoolean("setLineNamesStart", lineNamesStartLineRadioButton.isSelected());
        DIALOG_USER_PREFERENCES.putBoolean("setLineNamesAll", lineNamesAllLinesRadioButton.isSelected());
    }

    private void restoreSetNameAtSelection()
    {
        // The defaults select Off when nothing has been stored yet; initComponents leaves all
        // three buttons unselected.
        lineNamesOffRadioButton.setSelected(DIALOG_USER_PREFERENCES.getBoolean("setLineNamesOff", true));
        lineNamesStartLineRadioButton.setSelected(DIALOG_USER_PREFERENCES.getBoolean("setLineNamesStart", false));
        lineNamesAllLinesRadioButton.setSelected(DIALOG_USER_PREFERENCES.getBoolean("setLineNamesAll", false));
    }

    private void setFrameIcon()
    {
        // getResource resolves the name relative to this class's package on the classpath.
        ImageIcon imageIcon =  new ImageIcon(this.getClass().getResource("toolIcon.png"));
        setIconImage(imageIcon.getImage());
    }

    private void setMinimumSizeOfFrame()
    {
        // Called after pack(), so the current size is the packed preferred size and the user
        // cannot shrink the frame below it.
        setMinimumSize(getSize());
    }

    private void updateOkButton()
    {
        okButton.setEnabled(dialogReadyForOk());
    }

    private void closeFrameWithOk()
    {
        // The readiness check is repeated here so the button and the key listener both obey the
        // same rule before the results are written.
        if (dialogReadyForOk())
            saveSelectionAndCloseFrame();
    }

    /**
     * A selected node is the only requirement; the name field is not checked, so an empty name is
     * accepted.
     */
    private boolean dialogReadyForOk()
    {
        return higherSystemIsSelected();
    }

    private boolean higherSystemIsSelected()
    {
        JTree tree = selectItemWithPathFromTreePanel.getjTree();
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
        return node != null;
    }

    /**
     * Cancel leaves the result fields untouched; storing preferences and disposing happen in
     * closeFrame.
     */
    private void closeFrameWithCancel()
    {
        closeFrame();
    }

    private void saveSelectionAndCloseFrame()
    {
        saveUserData();
        closeFrame();
    }

    /**
     * The name is taken exactly as typed. The final else also covers the case where no radio
     * button is selected, which then gives ALL.
     */
    private void saveUserData()
    {
        nameOfCreatedPortsAndStartLine = nameField.getText();
        fullPathOfSelectedHigherSystem = selectItemWithPathFromTreePanel.getFullPathOfSelectedItem();
        userDataOfSelectedHigherSystem = selectItemWithPathFromTreePanel.getUserDataOfSelectedItem();
        if (lineNamesOffRadioButton.isSelected())
            setLineNames = SetLineNames.OFF;
        else if (lineNamesStartLineRadioButton.isSelected())
            setLineNames = SetLineNames.START;
        else
            setLineNames = SetLineNames.ALL;
    }

    /**
     * Ok, Cancel, Enter and Esc all close through here, so preferences are stored on each of these
     * paths before dispose() releases the window.
     */
    private void closeFrame()
    {
        storeDialogUserPreferences();
        dispose();
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        buttonGroupNoLineStartLineAllLines = new javax.swing.ButtonGroup();
        outerEmptyBorderPanel = new javax.swing.JPanel();
        contentPanel = new javax.swing.JPanel();
        selectHigherSystemPanel = new javax.swing.JPanel();
        selectItemWithPathFromTreePanel = new SelectItemWithPathFromTreePanel();
        portNamePanel = new javax.swing.JPanel();
        innerPortNamePanel = new javax.swing.JPanel();
        nameField = new javax.swing.JTextField();
        setNamePanel = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        lineNamesOffRadioButton = new javax.swing.JRadioButton();
        lineNamesStartLineRadioButton = new javax.swing.JRadioButton();
        lineNamesAllLinesRadioButton = new javax.swing.JRadioButton();
        buttonPanel = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        // The title-bar close disposes the frame; it does not hide it or exit the application.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new java.awt.BorderLayout(0, 5));

        outerEmptyBorderPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
        outerEmptyBorderPanel.setLayout(new java.awt.BorderLayout(0, 5));

        contentPanel.setLayout(new java.awt.BorderLayout());

        // An empty title here; setBorderTitleForPotentialHigherLevel later replaces the whole
        // border with the real title.
        selectHigherSystemPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        selectHigherSystemPanel.setLayout(new java.awt.BorderLayout(5, 0));

        selectItemWithPathFromTreePanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // A null preferred size makes the panel compute its size from its contents, which pack()
        // then uses.
        selectItemWithPathFromTreePanel.setPreferredSize(null);
        selectHigherSystemPanel.add(selectItemWithPathFromTreePanel, java.awt.BorderLayout.CENTER);

        contentPanel.add(selectHigherSystemPanel, java.awt.BorderLayout.CENTER);

        portNamePanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Name of Created Ports and Lines"));
        portNamePanel.setLayout(new java.awt.BorderLayout());

        innerPortNamePanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));
        innerPortNamePanel.setLayout(new javax.swing.BoxLayout(innerPortNamePanel, javax.swing.BoxLayout.PAGE_AXIS));
        innerPortNamePanel.add(nameField);

        setNamePanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        jLabel1.setText("Line Names:");
        setNamePanel.add(jLabel1);

        // All three buttons share one ButtonGroup, so selecting one clears the others.
        buttonGroupNoLineStartLineAllLines.add(lineNamesOffRadioButton);
        lineNamesOffRadioButton.setText("Off");
        setNamePanel.add(lineNamesOffRadioButton);

        buttonGroupNoLineStartLineAllLines.add(lineNamesStartLineRadioButton);
        lineNamesStartLineRadioButton.setText("Start Line");
        setNamePanel.add(lineNamesStartLineRadioButton);

        buttonGroupNoLineStartLineAllLines.add(lineNamesAllLinesRadioButton);
        lineNamesAllLinesRadioButton.setText("All Lines");
        setNamePanel.add(lineNamesAllLinesRadioButton);

        innerPortNamePanel.add(setNamePanel);

        portNamePanel.add(innerPortNamePanel, java.awt.BorderLayout.CENTER);

        contentPanel.add(portNamePanel, java.awt.BorderLayout.SOUTH);

        outerEmptyBorderPanel.add(contentPanel, java.awt.BorderLayout.CENTER);

        // A single-row GridLayout gives Ok and Cancel cells of equal size, whatever sizes are set
        // on each button.
        buttonPanel.setLayout(new java.awt.GridLayout(1, 0, 5, 0));

        okButton.setText("Ok");
        // Starts disabled; setUpOkButton then brings it in line with the tree selection.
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

        outerEmptyBorderPanel.add(buttonPanel, java.awt.BorderLayout.SOUTH);

        getContentPane().add(outerEmptyBorderPanel, java.awt.BorderLayout.CENTER);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed
        closeFrameWithOk();
    }//GEN-LAST:event_okButtonActionPerformed

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        closeFrameWithCancel();
    }//GEN-LAST:event_cancelButtonActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.ButtonGroup buttonGroupNoLineStartLineAllLines;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton cancelButton;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JPanel innerPortNamePanel;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JRadioButton lineNamesAllLinesRadioButton;
    private javax.swing.JRadioButton lineNamesOffRadioButton;
    private javax.swing.JRadioButton lineNamesStartLineRadioButton;
    /**
     * Public, unlike the other widgets, so code outside this class can read or change the name
     * field directly.
     */
    public javax.swing.JTextField nameField;
    private javax.swing.JButton okButton;
    private javax.swing.JPanel outerEmptyBorderPanel;
    private javax.swing.JPanel portNamePanel;
    private javax.swing.JPanel selectHigherSystemPanel;
    private SelectItemWithPathFromTreePanel selectItemWithPathFromTreePanel;
    private javax.swing.JPanel setNamePanel;
    // End of variables declaration//GEN-END:variables
}
