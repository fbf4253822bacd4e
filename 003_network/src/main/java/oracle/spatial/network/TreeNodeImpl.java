/*
 * Represents one node of a tree grown over a network, either at a network node or at a fractional
 * position along a link, and ties each child to its parent through the tree link used to reach it.
 * addChildNode builds the tree: it records the child, its tree link and parent, and gives it an
 * accumulated cost and duration, so those totals are only right when children are added from the
 * root outward. Depth, containment and getSubPath walk the parent chain back to the root.
 * getSubPath turns that chain into a sub path over the real links, working out start and end
 * fractions and numbering it through the network.
 */
package oracle.spatial.network;

import java.util.ArrayList;
import java.util.Vector;

import oracle.spatial.geometry.JGeometry;

class TreeNodeImpl implements TreeNode {

    /**
     * Set through setParentNode, which addChildNode calls; null for the root, which ends every
     * upward walk.
     */
    private TreeNode p_parent;
    /**
     * Created on the first child, so null means leaf; emptying the list later does not set it back
     * to null, so isLeafNode stays false.
     */
    private ArrayList p_childList;

    /**
     * The link from the parent that reached this node; null at the root.
     */
    private TreeLink p_treeLink;
    /**
     * A node built from a Node sets p_node; one built from a link and fraction sets p_link and
     * p_percentage instead.
     */
    private Node p_node;
    private Link p_link;

    private double p_percentage = Double.NaN;

    /**
     * Accumulated cost and duration from the root, written by the parent's addChildNode.
     */
    private double p_cost = 0.0;
    private double p_duration = 0.0;

    public TreeNodeImpl(Node p_node) {
        this.p_node = p_node;
        // Duration starts from the node's own duration, while cost starts at 0 and does not
        // include the node's cost.
        this.p_duration=p_node.getDuration();
    }

    /**
     * A node on a link starts with cost and duration 0 until a parent's addChildNode sets them.
     */
    public TreeNodeImpl(Link p_link, double p_percentage) {
        this.p_link = p_link;
        this.p_percentage = p_percentage;
    }

    /* (non-Javadoc)
     * @see oracle.spatial.network.TreeNode#getParentNode()
     */
    public TreeNode getParentNode() {
        return p_parent;
    }

    /* (non-Javadoc)
     * @see oracle.spatial.network.TreeNode#isRegularNode()
     */
    public boolean isRegularNode() {
        return (p_node != null);
    }

    /* (non-Javadoc)
     * @see oracle.spatial.network.TreeNode#isNodeOnLink()
     */
    public boolean isNodeOnLink() {
        return ((p_link != null) && (!Double.isNaN(p_percentage)));
    }

    /* (non-Javadoc)
     * @see oracle.spatial.network.TreeNode#isLeafNode()
     */
    public boolean isLeafNode() {
        return (p_childList == null);
    }

    // Methods

    public Node getNode() {
        return p_node;
    }

    public Link getLink() {
        return p_link;
    }

    public double getPercentage() {
        return p_percentage;
    }

    /* (non-Javadoc)
     * @see oracle.spatial.network.TreeNode#addChildNode(oracle.spatial.network.TreeLink, oracle.spatial.network.TreeNode)
     */
    public void addChildNode(TreeLink treeLink, TreeNode node) {

        if (p_childList == null) {
            p_childList = new ArrayList(4);
        }

        int index = p_childList.size();

        // The child must be a TreeNodeImpl, since it is cast to set its tree link, cost, duration
        // and parent.
        p_childList.add(node);
        ((TreeNodeImpl)node).setTreeLink(treeLink);
        
        
        // assign cost
        double cost = p_cost + treeLink.getCost();
        // The child's cost is this node's accumulated cost plus the tree link's cost plus, for a
        // regular node, the node's own cost; example: 5 + 3 + 1 = 9. A node on a link adds nothing
        // of its own.
        if(node.isRegularNode())
            cost += node.getNode().getCost();
        
        // assign duration
        double duration = p_duration + treeLink.getDuration();
        // Duration accumulates the same way as cost.
        if(node.isRegularNode())
            duration += node.getNode().getDuration();        

        ((TreeNodeImpl)node).setCost(cost);
        ((TreeNodeImpl)node).setDuration(duration);

        // assign parent node
        ((TreeNodeImpl)node).setParentNode(this);

    }

