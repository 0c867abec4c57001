package com.pelnotra.MoRe;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A TreeFilter is used to filter a tree. <br>
 * The filtered tree is built as a copy; nodes rejected by the filter
 * condition are dropped, while their kept descendants are attached to the
 * nearest kept ancestor.
 */
public class TreeFilter {
    
    
    /**
     * The unfiltered tree is needed, to be able to copy nodes and their Data 
     * into the filtered Tree without harming the unfiltered tree.
     */
    private final DefaultMutableTreeNode rootNodeOfUnfilteredTree;
    

    /**
     * Constructor
     */
    public TreeFilter(DefaultMutableTreeNode rootNodeOfUnfilteredTree) {
        this.rootNodeOfUnfilteredTree = rootNodeOfUnfilteredTree;
    }

    /**
     * Filters a JTree
     * @param filterCondition FilterCondition to be applied to the tree. 
     * @return rootNode of filtered tree.
     */
    public DefaultMutableTreeNode filter(FilterCondition filterCondition) {
        // The new root always copies the unfiltered root's user object; the root itself is never
        // passed to the filter condition, so it is kept even when the condition would reject it.
        DefaultMutableTreeNode rootNodeOfFilteredTree = new DefaultMutableTreeNode(rootNodeOfUnfilteredTree.getUserObject());
        filterRecursively(rootNodeOfUnfilteredTree, rootNodeOfFilteredTree, filterCondition);
        return rootNodeOfFilteredTree;
    }
    
    
    private void filterRecursively(DefaultMutableTreeNode parentNodeInUnfilteredTree, DefaultMutableTreeNode parentNodeInFilteredTree, FilterCondition filterCondition) {
        // Walks the direct children in order, so kept nodes keep their original sibling order in
        // the copy.
        Enumeration<DefaultMutableTreeNode> childrenOfParentNodeInUnfilteredTree = parentNodeInUnfilteredTree.children();
        
        while(childrenOfParentNodeInUnfilteredTree.hasMoreElements()) {
            final DefaultMutableTreeNode child = childrenOfParentNodeInUnfilteredTree.nextElement();
            filterChildRecursively(child, parentNodeInFilteredTree, filterCondition);
        }
    }
    

        private void filterChildRecursively(DefaultMutableTreeNode childNodeInUnfilteredTree, DefaultMutableTreeNode parentNodeInFilteredTree, FilterCondition filterCondition) {
            // Kept nodes become new nodes holding the same user object, so the filtered tree
            // shares user objects with the unfiltered one while its node structure is separate.
            if (filterCondition.keepNode(childNodeInUnfilteredTree)) {
                final DefaultMutableTreeNode newChildNodeInFilteredTree = new DefaultMutableTreeNode(childNodeInUnfilteredTree.getUserObject());
                parentNodeInFilteredTree.add(newChildNodeInFilteredTree);
            
                filterRecursively(childNodeInUnfilteredTree, newChildNodeInFilteredTree, filterCondition);
            } else {
                // dropped node: its children are attached to the current filtered parent
                filterRecursively(childNodeInUnfilteredTree, parentNodeInFilteredTree, filterCondition);
            }
        }
    
    /**
     * The FilterCondition Interface is used to perform the filter action
     */
    interface FilterCondition {
        
        /**
         * This method encapsulates the filter condition.
         * @param node the node to be checked. 
         * @return true if the node should be kept, false if it should be dropped.
         */
        boolean keepNode(DefaultMutableTreeNode node);
    }
}
