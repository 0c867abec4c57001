/*
 * Opens a small demo model through the Matlab class, then shows one of six MoRe dialogs chosen by
 * the single command-line argument and prints what it returns. main fills the model with
 * openDemoModel, builds the chosen dialog with sample inputs, blocks in showAndWaitUntilClosed
 * until the frame is no longer visible, and then prints each result through print as "name =
 * value". StraightenLinesDialog stays open after Apply, so its values are printed from an extra
 * Apply listener each time Apply is pressed, not after closing.
 */
package com.pelnotra.MoRe.example;

import java.awt.EventQueue;

import javax.swing.JFrame;
import javax.swing.tree.DefaultMutableTreeNode;

import com.mathworks.jmi.Matlab;
import com.pelnotra.MoRe.AddSignalFromOrUpToHigherLevel;
import com.pelnotra.MoRe.MatchBlockSizeToIconText;
import com.pelnotra.MoRe.RenameSignalAndPortsForward;
import com.pelnotra.MoRe.SelectBlockAndInportAndPortName;
import com.pelnotra.MoRe.SelectItemWithPathFromTree;
import com.pelnotra.MoRe.StraightenLinesDialog;

/**
 * Plays the toolbox's part for one dialog, named by the one argument: opens a small model in the
 * MATLAB stand-in, creates and shows the dialog, waits until it is closed in any of its ways and
 * prints what the toolbox reads back, one line each.
 */
public class ToolboxExample {

    /**
     * The model is opened before the switch, so this happens even when the argument is unknown and
     * only the usage line is printed.
     */
    public static void main(String[] args) throws Exception {
        openDemoModel();
        // With zero or several arguments the empty string matches no case, so control reaches
        // default and args[0] is never read.
        switch (args.length == 1 ? args[0] : "") {
            case "SelectItemWithPathFromTree": {
                // Nodes take full paths. The row label is relative to the parent, so this child
                // shows as Subsystem1. A false third argument marks the node as one that is grayed
                // out and cannot be accepted.
                DefaultMutableTreeNode rootNode = SelectItemWithPathFromTree.makeTreeNode("myModel", null, true);
                rootNode.add(SelectItemWithPathFromTree.makeTreeNode("myModel/Subsystem1", null, true));
                rootNode.add(SelectItemWithPathFromTree.makeTreeNode("myModel/Subsystem2", null, false));
                SelectItemWithPathFromTree dialog = new SelectItemWithPathFromTree(rootNode);
                dialog.setInfoMessage(
                    "Signal to be removed is used in another branch. " +
                    "Blocks above branch point are grayed out and cannot be selected.");
                // A double-click on a row below the root calls this MATLAB function with that
                // row's full path.
                dialog.setMatlabFunctionForDoubleClick("open_system");
                showAndWaitUntilClosed(dialog);
                // Both getters stay null when the dialog is closed with Cancel or Esc.
                print("getFullPathOfSelectedItem()", dialog.getFullPathOfSelectedItem());
                print("getUserDataOfSelectedItem()", dialog.getUserDataOfSelectedItem());
                break;
            }
            case "AddSignalFromOrUpToHigherLevel": {
                // The two arrays are parallel: picking the system at index i reads back the user
                // data at index i, so demo/Subsystem gives 2.0.
                AddSignalFromOrUpToHigherLevel dialog = new AddSignalFromOrUpToHigherLevel(true,
                    new String[] { "demo", "demo/Subsystem" }, new Object[] { 1.0, 2.0 }, "signal");
                dialog.setMatlabFunctionForDoubleClickOnTreeItem("open_system");
                showAndWaitUntilClosed(dialog);
                // These are public fields rather than getters. After Esc,
                // fullPathOfSelectedHigherSystem stays null.
                print("nameOfCreatedPortsAndStartLine", dialog.nameOfCreatedPortsAndStartLine);
                print("fullPathOfSelectedHigherSystem", dialog.fullPathOfSelectedHigherSystem);
                print("userDataOfSelectedHigherSystem", dialog.userDataOfSelectedHigherSystem);
                print("setLineNames", dialog.setLineNames);
                break;
            }
            case "RenameSignalAndPortsForward": {
                // The radio buttons and check boxes start from the choices stored by the last
                // accepted dialog, so the printed options can differ from run to run.
                RenameSignalAndPortsForward dialog = new RenameSignalAndPortsForward("default signal name");
                showAndWaitUntilClosed(dialog);
                print("closedWithOk()", dialog.closedWithOk());
                print("getNewName()", dialog.getNewName());
                // After Ok, exactly one of this and isSourceOfSignalRadioButtonSelected is true,
                // since they are a radio pair.
                print("isSelectionRadioButtonSelected()", dialog.isSelectionRadioButtonSelected());
                print("isSourceOfSignalRadioButtonSelected()", dialog.isSourceOfSignalRadioButtonSelected());
                print("isRenameGotoFromCheckBoxSelected()", dialog.isRenameGotoFromCheckBoxSelected());
                print("isApplyPreferencesCheckBoxSelected()", dialog.isApplyPreferencesCheckBoxSelected());
                break;
            }
            case "MatchBlockSizeToIconText": {
                // 6 and 2 are the config padding width and height, shown while Override Config
                // Values is unchecked. A stored override from an earlier run shows the user's own
                // values instead.
                MatchBlockSizeToIconText dialog = new MatchBlockSizeToIconText(6, 2);
                showAndWaitUntilClosed(dialog);
                print("closedWithOk()", dialog.closedWithOk());
                print("getPaddingWidth()", dialog.getPaddingWidth());
                print("getPaddingHeight()", dialog.getPaddingHeight());
                print("changeWidthOnlyIsChecked()", dialog.changeWidthOnlyIsChecked());
                print("sameSizeForBlocksOfSameTypeIsChecked()", dialog.sameSizeForBlocksOfSameTypeIsChecked());
                break;
            }
            case "SelectBlockAndInportAndPortName": {
                // With the demo model, typing demo/Subsystem offers free inports 2 and 3 because
                // inport 1 has a line. For demo/Gain no inport is free and Ok stays disabled.
                SelectBlockAndInportAndPortName dialog = new SelectBlockAndInportAndPortName("in");
                showAndWaitUntilClosed(dialog);
                // This stays null if the dialog is closed with Esc.
                print("fullPathOfSelectedBlock", dialog.fullPathOfSelectedBlock);
                print("freePortSelected", dialog.freePortSelected);
                print("selectedNumberOfFreePort", dialog.selectedNumberOfFreePort);
                print("selectedPortName", dialog.selectedPortName);
                break;
            }
            case "StraightenLinesDialog": {
                StraightenLinesDialog dialog = new StraightenLinesDialog();
                // saveSelection copies the controls into the public fields before they are read.
                // portSpacingForStartBlock keeps its old value, 0 at first, while Resize Start
                // Block is unchecked.
                dialog.applyButton.addActionListener(e -> {
                    dialog.saveSelection();
                    print("straightenIncomingLines", dialog.straightenIncomingLines);
                    print("straightenOutgoingLines", dialog.straightenOutgoingLines);
                    print("straightenRecursive", dialog.straightenRecursive);
                    print("stopAtLinesToSubsystems", dialog.stopAtLinesToSubsystems);
                    print("resizeStartBlock", dialog.resizeStartBlock);
                    print("portSpacingForStartBlock", dialog.portSpacingForStartBlock);
                });
                showAndWaitUntilClosed(dialog);
                break;
            }
            default:
                // Printed to standard error, after the demo model has already been opened.
                System.err.println("One argument: SelectItemWithPathFromTree, AddSignalFromOrUpToHigherLevel, "
                    + "RenameSignalAndPortsForward, MatchBlockSizeToIconText, SelectBlockAndInportAndPortName "
                    + "or StraightenLinesDialog");
        }
    }