    /* (non-Javadoc)
     * @see oracle.spatial.network.TreeNode#setParentNode(oracle.spatial.network.TreeNode)
     */
    public void setParentNode(TreeNode parentNode) {
        p_parent = parentNode;
    }

    /* (non-Javadoc)
     * @see oracle.spatial.network.TreeNode#getChildNodeArray()
     */
    public TreeNode[] getChildNodeArray() {
        if (p_childList == null)
            return null;

        // Returns a new array on each call, so callers can iterate it while the list changes.
        return (TreeNode[]) p_childList.toArray(new TreeNode[0]);
    }

    /* (non-Javadoc)
     * @see oracle.spatial.network.TreeNode#getTreeLink()
     */
    public TreeLink getTreeLink() {
        return p_treeLink;
    }

    /* (non-Javadoc)
     * @see oracle.spatial.network.TreeNode#setTreeLink(oracle.spatial.network.TreeLink)
     */
    public void setTreeLink(TreeLink parLink) {
        p_treeLink = parLink;
    }

    /* (non-Javadoc)
     * @see oracle.spatial.network.TreeNode#clear()
     */
    public void clear() {

        // Children are copied to an array before the list is emptied, so the recursion still
        // reaches them; the children's parent pointers are not reset.
        TreeNode[] childs = this.getChildNodeArray();

        if (p_childList != null) {
            p_childList.clear();
        }

        if (childs != null) {
            for (int i = 0; i < childs.length; i++) {
                TreeNode child = childs[i];
            ((TreeNodeImpl)child).clear();
            }
        }

    }

    /* (non-Javadoc)
     * @see oracle.spatial.network.TreeNode#removeChildNode(oracle.spatial.network.TreeNode)
     */
    public void removeChildNode(TreeNode node) {
        // A leaf or a node not in the list is ignored; indexOf matches by equals, so the first
        // child with the same node ID or link position is removed.
        if (p_childList != null) {

            // try find the child node first
            int nodeIndex = p_childList.indexOf(node);

            // remove the child node from the list, if it is there
            if (nodeIndex >= 0)
                p_childList.remove(nodeIndex);
        }

    }

    
    public boolean equals(Object o) {
        if (this == o)
            return true;

        if ((o == null) || (o.getClass() != this.getClass()))
            return false;

        TreeNode node = (TreeNode) o;

        // A regular node and a node on a link are never equal; on-link nodes need the same link ID
        // and the same percentage by ==.
        if ( this.isRegularNode() && node.isRegularNode() )
            return (this.getNode().getID() == node.getNode().getID());
        if ( this.isNodeOnLink() && node.isNodeOnLink() ){

            return (this.getLink().getID() == node.getLink().getID()) &&
                (this.getPercentage() == node.getPercentage());
        }

        return false;
    }

    public int hashCode(){
        int hash=7;

        if(this.isRegularNode()){
            //for Regular node
            hash = 31*hash + (this.getNode()==null?0:this.getNode().getID());
        }else{
            //for NodeOnLink
            int linkID=0;
            if( this.getLink()!=null){
                linkID=this.getLink().getID();
            }
            int percHash=0;
            if( !Double.isNaN(this.getPercentage())){
                long temp = Double.doubleToLongBits(this.getPercentage());
                percHash = (int)(temp ^ (temp >>> 32));
            }
            // Link ID and the percentage's folded bits are summed; a NaN percentage contributes 0.
            hash = 31*hash + linkID + percHash;
        }

        return hash;

    }

