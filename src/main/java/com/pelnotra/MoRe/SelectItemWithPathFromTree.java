/*
 * Shows a frame in which the user picks one node from a filterable tree and, on Ok or Enter,
 * stores that node's full path and user data before disposing the frame. The constructor builds
 * the frame, adds an info-message strip above the tree panel and an optional Ok/Cancel row, and
 * then syncs the Ok button with the current selection. Tree selection events re-run that check, so
 * Ok is enabled only while a node whose TreeItem is a valid selection is selected. Cancel, Esc and
 * the window's close button leave both result fields null, because only
 * saveSelectedNodeAndCloseFrame sets them.
 */
package com.pelnotra.MoRe;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The frame is its own focus listener, which passes frame focus on to the filter field. It is also
 * the key listener of the JTree, which handles Enter and Esc while the tree has focus.
 */
public class SelectItemWithPathFromTree
extends JFrame
implements FocusListener, KeyListener
{
	
    private static final long serialVersionUID = 1L;

    /**
     * Handed to the tree panel in createTreePanel, and returned unchanged by getRootTreeNode.
     */
    private final DefaultMutableTreeNode rootTreeNode;

    /**
     * When true, addButtons is skipped and okButton stays null, so updateOkButton and
     * okButtonIsEnabled must guard against null and only Enter on the tree can accept a node.
     */
    private final boolean noButtons;

    private SelectItemWithPathFromTreePanel treePanel;

    private JPanel treeAndInfoMessagePanel;
    private JPanel infoMessagePanel;
    private JLabel infoMessageLabel;
    
	private JButton okButton;

    /**
     * Null until saveSelectedNodeAndCloseFrame runs; any other way of closing leaves it null.
     */
    private String fullPathOfSelectedItem;
    private Object userDataOfSelectedItem;

    
    /**
     * The TreeItem's display name is not set here; the panel derives it from fullPath relative to
     * the parent each time the tree is installed or filtered.
     */
    public static DefaultMutableTreeNode makeTreeNode(
        String fullPath, Object userData, boolean isValidSelection
    )
    {
        return new DefaultMutableTreeNode(
            new SelectItemWithPathFromTreePanel.TreeItem(fullPath, userData, isValidSelection)
        );
    }
    
    /**
     * Items built this way are always selectable.
     */
    public static DefaultMutableTreeNode makeTreeNode(
        String fullPath, Object userData
    )
    {
        return makeTreeNode(fullPath, userData, true);
    }

    public SelectItemWithPathFromTree(DefaultMutableTreeNode tree)
    {
        this(tree, false);
    }

    /**
     * updateOkButton must run after addFrameContent because it reads the panel's JTree.
     * setRootNode may already have selected a lone leaf child of the root, so Ok can start
     * enabled.
     */
    public SelectItemWithPathFromTree(DefaultMutableTreeNode tree, boolean noButtons)
    {
        this.rootTreeNode = tree;
        this.noButtons = noButtons;

        initFrame();
        addFrameContent();

        updateOkButton();
    }

    //
    // Public interface:
    //

    public void setMatlabFunctionForDoubleClick(String matlabFunction)
    {
        this.treePanel.setMatlabFunctionForDoubleClick(matlabFunction);
    }

    public void setInfoMessage(String infoMessage)
    {
        // An empty message leaves the strip hidden, and a strip that is already shown is not
        // hidden again. The html wrapper makes the JLabel render the text as HTML.
        if (!infoMessage.isEmpty())
        {
            this.infoMessageLabel.setText(
                "<html>" + infoMessage + "</html>"
            );
            this.infoMessagePanel.setVisible(true);
        }
    }

    public String getFullPathOfSelectedItem()
    {
        return fullPathOfSelectedItem;
    }

    public Object getUserDataOfSelectedItem()
    {
        return userDataOfSelectedItem;
    }

    public DefaultMutableTreeNode getRootTreeNode()
    {
        return rootTreeNode;
    }
    
    /**
     * isShowing also needs every ancestor visible and the frame on screen, so this is false before
     * setVisible(true) even after a message was set.
     */
    public boolean infoMessageIsShown()
    {
        return infoMessageLabel.isShowing();
    }
    
    public String getInfoMessageShown()
    {
        return infoMessageLabel.getText();
    }
    
    public void selectNode(DefaultMutableTreeNode node)
    {
        this.treePanel.selectNode(node);
    }
    
    public boolean okButtonIsEnabled()
    {
        // okButton is null when the frame was built with noButtons, which reports false.
        return okButton != null && okButton.isEnabled();
    }
    
    //
    // Initializing the frame:
    //

    private void initFrame()
    {
        this.setIconOfFrame();

        this.setSize(400, 500);

        this.getRootPane().setBorder(
        	new EmptyBorder(8, 8, 8, 8)
    	);
        
        // Frame focus is redirected to the filter field in focusGained, so the user can type a
        // filter at once.
        addFocusListener(this);
        // windowClosing does nothing here, so the JFrame default close operation (hide) applies
        // and no result is stored.
        this.addWindowListener(new MyWindowListener());

        this.setUpFrameIsClosedWhenEscKeyIsPressed();
    }

    private void setIconOfFrame()
    {
        // The resource is resolved relative to this class's package.
        ImageIcon imageIcon =
            new ImageIcon(this.getClass().getResource("toolIcon.png"));
        this.setIconImage(imageIcon.getImage());
    }

    private void addFrameContent()
    {
        this.addTreeAndInfoMessagePanel();
        if (! this.noButtons)
            this.addButtons();
    }

	private void addTreeAndInfoMessagePanel()
	{
		this.createTreeAndInfoMessagePanel();
		this.add(this.treeAndInfoMessagePanel, BorderLayout.CENTER);
	}

	private void createTreeAndInfoMessagePanel()
	{
		this.createEmptyTreeAndInfoMessagePanel();
		this.addInfoMessagePanel();
		this.addTreePanel();
	}

	private void createEmptyTreeAndInfoMessagePanel()
	{
		this.treeAndInfoMessagePanel = new JPanel();
		
        this.treeAndInfoMessagePanel.setLayout(new BorderLayout());
        this.treeAndInfoMessagePanel.setBorder(new EmptyBorder(5, 5, 5, 5));
	}
    
    private void addInfoMessagePanel()
    {
    	this.createInfoMessagePanel();
    	this.treeAndInfoMessagePanel.add(this.infoMessagePanel, BorderLayout.NORTH);
    }
    
    private void createInfoMessagePanel()
    {
    	this.infoMessagePanel = new JPanel();
    	this.infoMessagePanel.setLayout(new BorderLayout());
    	this.infoMessagePanel.setBorder(new EmptyBorder(0, 0, 5, 0));
    	
    	this.infoMessageLabel = new JLabel();
    	this.infoMessageLabel.setIcon(new ImageIcon(
    		SelectItemWithPathFromTree.class.getResource("warningIconBW_16_16.png")
    	));
    	// The Font.BOLD bit is cleared from the current style and every other bit is kept; for
    	// example, BOLD|ITALIC (3) & ~BOLD (1) gives ITALIC (2).
    	final Font infoMessageLabelFont = this.infoMessageLabel.getFont();
    	this.infoMessageLabel.setFont(
    		infoMessageLabelFont.deriveFont(infoMessageLabelFont.getStyle() & ~Font.BOLD)
		);
    	this.infoMessagePanel.add(this.infoMessageLabel, BorderLayout.CENTER);
    	
    	// Stays hidden until setInfoMessage receives non-empty text.
    	this.infoMessagePanel.setVisible(false);
    }
    
    private void addTreePanel()
    {
        this.createTreePanel();
        this.treeAndInfoMessagePanel.add(this.treePanel, BorderLayout.CENTER);
    }

    private void createTreePanel()
    {
        this.treePanel = new SelectItemWithPathFromTreePanel();
        // setRootNode replaces the panel's placeholder tree and rebuilds its filter from this
        // root, so it must run before the listeners use the tree.
        this.treePanel.setRootNode(this.rootTreeNode);
        this.treePanel.getjTree().addTreeSelectionListener(
            new MyTreeSelectionListener()
        );
        // Registered on the JTree rather than on the frame, so keyPressed sees Enter only while
        // the tree has focus.
        this.treePanel.getjTree().addKeyListener(this);
        // This listener is separate from the frame's own FocusListener, which handles focus on the
        // frame itself.
        this.treePanel.getjTree().addFocusListener(new JTreeFocusListener());
    }

    private void setUpFrameIsClosedWhenEscKeyIsPressed()
    {
        Action closeFrameWithCancelAction =
            new AbstractAction()
            {
                public void actionPerformed(ActionEvent e)
                {
                    dispose();
                }
            };
        // Esc anywhere in the frame disposes it without storing a result, the same as Cancel.
        FrameUtils.bindKeyStrokeInFrameToAction(
            this,
            KeyEvent.VK_ESCAPE, "ESCAPE",
            closeFrameWithCancelAction
        );
    }

    private void addButtons()
    {
        JPanel buttonPanel = new JPanel();

        // One row with two equal-width cells, with 5 px between Ok and Cancel.
        GridLayout gridLayout = new GridLayout(1, 2);
        gridLayout.setHgap(5);
        buttonPanel.setLayout(gridLayout);

        // Enabled and disabled only through updateOkButton.
        this.okButton = new JButton("Ok");
        this.okButton.addActionListener(new OkButtonPressedListener());
        buttonPanel.add(this.okButton);
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new CancelButtonPressedListener());
        buttonPanel.add(cancelButton);

        buttonPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        this.add(buttonPanel, BorderLayout.PAGE_END);
    }
    
    //
    // Implementing the user interface:
    //

    class OkButtonPressedListener
    implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            saveSelectedNodeAndCloseFrame();
        }
    }

    class CancelButtonPressedListener
    implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            dispose();
        }
    }

    class MyTreeSelectionListener
    implements TreeSelectionListener
    {
        public void valueChanged(TreeSelectionEvent e)
        {
            updateOkButton();
        }
    }
    
    /**
     * Returns false when nothing is selected. Otherwise the result comes from the isValidSelection
     * flag of the selected node's TreeItem.
     */
    private boolean validItemSelectedInTree()
    {
        boolean isValid = false;

        DefaultMutableTreeNode selectedNode =
            (DefaultMutableTreeNode) treePanel.getjTree().getLastSelectedPathComponent();
        if (selectedNode != null)
        {
            SelectItemWithPathFromTreePanel.TreeItem selectedItem =
                (SelectItemWithPathFromTreePanel.TreeItem) selectedNode.getUserObject();
            isValid = selectedItem.isValidSelection;
        }

        return isValid;
    }

    private void updateOkButton()
    {
        if (this.okButton != null)
            this.okButton.setEnabled(validItemSelectedInTree());
    }
    
    public void focusGained(FocusEvent e)
    {
        this.treePanel.getFilterField().requestFocusInWindow();
    }

    public void focusLost(FocusEvent e)
    {}
    
	class JTreeFocusListener
	implements FocusListener
	{
	    public void focusGained(FocusEvent e)
	    {
	        // When the tree gains focus with nothing selected, row 0 (the root) is selected so
	        // keyboard navigation has a starting point. This also fires MyTreeSelectionListener,
	        // which updates Ok.
	        if (SelectItemWithPathFromTree.this.treePanel.getjTree().getSelectionCount() == 0)
	        {
	            SelectItemWithPathFromTree.this.treePanel.getjTree().setSelectionRow(0);
	        }
	    }
	
	    public void focusLost(FocusEvent e)
	    {}
	}
	
	class MyWindowListener
	extends WindowAdapter
	{
	    @Override
	    public void windowClosing(WindowEvent windowEvent)
	    {}
	}
    
	/**
	 * Reached only from Ok, which is enabled only for a valid selection, and from Enter, which
	 * checks validItemSelectedInTree first. The two result fields are written before dispose.
	 */
	private void saveSelectedNodeAndCloseFrame()
	{
        DefaultMutableTreeNode selectedNode =
            (DefaultMutableTreeNode) this.treePanel.getjTree().getLastSelectedPathComponent();
        this.fullPathOfSelectedItem = ((SelectItemWithPathFromTreePanel.TreeItem) selectedNode.getUserObject()).fullPath;
        this.userDataOfSelectedItem = ((SelectItemWithPathFromTreePanel.TreeItem) selectedNode.getUserObject()).userData;
        this.dispose();
	}

    public void keyTyped(KeyEvent e)
    {}
    
    public void keyPressed(KeyEvent e)
    {
        // Enter is ignored unless a valid item is selected. Esc here duplicates the frame-wide key
        // binding while the tree has focus.
        if (e.getKeyCode() == KeyEvent.VK_ENTER && validItemSelectedInTree())
            saveSelectedNodeAndCloseFrame();
        else if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
            dispose();        
    }
    
    public void keyReleased(KeyEvent e)
    {}
    
	//
	// Only for testing:
	//

	public static void main(String[] args)
	{
		DefaultMutableTreeNode rootNode = makeTreeNode("myModel", null, true);
		
		DefaultMutableTreeNode childNode1 = makeTreeNode("myModel/Subsystem1", null, true);
		rootNode.add(childNode1);

		// Marked invalid, so the renderer grays it out and selecting it keeps Ok disabled.
		DefaultMutableTreeNode childNode2 = makeTreeNode("myModel/Subsystem2", null, false);
		rootNode.add(childNode2);

		SelectItemWithPathFromTree frame = new SelectItemWithPathFromTree(rootNode);
		frame.setInfoMessage(
			"Signal to be removed is used in another branch. " +
			"Blocks above branch point are grayed out and cannot be selected."
		);
		frame.setVisible(true);
	}

}
