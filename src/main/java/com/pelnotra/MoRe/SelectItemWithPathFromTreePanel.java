/*
 * Provides a panel with a filter text field above a scrollable, single-selection JTree of
 * TreeItems that carry a full path, user data and a validity flag. setRootNode installs a model,
 * builds a TreeFilter from its root and recomputes the display names. Each edit of the filter text
 * rebuilds the model from that filter, keeping items whose full path contains the text regardless
 * of case, then renames the nodes again. A root whose only child is a leaf gets that leaf
 * auto-selected. Invalid items render gray, and a double-click on a non-root row can eval a
 * configured MATLAB function with the item's full path.
 */
package com.pelnotra.MoRe;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import matlabcontrol.MatlabConnectionException;
import matlabcontrol.MatlabInvocationException;
import matlabcontrol.MatlabProxy;
import matlabcontrol.MatlabProxyFactory;

public class SelectItemWithPathFromTreePanel
extends JPanel
{
    
    private static final long serialVersionUID = 1L;
    
    private JPanel			filterPanel;
    private JTextField		filterField;
    private JTree			jTree;
    private JScrollPane		scrollPane;

    /**
     * Holds the TreeFilter built from the current root, and is re-initialized by setRootNode.
     */
    private FilterFieldListener filterFieldListener;
    
    /**
     * While null, double-clicks do nothing.
     */
    private String matlabFunctionForDoubleClick;

    public static DefaultMutableTreeNode makeTreeNode(
        String fullPath, Object userData, boolean isValidSelection
    )
    {
        return new DefaultMutableTreeNode(
            new TreeItem(fullPath, userData, isValidSelection)
        );
    }
    
    public static DefaultMutableTreeNode makeTreeNode(
        String fullPath, Object userData
    )
    {
        return makeTreeNode(fullPath, userData, true);
    }

    /**
     * The tree must exist before the filter panel, because createFilterField initializes the
     * filter from the JTree's model.
     */
    public SelectItemWithPathFromTreePanel()
    {
        this.setLayout(new BorderLayout());
        this.addScrollPaneWithTree();
        this.addFilterPanel();
    }

    //
    // Public interface:
    //

    public void setRootNode(DefaultMutableTreeNode rootNode)
    {
        // initFilterFromJTreeModel reads the root back from the JTree, so it must follow setModel.
        DefaultTreeModel treeModel = new DefaultTreeModel(rootNode);
        this.jTree.setModel(treeModel);
        
        this.filterFieldListener.initFilterFromJTreeModel();
        updateTreeNodes();
    }
    
    public JTree getjTree()
    {
        return jTree;
    }
    
    public JTextField getFilterField()
    {
        return filterField;
    }

    public void setMatlabFunctionForDoubleClick(String matlabFunction)
    {
    	this.matlabFunctionForDoubleClick = matlabFunction;
    }
    
    /**
     * Requires a selected node, since getSelectedItem dereferences the selection.
     */
    public String getFullPathOfSelectedItem()
    {
        return getSelectedItem().fullPath;
    }
    
    public Object getUserDataOfSelectedItem()
    {
        return getSelectedItem().userData;
    }
    
    //
    // Helper methods and classes:
    //

    static class TreeItem
    {
        /**
         * Written by renameNameOfTreeNodeToRelativePath and null before that; toString returns it,
         * so it is the text the JTree displays.
         */
        private String name;            // To be shown in JTree.
        public final String fullPath;
        public final Object userData;
        public final boolean isValidSelection;

        public TreeItem(String fullPath, Object userData, boolean isValidSelection)
        {
            this.fullPath = fullPath;
            this.userData = userData;
            this.isValidSelection = isValidSelection;
        }
        
        @Override
        public String toString()
        {
            return name;
        }
    }
        
    static class StringIsSubstringFilterCondition
    implements TreeFilter.FilterCondition
    {
        private final String filter;
        
        public StringIsSubstringFilterCondition(String filter)
        {
            this.filter = filter;
        }
        
        public boolean keepNode(DefaultMutableTreeNode node)
        {
            TreeItem item = (TreeItem) node.getUserObject();

            // Comparison is case-insensitive, so filter "sub" keeps "myModel/Subsystem1". An empty
            // filter keeps every node because contains("") is true.
            return item.fullPath.toUpperCase().contains(filter.toUpperCase());
        }
    }
    
	public boolean nodeIsGrayedOut(DefaultMutableTreeNode node)
	{
		// Renders the node as unselected, collapsed, non-leaf and unfocused at row 0, and then
		// inspects the resulting foreground.
		Component nodeComponent = jTree.getCellRenderer().getTreeCellRendererComponent(
			jTree, node,
			false, false, false, 0, false
		);
	
		Color foregroundColor = nodeComponent.getForeground();
		// Reference comparison with the Color.GRAY constant, which the custom renderer sets for
		// items that are not a valid selection.
		return foregroundColor == Color.GRAY;
	}

	public void selectNode(DefaultMutableTreeNode node)
	{
		// Builds the path from the model root down to node, so node must belong to the JTree's
		// current model.
		jTree.setSelectionPath(new TreePath(node.getPath()));
	}

    //
    // Initializing the panel:
    //

	private void addScrollPaneWithTree()
	{
		createScrollPaneWithTree();
		this.add(scrollPane, BorderLayout.CENTER);
	}

	private void createScrollPaneWithTree()
	{
		createTree();
	    scrollPane = new JScrollPane(this.jTree);
	}
	
	private void createTree() 
	{
        createDefaultTree();
	    setUpTree();
	}
	
	// Placeholder tree until a root node is set via 'setRootNode'.
	private void createDefaultTree()
	{

		DefaultMutableTreeNode rootNode	= createRootNodeOfDefaultTree();
		this.jTree = new JTree(rootNode);
	}
	
	private DefaultMutableTreeNode createRootNodeOfDefaultTree()
	{
        DefaultMutableTreeNode rootNode = makeTreeNode("rootNode", null);
		
        DefaultMutableTreeNode childNode1 = makeTreeNode("rootNode/childNode1", null);
		rootNode.add(childNode1);
		
        DefaultMutableTreeNode childNode2 = makeTreeNode("rootNode/childNode2", null);
		rootNode.add(childNode2);
		return rootNode;
	}
	
	private void setUpTree()
	{
	    // Single selection keeps getLastSelectedPathComponent the only selected node.
	    this.jTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
	    this.jTree.addMouseListener(new JTreeMouseListener());
        // Ten rows set the tree's preferred viewport height inside the scroll pane.
        this.jTree.setVisibleRowCount(10);
        // A height of 0 makes each row take its height from the cell renderer.
        this.jTree.setRowHeight(0);
        
        setUpJTreeToGrayOutNodesThatAreNoValidSelection();
	}

    private void setUpJTreeToGrayOutNodesThatAreNoValidSelection()
    {
        this.jTree.setCellRenderer(
            new DefaultTreeCellRenderer()
            {
                public Component getTreeCellRendererComponent(
                    JTree tree, Object value,
                    boolean selected, boolean expanded, boolean isLeaf, int row, boolean focused
                )
                {
                    // DefaultTreeCellRenderer resets the foreground on every call, so a reused
                    // renderer does not leave valid items gray.
                    Component component = super.getTreeCellRendererComponent(
                    	tree, value, selected, expanded, isLeaf, row, focused
                    );

                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
                    TreeItem item = (TreeItem) node.getUserObject();
                    // Applied after super, so gray overrides both the selected and the unselected
                    // text color.
                    if (! item.isValidSelection)
                        setForeground(Color.GRAY);
                    
                    return component;
                }
            }
        );
    }

	class JTreeMouseListener
	extends MouseAdapter
	{
	    @Override
		public void mousePressed(MouseEvent e)
		{
			// Only the second press of a double-click acts, and only when a MATLAB function has
			// been configured.
			if (    e.getClickCount() == 2
				 && matlabFunctionForDoubleClick != null
			   )
			{
				int selectedRow = jTree.getRowForLocation(e.getX(), e.getY());
				// Rejects -1 (no row under the pointer) and row 0 (the root row).
				if (selectedRow > 0)
				{
					TreePath selectedPath = jTree.getPathForLocation(e.getX(), e.getY());
					TreeItem selectedItem = (TreeItem) ((DefaultMutableTreeNode)selectedPath.getLastPathComponent()).getUserObject();

	                // Opens a MATLAB proxy on each double-click and disconnects after eval, also when
	                // eval fails. The call runs on the event thread.
	                MatlabProxyFactory matlabProxyFactory = new MatlabProxyFactory();
	                try {
						MatlabProxy matlabControlProxy = matlabProxyFactory.getProxy();
						// Single quotes are doubled to keep the path a single MATLAB string literal.
						String escapedFullPath = String.valueOf(selectedItem.fullPath).replace("'", "''");
						// For function fn and path m/It's this builds fn('m/It''s');.
						String matlabCommand = matlabFunctionForDoubleClick + "(" + "'" + escapedFullPath + "'" + ");";
						try {
							matlabControlProxy.eval(matlabCommand);
						}
						finally {
							matlabControlProxy.disconnect();
						}
					}
					catch (MatlabConnectionException error)
					{
						error.printStackTrace();
					}
					catch (MatlabInvocationException error)
					{
						error.printStackTrace();
					}
				}
			}
		}
	}
	
	private void addFilterPanel()
	{
		this.createFilterPanel();
	    this.add(this.filterPanel, BorderLayout.PAGE_START);
	}

	private void createFilterPanel()
	{
	    this.filterPanel = new JPanel();
	    this.filterPanel.setLayout(new BorderLayout());
	    this.filterPanel.setBorder(new EmptyBorder(0, 0, 5, 0));
	    addFilterField();
	}
	
	private void addFilterField()
	{
        createFilterField();
        // Without a constraint the field goes to the BorderLayout center, so it spans the panel's
        // width.
        this.filterPanel.add(filterField);
	}
	
	private void createFilterField()
	{
	    this.filterField = new JTextField();
        this.filterField.setColumns(10);
        
        this.filterFieldListener = new FilterFieldListener();
        // At this point the JTree still holds the placeholder tree; setRootNode rebuilds the
        // filter once the real root is set.
        this.filterFieldListener.initFilterFromJTreeModel();
        this.filterField.getDocument().addDocumentListener(this.filterFieldListener);
	}

    //
    // Implementing the user interface:
    //
	
	class FilterFieldListener
	implements DocumentListener
	{
	    private TreeFilter treeFilter;
	    
	    public FilterFieldListener()
	    {}
	    
	    public void initFilterFromJTreeModel()
	    {
	        // Assumes the JTree's model is a DefaultTreeModel, as both setRootNode and
	        // filterTreeNodes install.
	        DefaultTreeModel unfilteredTreeModel = (DefaultTreeModel) jTree.getModel();
	        this.treeFilter = new TreeFilter((DefaultMutableTreeNode) unfilteredTreeModel.getRoot());
	    }
	    
        public void insertUpdate(DocumentEvent e)
        {
            contentChanged(e);
        }
        
        public void removeUpdate(DocumentEvent e)
        {
            contentChanged(e);
        }
        
        public void changedUpdate(DocumentEvent e)
        {
            contentChanged(e);
        }
        
        /**
         * All three document events end here, so every keystroke rebuilds the model and then
         * recomputes names and the auto-selection.
         */
        private void contentChanged(DocumentEvent e)
        {
            filterTreeNodes();
            updateTreeNodes();
        }
        
        private void filterTreeNodes()
        {
            // The filter always starts from the root captured at init, not from the current
            // filtered model, so deleting characters widens the result again.
            DefaultMutableTreeNode filteredTree =
                treeFilter.filter(new StringIsSubstringFilterCondition(filterField.getText()));
            DefaultTreeModel filteredTreeModel = new DefaultTreeModel(filteredTree);
            // Installing the new model drops the previous selection and expansion state.
            jTree.setModel(filteredTreeModel);
        }
	}
	
	private void updateTreeNodes()
	{
	    // Names must be set before auto-selection, because the JTree shows toString, which returns
	    // the name.
	    renameNamesOfTreeNodesToRelativePath();
	    updateSelectionStateOfTree();
	}
	
	private void renameNamesOfTreeNodesToRelativePath()
	{
	    DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) this.jTree.getModel().getRoot();
	    // The visiting order does not matter, because each node reads only its parent's fullPath
	    // and never its name.
	    Enumeration<?> treeEnumeration = rootNode.depthFirstEnumeration();
        while (treeEnumeration.hasMoreElements())
        {
            renameNameOfTreeNodeToRelativePath((DefaultMutableTreeNode) treeEnumeration.nextElement());
        }
        
        ((DefaultTreeModel) this.jTree.getModel()).reload();
	}
	
	private void renameNameOfTreeNodeToRelativePath(DefaultMutableTreeNode node)
	{
	    DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) node.getParent();
	    
	    String fullPathOfNode = ((TreeItem) node.getUserObject()).fullPath;
	    
	    String nameOfNode;
	    // The root has no parent, so it shows its full path.
	    if (parentNode == null)
	    {
	        nameOfNode = fullPathOfNode;
	    }
	    else
	    {
            String fullPathOfParent = ((TreeItem) parentNode.getUserObject()).fullPath;
            
            nameOfNode = getRelativePathOfNode(fullPathOfNode, fullPathOfParent);
	    }
	    
	    ((TreeItem) node.getUserObject()).name = nameOfNode;
	}
	
    private String getRelativePathOfNode(String fullPathOfNode, String fullPathOfParent)
    {
        String relativePath;
        // An empty parent path leaves the child's full path unchanged.
        if (fullPathOfParent.isEmpty())
        {
            relativePath = fullPathOfNode;
        }
        else
        {
            // Drops the parent's path plus one separator character; for parent "myModel" and child
            // "myModel/Subsystem1", substring(8) gives "Subsystem1". This requires the child's
            // path to start with the parent's path followed by one character.
            relativePath = fullPathOfNode.substring(fullPathOfParent.length() + 1);
        }
        
        return relativePath;
    }
	
    private void updateSelectionStateOfTree()
    {
        DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) this.jTree.getModel().getRoot();
        // Auto-selects only when the root has exactly one child and that child is a leaf. For
        // example, a filter that narrows the tree to one leaf selects it, so Enter can accept it
        // at once.
        if (rootNode.getChildCount() == 1)
        {
            DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) rootNode.getChildAt(0);
            if (childNode.isLeaf())
            {
                TreePath pathToChildNode = new TreePath(new Object[]{ rootNode, childNode });
                this.jTree.setSelectionPath(pathToChildNode);
            }
        }
    }
    
    /**
     * Casts the user object of the single selected node. With no selection the dereference fails,
     * so callers must ensure a node is selected.
     */
    private TreeItem getSelectedItem()
    {
        DefaultMutableTreeNode selectedNode =
            (DefaultMutableTreeNode) this.jTree.getLastSelectedPathComponent();
        return (TreeItem) selectedNode.getUserObject();
    }
}