    /**
     * Orders by cost, then by node id or by link id and percentage.
     */
    public int compareTo(Object o) {
        TreeNode other = (TreeNode) o;

        // Cost decides first; only equal costs fall back to node or link identity.
        double cost = ((TreeNodeImpl)other).getCost();

        if (p_cost > cost) {
            return 1;
        } else if (p_cost < cost) {
            return -1;
        } else {
        	
            if (this.isRegularNode()) {
                int nodeID = this.getNode()
                                 .getID(),
                    cmpNodeID = 0;

                if (other.isRegularNode()) {
                    cmpNodeID = other.getNode()
                                   .getID();
                } else {
                    // Against a node on a link, the other ID counts as Integer.MIN_VALUE, so at
                    // equal cost a regular node sorts after on-link nodes.
                    cmpNodeID = Integer.MIN_VALUE;
                }

                if (nodeID > cmpNodeID) {
                    return 1;
                } else if (nodeID < cmpNodeID) {
                    return -1;
                } else
                    return 0;
            } else {
                int linkID = this.getLink().getID(),
                    cmpLinkID = 0;

                double cmpPer = 0,per = this.getPercentage();

                if (other.isRegularNode()) {
                    // Mirror of the case above: the regular node counts as the largest link ID, so
                    // this on-link node sorts before it. Example: equal cost, link 4 at 0.3
                    // against link 4 at 0.6 gives -1.
                    cmpLinkID = Integer.MAX_VALUE;
                    cmpPer = Double.MAX_VALUE;
                } else {
                    cmpLinkID = other.getLink()
                                   .getID();
                    cmpPer = other.getPercentage();
                }

                if (linkID > cmpLinkID) {
                    return 1;
                } else if (linkID < cmpLinkID) {
                    return -1;
                } else {
                    if (per > cmpPer) {
                        return 1;
                    } else if (per < cmpPer) {
                        return -1;
                    } else
                        return 0;
                }
            }
        }

    }

    public void setCost(double p_cost) {
        this.p_cost = p_cost;
    }

    public double getCost() {
        return p_cost;
    }

    public int getDepth() {

        int depth = 0;
        TreeNode cur = this;

        // Counts edges up to the root, so the root has depth 0.
        while (cur.getParentNode() != null) {
            cur = cur.getParentNode();
            depth++;
        }

        return depth;
    }

    public String toString() {

        // mainInfo prints regular nodes as Node[id] and on-link ones as Link[id] with the
        // percentage times 100.
        String str = mainInfo() + " (";

        // AttributeInfo
        if (p_parent == null) {
            str += " <Root Node> ";
        }

        if (this.isLeafNode()) {
            str += " <Leaf Node> ";
        }

        str += " Depth: " + getDepth();
        str += " Cost: " + getCost();

        str += " ) \n";

        // TreeLink
        if(getTreeLink()!=null){
            str += "TreeLink:" + p_treeLink + "\n";
        }

        // ParentNode
        if (getParentNode() != null) {
            str += "ParentNode:" +
                ((TreeNodeImpl)getParentNode()).mainInfo() + "\n";
        }

        // ChildNodes
        TreeNode[] child = getChildNodeArray();

        if (child != null) {
            str += "ChildNodes:\n";

            for (int i = 0; i < child.length; i++) {
                str += ((TreeNodeImpl)child[i]).mainInfo() + "\n";
            }
        }

        return str;
    }

    public String mainInfo() {
        String str = "";

        if (isRegularNode()) {
            str += "TreeNode" + " -> (Node[" + p_node.getID() + "]) ";
        } else {
            str += "TreeNode" + " -> (Link[" + p_link.getID() + "] @ " +
                p_percentage * 100 + " %) ";
        }

        return str;
    }

    /**
     * Builds the sub path between the root and this node; when forward is
     * true the nodes run from the root to this node, otherwise the reverse.
     */
    public SubPath getSubPath(boolean forward) throws oracle.spatial.network.NetworkDataException{
        // Walks from this node up to the root; forward inserts at the front so the root comes
        // first. Example: root R, child A, this node B gives [R, A, B] forward and [B, A, R]
        // otherwise.
        Vector<TreeNode> nodeVect=new Vector<TreeNode>();
        TreeNode curNode=this;
        while(curNode!=null){
            if(forward){
                nodeVect.add(0,curNode);
            }else{
                nodeVect.add(curNode);
            }
            curNode=curNode.getParentNode();
        }
        return makeSubPath(nodeVect,forward);
    }


