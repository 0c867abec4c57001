/*
 * Tests TreeFilter by building a small Swing tree, filtering out nodes whose text starts with "-",
 * and comparing bracketed text renderings. The expected result keeps the root, moves kept
 * descendants of dropped nodes up to the nearest kept ancestor in their old order, and leaves the
 * input tree unchanged.
 */
package com.pelnotra.MoRe;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

public class TreeFilterTest {

    private static DefaultMutableTreeNode node(String name, DefaultMutableTreeNode... children) {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(name);
        for (DefaultMutableTreeNode child : children)
            node.add(child);
        return node;
    }

    /** The tree as text: each node's user object, with its children in brackets. */
    private static String describe(DefaultMutableTreeNode node) {
        List<String> children = new ArrayList<>();
        for (int i = 0; i < node.getChildCount(); i++)
            children.add(describe((DefaultMutableTreeNode) node.getChildAt(i)));
        // A leaf renders as its text alone, e.g. "c"; a parent appends List.toString of its
        // children, e.g. "a[c, e, f]".
        return node.getUserObject() + (children.isEmpty() ? "" : children.toString());
    }

    @Test
    public void keptDescendantsOfRejectedNodesHangOnTheNearestKeptAncestorInTheirOldOrder() {
        DefaultMutableTreeNode root = node("-root",
            node("a", node("-b", node("c"), node("-d", node("e")), node("f"))),
            node("g"));

        // "-b" and "-d" fail the predicate, so c, e and f end up directly under a.
        DefaultMutableTreeNode filtered = new TreeFilter(root).filter(n -> !((String) n.getUserObject()).startsWith("-"));

        assertEquals("-root[a[c, e, f], g]", describe(filtered));
        assertEquals("the unfiltered tree stays as it was",
            "-root[a[-b[c, -d[e], f]], g]", describe(root));
    }
}
