package oracle.spatial.network;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * A tree of TreeNodes hanging from one root, with a direction flag and a partial-links flag. The
 * partial-links flag is only stored here and is set through setType.
 */
class TreeImpl implements Tree {

    private TreeNode root = null;
    private boolean withPartialLinks = false;

    // True = forward Tree, false = backward Tree
    private boolean forward = true;

    public TreeImpl(TreeNode root, boolean isForward) {
        this.root = root;
        this.forward = isForward;
    }

    /**
     * Creates a new Tree instance.  It will be a forward
     * tree by default.
     */
    public TreeImpl(TreeNode root) {
        // The direction stays forward through the field initializer.
        this.root = root;
    }

    public TreeNode getRootNode() {
        return root;
    }

    public boolean containsPartialLinks() {
        return withPartialLinks;
    }
    
    /**
     * Clears all TreeNodes 
     */
    public void clear() {
        // An empty tree is left as it is. Clearing is delegated to the root, which must be a
        // TreeNodeImpl.
        if( root != null )
            ((TreeNodeImpl)root).clear();
    }

    public void setType(boolean withPartialLinks) {
        this.withPartialLinks = withPartialLinks;
    }

    /**
     * <pre>
     * Return the tree in depth-first order
     *
     * Pseudo Code for DFS:
     *
     * dfs(Node)
     * begin
     *   visit Node;
     *   for each Node.childList
     *      dfs(Node.child)
     *   end forNode child
     * end dfs
     *
     * To implement with a stack, push the child nodes 
     * onto a stack in reverse order and pop them.
     *
     * <pre>
     *
     * @return the tree in depth-first order.
     */
    public TreeNode[] depthFirstSearch() {

        if (root == null) {
            return null;
        }

        Vector dfsVector = new Vector();
        // The visited set stops a node reachable twice from being listed twice. Membership relies
        // on TreeNode equals/hashCode.
        Set dfsSet = new HashSet();
        List dfsList = new ArrayList();
        dfsList.add(root);
        TreeNode[] tmp = null;
        while (!dfsList.isEmpty()) {
            TreeNode node = 
            (TreeNode)dfsList.remove(0);
            if (dfsSet.contains(node)) {
                continue;
            }
            dfsSet.add(node);
            dfsVector.add(node);
            tmp = node.getChildNodeArray();
            if (tmp == null) {
                continue;
            }
            // Children go onto the front in reverse, so the first child is taken next. For
            // children a, b, c the list front becomes a, b, c.
            for (int i = tmp.length - 1; i >= 0; i--) {
                dfsList.add(0, tmp[i]);
            }
        }

        // return the tree
        if (dfsVector == null ||
            dfsVector.size() == 0) {
            return null;
        }
        return 
        (TreeNode[])dfsVector.toArray(new TreeNode[0]);
    }

    /**
     * <pre>
     * Return the tree in breadth-first order
     *
     * Visit the nodes level by level: take a node from the
     * front of a queue, visit it and append its child nodes
     * to the end of the queue.
     *
     * <pre>
     *
     * @return the tree in breadth-first order.
     */
    public TreeNode[] breadthFirstSearch() {

        if (root == null) {
            return null;
        }

        Vector bfsVector = new Vector();
        Set bfsSet = new HashSet();
        List bfsList = new ArrayList();
        bfsList.add(root);
        TreeNode[] tmp = null;
        while (!bfsList.isEmpty()) {
            TreeNode node = 
            (TreeNode)bfsList.remove(0);
            if (bfsSet.contains(node)) {
                continue;
            }
            bfsSet.add(node);
            bfsVector.add(node);
            tmp = node.getChildNodeArray();
            if (tmp == null) {
                continue;
            }
            // Children are appended to the end, so this list acts as a FIFO queue and nodes come
            // out level by level.
            for (int i = 0; i < tmp.length; i++) {
                bfsList.add(tmp[i]);
            }
        }

        // return the tree
        if (bfsVector == null ||
            bfsVector.size() == 0) {
            return null;
        }
        return 
        (TreeNode[])bfsVector.toArray(new TreeNode[0]);
    }

    /**
     * <pre>
     * Return the tree in best first order
     *
     * Pseudo Code:
     *
     * #0 init minHeap = {root};
     * #1 X = Extract-Min-From-minHeap
     * #2 If X was encountered before then goto #1
     * #3 Visit X
     * #4 For all children of X
     * #5      insert into minHeap
     * #6 if minHeap is not empty goto #1
     * #7 Tree is discovered
     *
     * <pre>
     *
     */
    public TreeNode[] bestFirstSearch() {

        if (root == null) {
            return null;
        }

        Vector visitedVector = new Vector();
        Set visitedSet = new HashSet();
        // This is the package's own PriorityQueue. Its deleteMin order decides which reachable
        // node is visited next.
        PriorityQueue queue = new PriorityQueue();
        queue.insert(root);
        TreeNode[] tmp = null;
        while (!queue.isEmpty()) {
            TreeNode node = 
            (TreeNode)queue.deleteMin();

            if (visitedSet.contains(node)) {
                continue;
            }
            visitedSet.add(node);
            visitedVector.add(node);
            tmp = node.getChildNodeArray();
            if (tmp == null) {
                continue;
            }
            for (int i = 0; i < tmp.length; i++) {
                queue.insert(tmp[i]);
            }
        }

        // return the tree
        if (visitedVector == null ||
            visitedVector.size() == 0) {
            return null;
        }
        return 
        (TreeNode[])visitedVector.toArray(new TreeNode[0]);
    }