    /**
     * Each tree node's tree link joins it to its parent. Fewer than two nodes, such as a root on
     * its own, give null.
     */
    private SubPath makeSubPath(Vector<TreeNode> nodeVect,boolean forward) throws oracle.spatial.network.NetworkDataException{
        if(nodeVect==null || nodeVect.size()<2){
            return null;
        }

        SubPath subpath=null;
        Node startNode=null,endNode=null;

        TreeNode firstTN=nodeVect.firstElement();
        TreeNode lastTN=nodeVect.lastElement();

        Link[] linkarr=null;

        int startLinkIndex=0;
        int endLinkIndex=0;
        double startPer=0;
        double endPer=1;

        Link firstLink=null,lastLink=null;

        int len=nodeVect.size();
        // Forward order: the tree link of element i joins elements i-1 and i, so the links come
        // from elements 1 to len-1. Reverse order: element i's tree link leads to element i+1, so
        // the links come from elements 0 to len-2.
        if(forward){
            firstLink=nodeVect.elementAt(1).getTreeLink().getLink();
            lastLink=nodeVect.elementAt(len-1).getTreeLink().getLink();
        }else{
            firstLink=nodeVect.elementAt(0).getTreeLink().getLink();
            lastLink=nodeVect.elementAt(len-2).getTreeLink().getLink();
        }

        Path path;
        // With both ends at network nodes the path runs node to node over all the links, and
        // toSubPath works out whether the end links are entered against their direction.
        if(firstTN.isRegularNode() && lastTN.isRegularNode()){
            // if they are Nodes
            startNode=firstTN.getNode();
            endNode=lastTN.getNode();
            Link[] links=new Link[nodeVect.size()-1];

            if(forward){
                for(int i=1;i<nodeVect.size();i++){
                    links[i-1]=nodeVect.elementAt(i).getTreeLink().getLink();
                }
            }else{
                for(int i=0;i<nodeVect.size()-1;i++){
                    links[i]=nodeVect.elementAt(i).getTreeLink().getLink();
                }
            }

            path= NetworkFactory.createPath(startNode,endNode,links);
            return assignID(this.toSubPath(path));
            
        }else{
            //if any end point is on link

            if (nodeVect.size() == 2) {

                startLinkIndex=0;
                double sper=0,eper=1;
                endLinkIndex=0;
                // Two elements means a single link. An on-link end takes its stored fraction; a
                // network-node first element takes 0 if it is the link's start node and 1
                // otherwise, and a network-node last element takes 1 if it is the link's end node
                // and 0 otherwise.
                if (forward) {
                    if(firstTN.isNodeOnLink()){
                        sper=firstTN.getPercentage();
                    }else{
                        eper=1;
                        if(firstTN.getNode()!=firstLink.getStartNode()){
                            sper=1;
                        }else{
                            sper=0;
                        }
                    }

                    if(lastTN.isNodeOnLink()){
                        eper=lastTN.getPercentage();
                    }else{
                        eper=0;
                        if(lastTN.getNode()!=lastLink.getEndNode()){
                            eper=0;
                        }else{
                            eper=1;
                        }
                    }

                }else{
                    eper=1;
                    if(firstTN.isNodeOnLink()){
                        sper=firstTN.getPercentage();
                    }else{
                        if(firstTN.getNode()!=firstLink.getStartNode()){
                            sper=1;
                        }else{
                            sper=0;
                        }
                    }

                    if(lastTN.isNodeOnLink()){
                        eper=lastTN.getPercentage();
                    }else{
                        eper=1;
                        if(lastTN.getNode()!=lastLink.getEndNode()){
                            eper=0;
                        }else{
                            eper=1;
                        }
                    }

                }
                startPer=sper;
                endPer=eper;

                linkarr=new Link[1];
                if(forward){
                    linkarr[0]=lastTN.getTreeLink().getLink();
                }else{
                    linkarr[0]=firstTN.getTreeLink().getLink();
                }

                startNode=linkarr[0].getStartNode();
                endNode=linkarr[0].getEndNode();
                // A start fraction above the end fraction means the walk runs against the link, so
                // the path's start and end nodes are swapped; example: from the link's end node
                // (fraction 1) to a point at 0.4.
                if(startPer>endPer){
                    //rearrange the start and end node
                    Node tmpNode=startNode;
                    startNode=endNode;
                    endNode=tmpNode;
                }


            } else {
                startLinkIndex=0;
                startPer=0;
                // For longer chains, an on-link start takes its fraction, and the path's start
                // node is the end of the first link other than the next tree node's network node.
                // A network-node start uses fraction 1 when the first link does not begin there.
                if(firstTN.isNodeOnLink()){
                    startPer=firstTN.getPercentage();
                    startNode=firstLink.getStartNode();
                    TreeNode nodeImpl=nodeVect.elementAt(1);
                    if(firstLink.getEndNode()!=nodeImpl.getNode()){
                        startNode=firstLink.getEndNode();
                    }
                }else{
                    startNode=firstTN.getNode();
                    if(firstLink.getStartNode()!=startNode){
                        startPer=1;
                    }
                }
                
                // There are len-1 links, so the last link's index is len-2; the end node is found
                // the same way, from the element before the last.
                endLinkIndex=len-2;
                endPer=1;
                if(lastTN.isNodeOnLink()){
                    endPer=lastTN.getPercentage();
                    endNode=lastLink.getEndNode();
                    TreeNode nodeImpl=nodeVect.elementAt(len-2);
                    if(lastLink.getStartNode()!=nodeImpl.getNode()){
                        endNode=lastLink.getStartNode();
                    }
                }else{
                    endNode=lastTN.getNode();
                    if(lastLink.getEndNode()!=endNode){
                        endPer=0;
                    }else{
                        endPer=1;
                    }
                }

                // Links are gathered in the same order as in the node-to-node case.
                linkarr=new Link[nodeVect.size()-1];
                if(forward){
                    for(int i=1;i<nodeVect.size();i++){
                        linkarr[i-1]=nodeVect.elementAt(i).getTreeLink().getLink();
                    }
                }else{
                    for(int i=0;i<nodeVect.size()-1;i++){
                        linkarr[i]=nodeVect.elementAt(i).getTreeLink().getLink();
                    }
                }

            }

            path= NetworkFactory.createPath(startNode,endNode,linkarr);
            // The sub path runs from startPer on the first link to endPer on the last link of this
            // path.
            subpath= NetworkFactory.createSubPath(path, startLinkIndex, startPer, endLinkIndex,endPer);
            return assignID(subpath);
        }

    }
    