    /**
     * demo/Subsystem is the current and the only selected block; inport 1 of demo/Subsystem and
     * of demo/Gain has a line.
     */
    private static void openDemoModel() {
        // The third argument is the inport count. Three inports with a line on inport 1 leave
        // inports 2 and 3 free for SelectBlockAndInportAndPortName.
        Matlab.addBlock("demo/Subsystem", "SubSystem", 3);
        Matlab.addLine("demo/Subsystem", 1);
        // The current block is what Get Selected Block fills in.
        Matlab.setCurrentBlock("demo/Subsystem");
        // Exactly one block is selected, so Apply in StraightenLinesDialog shows no warning. With
        // zero or two selected blocks it would show one.
        Matlab.selectBlock("demo/Subsystem");
        Matlab.addBlock("demo/Sum", "Sum", 2);
        // A Gain with its one inport connected has no free inport, so it is the case where Ok
        // stays disabled.
        Matlab.addBlock("demo/Gain", "Gain", 1);
        Matlab.addLine("demo/Gain", 1);
    }

    /** Frames left at HIDE_ON_CLOSE are only hidden by the close box, so each is disposed after. */
    private static void showAndWaitUntilClosed(JFrame dialog) throws Exception {
        // setVisible runs on the event dispatch thread. The main thread then polls every 100 ms,
        // and isVisible turns false for Ok, Cancel, Esc and the close box alike.
        EventQueue.invokeAndWait(() -> dialog.setVisible(true));
        while (dialog.isVisible())
            Thread.sleep(100);
        // dispose also runs on the event dispatch thread, after the loop has seen the frame
        // hidden.
        EventQueue.invokeAndWait(dialog::dispose);
    }

    private static void print(String name, Object value) {
        // String concatenation prints a null result as "null" instead of throwing.
        System.out.println(name + " = " + value);
    }
}