    /**
     * Return the leaf nodes.  
     */
    public TreeNode[] getLeafNodeArray() {

        // Leaves come back in depth-first order. The result is null when the tree is empty.
        TreeNode[] tmp = depthFirstSearch();
        if (tmp == null) {
            return null;
        }

        Vector leafNodes = new Vector();
        for (int i = 0; i < tmp.length; i++) {
            if (tmp[i].isLeafNode()) {
                leafNodes.add(tmp[i]);
            }
        }

        // return the tree
        if (leafNodes == null ||
            leafNodes.size() == 0) {
            return null;
        }
        return 
        (TreeNode[])leafNodes.toArray(new TreeNode[0]);
    }

    /**
     * Implementation for toString method
     */
    public String toString() {
        // Nodes are printed in breadth-first order.
        TreeNode[] tmp = breadthFirstSearch();
        if (tmp == null) {
            return "Empty Tree... ";
        }

        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append("Tree with " + tmp.length + 
            " nodes... : " + " forward: " + forward + "\n");
        for (int i = 0; i < tmp.length; i++) {
            strBuffer.append(tmp[i] + "\n");
        }
        return strBuffer.toString();
    }

    /**
     * Set the direction (forward /backward)
     * @param forward true if direction is forward,
     * false if backward.
     */
    public void setForward(boolean forward) {
        this.forward = forward;
    }

    /**
     * Check if the tree is logical, based on the node or
     * link of its root TreeNode
     * @return true if the tree is obtained from a logical
     * section of the network.
     */
    public boolean isLogical() {
        // The root alone decides: its node if it is a regular node, otherwise its link. An empty
        // tree or a link-less root counts as logical.
        if (root == null) {
            return true;
        }
        if (root.isRegularNode()) {
            return root.getNode().isLogical();
        }
        Link l = root.getLink();
        if (l == null) {
            return true;
        }
        return l.isLogical();
    }

    /**
     * Get a TreeNode based on the associated key
     * @param key
     * @return the node based on key.
     */
    public TreeNode get(Node key) {
        if (root == null || key == null) {
            return null;
        }
        // Matching uses TreeNode.equals against a tree node built for the key. There is no visited
        // set, unlike the search methods.
        TreeNode fake = 
        NetworkFactory.createTreeNode(key);

        List bfsList = new ArrayList();
        bfsList.add(root);
        TreeNode[] nodes = null;

        // start BFS
        while (!bfsList.isEmpty()) {
            TreeNode tmp = 
            (TreeNode)bfsList.remove(0);
            if (tmp.equals(fake)) {
                return tmp;
            }
            nodes = tmp.getChildNodeArray();
            if (nodes == null) {
                continue;
            }
            for (int i = 0; i < nodes.length; i++) {
                // Children are tested as they are enqueued, so a match returns without descending
                // further.
                if (nodes[i].equals(fake)) {
                    return nodes[i];
                }
                bfsList.add(nodes[i]);
            }
        }
        return null;
    }

    /**
     * Return the number of TreeNodes that are part of the tree.
     */
    public int size() {
        int count = 0;
        if (root == null) {
            return count;
        }
        count = 1;
        Vector bfsVector = new Vector();
        TreeNode[] nodes = null;
        bfsVector.add(root);
        while (!bfsVector.isEmpty()) {
            TreeNode tmp = 
            (TreeNode)bfsVector.remove(0);
            if (tmp == null) {
                continue;
            }
            nodes = tmp.getChildNodeArray();
            if (nodes == null) {
                continue;
            }
            for (int i = 0; i < nodes.length; i++) {
                bfsVector.add(nodes[i]);
            }
            // The root is counted up front, then each node adds the length of its child array. A
            // node listed under two parents is counted twice.
            count += nodes.length;
        }
        return count;
    }

    /**
     * Return the direction
     * @return true if the direction is forward.
     */
    public boolean isForward() {
        return forward;
    }

    /**
     * Get the subpath that leads to the given TreeNode
     */
    public SubPath getSubPath(TreeNode endNode) throws NetworkDataException {

        // The tree's direction is passed so the subpath follows the tree's orientation. endNode
        // must be a non-null TreeNodeImpl.
        boolean isForward = isForward();

        // route through nodes.
        return ((TreeNodeImpl)endNode).
                   getSubPath(isForward);
    }

}