    /**
     * Same structure as makeSubPath, but in reverse order on-link fractions are mirrored as 1
     * minus the stored value, and the two-element case uses only on-link fractions, leaving 0 and
     * 1 for network-node ends.
     */
    private SubPath makeSubPathBak(Vector<TreeNode> nodeVect,boolean forward) throws oracle.spatial.network.NetworkDataException{
        if(nodeVect==null || nodeVect.size()<2){
            return null;
        }

        SubPath subpath=null;
        Node startNode=null,endNode=null;

        TreeNode firstTN=nodeVect.firstElement();
        TreeNode lastTN=nodeVect.lastElement();

        Link[] linkarr=null;

        int startLinkIndex=0;
        int endLinkIndex=0;
        double startPer=0;
        double endPer=1;

        Link firstLink=null,lastLink=null;

        int len=nodeVect.size();
        if(forward){
            firstLink=nodeVect.elementAt(1).getTreeLink().getLink();
            lastLink=nodeVect.elementAt(len-1).getTreeLink().getLink();
        }else{
            firstLink=nodeVect.elementAt(0).getTreeLink().getLink();
            lastLink=nodeVect.elementAt(len-2).getTreeLink().getLink();
        }

        Path path;
        if(firstTN.isRegularNode() && lastTN.isRegularNode()){
            // if they are Nodes
            startNode=firstTN.getNode();
            endNode=lastTN.getNode();
            Link[] links=new Link[nodeVect.size()-1];

            if(forward){
                for(int i=1;i<nodeVect.size();i++){
                    links[i-1]=nodeVect.elementAt(i).getTreeLink().getLink();
                }
            }else{
                for(int i=0;i<nodeVect.size()-1;i++){
                    links[i]=nodeVect.elementAt(i).getTreeLink().getLink();
                }
            }

            path= NetworkFactory.createPath(startNode,endNode,links);
            return assignID(this.toSubPath(path))    ;

        }else{
            //if any end point is on link

            if (nodeVect.size() == 2) {

                startLinkIndex=0;
                endLinkIndex=0;
                startPer=0;
                endPer=1;
                if (forward) {
                    if(firstTN.isNodeOnLink()){
                        startPer=firstTN.getPercentage();
                    }
                    if(lastTN.isNodeOnLink()){
                        endPer=lastTN.getPercentage();
                    }
                }else{
                    if(firstTN.isNodeOnLink()){
                        startPer=1-firstTN.getPercentage();
                    }
                    if(lastTN.isNodeOnLink()){
                        endPer=1-lastTN.getPercentage();
                    }
                }

                linkarr=new Link[1];
                if(forward){
                    linkarr[0]=lastTN.getTreeLink().getLink();
                }else{
                    linkarr[0]=firstTN.getTreeLink().getLink();
                }

                startNode=linkarr[0].getStartNode();
                endNode=linkarr[0].getEndNode();
                if(startPer>endPer){
                    //rearrange the start and end node
                    Node tmpNode=startNode;
                    startNode=endNode;
                    endNode=tmpNode;
                }


            } else {
                startLinkIndex=0;
                startPer=0;
                if(firstTN.isNodeOnLink()){
                    if(forward){
                        startPer=firstTN.getPercentage();
                    }else{
                        startPer=1-firstTN.getPercentage();
                    }
                    startNode=firstLink.getStartNode();
                    TreeNode nodeImpl=nodeVect.elementAt(1);
                    if(firstLink.getEndNode()!=nodeImpl.getNode()){
                        startNode=firstLink.getEndNode();
                    }
                }else{
                    startNode=firstTN.getNode();
                    if(firstLink.getStartNode()!=startNode){
                        startPer=1;
                    }
                }
                
                endLinkIndex=len-2;
                endPer=1;
                if(lastTN.isNodeOnLink()){
                    if(forward){
                        endPer=lastTN.getPercentage();
                    }else{
                        endPer=1-lastTN.getPercentage();
                    }
                    endNode=lastLink.getEndNode();
                    TreeNode nodeImpl=nodeVect.elementAt(len-2);
                    if(lastLink.getStartNode()!=nodeImpl.getNode()){
                        endNode=lastLink.getStartNode();
                    }
                }else{
                    endNode=lastTN.getNode();
                    if(lastLink.getEndNode()!=endNode){
                        endPer=0;
                    }
                }

                linkarr=new Link[nodeVect.size()-1];
                if(forward){
                    for(int i=1;i<nodeVect.size();i++){
                        linkarr[i-1]=nodeVect.elementAt(i).getTreeLink().getLink();
                    }
                }else{
                    for(int i=0;i<nodeVect.size()-1;i++){
                        linkarr[i]=nodeVect.elementAt(i).getTreeLink().getLink();
                    }
                }

            }

            path= NetworkFactory.createPath(startNode,endNode,linkarr);
            subpath= NetworkFactory.createSubPath(path, startLinkIndex, startPer, endLinkIndex,endPer);
            return assignID(subpath);
        }

    }
    
