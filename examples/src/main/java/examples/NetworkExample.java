/*
 * Builds a six-node directed grid whose link costs are travel times and prints it. It then finds
 * the cheapest path from node 1 to node 6 and its near-cheapest alternatives, and cuts a sub path
 * out of the best path and computes its geometry. Last, it builds a tree by hand and prints the
 * sub path to a point half way along a link. node and link both add to the shared static network.
 */
package examples;

import oracle.spatial.geometry.JGeometry;
import oracle.spatial.network.Link;
import oracle.spatial.network.Network;
import oracle.spatial.network.NetworkFactory;
import oracle.spatial.network.NetworkManager;
import oracle.spatial.network.Node;
import oracle.spatial.network.OraTst;
import oracle.spatial.network.Path;
import oracle.spatial.network.SubPath;
import oracle.spatial.network.Tree;
import oracle.spatial.network.TreeNode;

/**
 * Builds a small street grid, finds the best path across it with A*, takes a sub path of it, and
 * builds a tree with a sub path to one of its nodes.
 */
public class NetworkExample {

    static Network net = NetworkFactory.createNetwork("GRID");

    static Node node(int id, double x, double y) {
        Node n = NetworkFactory.createNode(id, 0, 0, new JGeometry(x, y, 0));
        net.addNode(n);
        return n;
    }

    /** A straight link whose cost and duration are its travel time: length / speed. */
    static Link link(int id, Node s, Node e, double speed) {
        double[] a = s.getGeometry().getPoint(), b = e.getGeometry().getPoint();
        // Straight-line length: link 101 is 10 long at speed 20, so it costs 0.5, and footpath 108
        // is about 22.36 long at speed 2, costing about 11.18.
        double length = Math.hypot(b[0] - a[0], b[1] - a[1]);
        Link l = NetworkFactory.createLink(id, s, e, length / speed, length / speed,
            JGeometry.createLinearLineString(new double[] {a[0], a[1], b[0], b[1]}, 2, 0));
        net.addLink(l);
        return l;
    }

    public static void main(String[] args) throws Exception {
        //  n4 -- n5 -- n6
        //  |     |     |
        //  n1 == n2 == n3
        Node[] n = {node(1, 0, 0), node(2, 10, 0), node(3, 20, 0), node(4, 0, 10), node(5, 10, 10), node(6, 20, 10)};
        // the bottom street is fast, the diagonal 108 a slow footpath
        Link[] l = {link(101, n[0], n[1], 20), link(102, n[1], n[2], 20), link(103, n[0], n[3], 10),
                    link(104, n[3], n[4], 10), link(105, n[4], n[5], 10), link(106, n[1], n[4], 12.5),
                    link(107, n[2], n[5], 10), link(108, n[0], n[5], 2)};

        OraTst.print(net);
        OraTst.print(n);
        OraTst.print(l);

        System.out.println("\nA* path from node 1 to node 6:");
        // With zero node costs the routes cost 0.5 + 0.5 + 1 = 2.0 via n3 (101, 102, 107), 0.5 +
        // 0.8 + 1 = 2.3 via n5 (101, 106, 105), 3 via n4, and about 11.18 on 108, so the first is
        // the best path.
        Path path = NetworkManager.shortestPathAStar(net, 1, 6);
        OraTst.print(path);
        OraTst.print(path.getLinkArray());
        // 1.2 times 2.0 is 2.4, so only the 2.0 and 2.3 paths qualify.
        Path[] paths = NetworkManager.shortestPaths(net, 1, 6, 10, 100, 3);
        System.out.println("\nPaths from node 1 to node 6 within 1.2 times the best cost (3 at most):");
        // print sorts paths by ID
        for (int i = 0; i < paths.length; i++)
            paths[i].setID(i + 1);
        OraTst.print(paths);

        System.out.println("\nSub path from the middle of its first link to the middle of its last:");
        // On the best path this runs from (5, 0) to (20, 5) and costs 0.25 + 0.5 + 0.5 = 1.25.
        SubPath sub = NetworkFactory.createSubPath(path, 0, 0.5, path.getNoOfLinks() - 1, 0.5);
        OraTst.print(sub);
        sub.computeGeometry(0);
        OraTst.print(sub.getGeometry());

        System.out.println("\nTree from node 1, with a tree node half way along link 105:");
        TreeNode root = NetworkFactory.createTreeNode(n[0]), t2 = NetworkFactory.createTreeNode(n[1]),
                 t3 = NetworkFactory.createTreeNode(n[2]), t5 = NetworkFactory.createTreeNode(n[4]),
                 half = NetworkFactory.createTreeNode(l[4], 0.5);
        root.addChildNode(NetworkFactory.createTreeLink(l[0]), t2);
        t2.addChildNode(NetworkFactory.createTreeLink(l[1]), t3);
        t2.addChildNode(NetworkFactory.createTreeLink(l[5]), t5);
        // Tree link over the first half of 105, from n5 toward n6.
        t5.addChildNode(NetworkFactory.createTreeLink(l[4], 0, 0.5), half);
        Tree tree = NetworkFactory.createTree(root, true);
        OraTst.print(tree);
        System.out.println("Sub path to the tree node on link 105:");
        // Costs 0.5 + 0.8 + 0.5 = 1.8, along 101, 106 and half of 105.
        OraTst.print(tree.getSubPath(half));
    }
}