    /**
     * Wraps a whole path into a sub path covering all of its links.
     */
    private SubPath toSubPath(Path path)throws oracle.spatial.network.NetworkDataException{
        if(path==null){
            return null;
        }
        
        // Covers the path from its first link to its last; a fraction of 1 at the start or 0 at
        // the end means the path enters or leaves that link against its direction. Example: a path
        // starting at B whose first link runs from A to B gives startPercent 1.
        int startLinkIndex=0,endLinkIndex=path.getNoOfLinks()-1;
        double startPercent=0,endPercent=1;
        Link link=path.getLinkAt(startLinkIndex);//get the first Link
        Link linkE=path.getLinkAt(endLinkIndex);//get the last link
        if(path.getStartNode()!=link.getStartNode()){//if the start node of the link is not the same as the start node of the subpath
            startPercent=1;
        }
        if(path.getEndNode()!=linkE.getEndNode()){//if the end node of the last link not the same as the entire subpath
            endPercent=0;
        }
        SubPath subpath=NetworkFactory.createSubPath(path, startLinkIndex, startPercent, endLinkIndex, endPercent);
        return subpath;
    }

    /**
     * Numbers the sub path as the network's largest sub path ID plus one, using the start node's
     * network; with no network it is returned without a new ID.
     */
    private SubPath assignID(SubPath subpath){
        if(subpath==null){
            return subpath;
        }
        Path path=subpath.getReferencePath();
        if(path==null){
            return null;
        }
        Node startNode=path.getStartNode();
        Network nw=startNode.getNetwork();
        if(nw==null){
            return subpath;
        }
        // The network is cast to NetworkImpl for caching and the counter; any exception from
        // setting the ID or caching is ignored, and the counter advances by one either way.
        int id=nw.getMaxSubPathID();
        try{
            subpath.setID(id+1);
            if(((NetworkImpl)nw).isTemporaryCachingEnabled()){
                ((NetworkImpl)nw).addTemporaryElement(subpath);
            }
        }catch(Exception e){
        }
        ((NetworkImpl)nw).advanceMaxSubPathID(1);
        return subpath;
    }
    /* (non-Javadoc)
     * @see oracle.spatial.network.TreeNode#getGeometry()
     */
    public JGeometry getGeometry() {
        // A node on a link yields a point located at its fraction along the link geometry; logical
        // links and nodes have no geometry and give null.
        if (isNodeOnLink()) {
            // case 1: node on link
            if(p_link == null) return null;

            if(p_link.isLogical()) return null;

            return NetworkUtility.locatePoint(p_link.getGeometry(), p_percentage);
        }

        // do we have a regular node?
        if (p_node != null) {
            if(p_node.isLogical()) return null;

            return p_node.getGeometry();
        }

        // ok, we actually have nothing
        return null;

    }

    /* (non-Javadoc)
     * @see oracle.spatial.network.TreeNode#containsInPath(oracle.spatial.network.Node)
     */
    public boolean containsInPath(Node node){
        if(node==null){
            return false;
        }

        TreeNode curNode=this;
        while(curNode!=null){
            // Only regular nodes are compared, by ID, from this node up to the root.
            if(curNode.isRegularNode()){
                Node n=curNode.getNode();
                if(n!=null && n.getID()==node.getID()){
                    return true;
                }
            }
            curNode=curNode.getParentNode();
        }
        return false;
    }

    /* (non-Javadoc)
     * @see oracle.spatial.network.TreeNode#containsInPath(oracle.spatial.network.Link)
     */
    public boolean containsInPath(Link link){
        if(link==null){
            return false;
        }

        TreeNode curNode=this;
        while(curNode!=null){
            // Matches the link of on-link tree nodes only; the tree links joining nodes are not
            // examined.
            Link l=curNode.getLink();
            if(l!=null && l.getID()==link.getID()){
                return true;
            }
            curNode=curNode.getParentNode();
        }
        return false;
    }

    /* (non-Javadoc)
     * @see oracle.spatial.network.TreeNode#getDuration()
     */
    public double getDuration() {
        return p_duration;
    }

    /* (non-Javadoc)
     * @see oracle.spatial.network.TreeNode#setDuration(double)
     */
    public void setDuration(double d) {
        p_duration=d;
    }

    
    /* (non-Javadoc)
     * @see oracle.spatial.network.TreeNode#deleteChildNode(oracle.spatial.network.TreeNode)
     */
    public void deleteChildNode(TreeNode treeNode){
        if(treeNode==null){
            return;
        }

        // Removes the first child equal to treeNode.
        p_childList.remove(treeNode);
    }
    
    /* (non-Javadoc)
     * @see oracle.spatial.network.TreeNode#deleteNodesInPath()
     */
    public void deleteNodesInPath(){
        TreeNode curNode=this;

        if(curNode==null){
            return;
        }

        TreeNodeImpl parNodeImpl=null;
        // Detaches each node on the way up from its parent's child list while keeping every parent
        // pointer, so upward walks such as getDepth still work from these nodes.
        while(curNode.getParentNode()!=null){
            TreeNode parNode=curNode.getParentNode();
            parNodeImpl=(TreeNodeImpl)parNode;
            parNodeImpl.deleteChildNode(curNode);
            curNode=parNode;
        }
    }

    

}
