/*
 * Builds the network described below and checks how sub paths of a path and of a tree get their
 * costs, durations and geometry, and which sub path bounds are refused. It also covers how trees
 * are walked and pruned, and the text OraTst.print writes. JUnit makes a fresh instance per test,
 * and fields initialize in declaration order, so each test gets its own network and tree.
 */
package oracle.spatial.network;

import static oracle.spatial.network.NetworkFactory.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import oracle.spatial.geometry.JGeometry;
import org.junit.jupiter.api.Test;

/**
 * Network: n1 (0,0), n2 (10,0), n3 (10,10), n4 (20,10), n5 (0,10), node cost = ID, duration =
 * ID / 10. Links L10 n1->n2, L11 n3->n2, L12 n3->n4, L13 n5->n1, L14 n1->n3. Path p: n1 L10 n2
 * L11 (reversed) n3 L12 n4, cost 40, duration 12.
 */
class NetworkModelTest {

    /**
     * Declared first because node and link add to it while the later fields are being initialized.
     */
    Network net = createNetwork("net");
    Node n1 = node(1, 0, 0), n2 = node(2, 10, 0), n3 = node(3, 10, 10), n4 = node(4, 20, 10), n5 = node(5, 0, 10);
    Link l10 = link(10, n1, n2, 10, 5), l11 = link(11, n3, n2, 10, 4), l12 = link(12, n3, n4, 10, 2),
         l13 = link(13, n5, n1, 20, 8), l14 = link(14, n1, n3, 30, 3);
    Path p = createPath(n1, n4, new Link[] {l10, l11, l12});

    Node node(int id, double x, double y) {
        Node n = createNode(id, id, id / 10.0, new JGeometry(x, y, 0));
        net.addNode(n);
        return n;
    }

    Link link(int id, Node s, Node e, double cost, double duration) {
        double[] a = s.getGeometry().getPoint(), b = e.getGeometry().getPoint();
        Link l = createLink(id, s, e, cost, duration, JGeometry.createLinearLineString(new double[] {a[0], a[1], b[0], b[1]}, 2, 0));
        net.addLink(l);
        return l;
    }

    static void assertCost(double cost, double duration, SubPath s) {
        assertEquals(cost, s.getCost(), 1e-9);
        assertEquals(duration, s.getDuration(), 1e-9);
    }

    @Test
    void subPathCostDurationGeometryOrder() throws Exception {
        SubPath whole = createSubPath(p, 0, 0, 2, 1);
        // 40 is the link costs 10 + 10 + 10 plus the node costs 1 + 2 + 3 + 4; the duration 12 is
        // likewise 11 + 1.0.
        assertEquals(40, p.getCost(), 1e-9);
        assertCost(p.getCost(), p.getDuration(), whole);
        assertTrue(whole.isFullPath());
        // reversed start link, node n3 after it, half of L12
        SubPath multi = createSubPath(p, 1, 0.5, 2, 0.5);
        // 13 is half of L11 (5) plus n3 (3) plus half of L12 (5), and 3.3 is 2 + 0.3 + 1: nodes
        // inside the span count in full, while the partly covered ends add only their share of the
        // link.
        assertCost(13, 3.3, multi);
        assertFalse(multi.isFullPath());
        // L11 runs from n3 to n2 but is walked backwards here, so going from 0.75 down to 0.25
        // follows the path and covers half the link.
        SubPath one = createSubPath(p, 1, 0.75, 1, 0.25);
        assertCost(5, 2, one);
        SubPath first = createSubPath(p, 0, 0.2, 0, 0.7);
        assertCost(5, 2.5, first);
        // Running a link from end to end also takes in both end nodes: 10 + 1 + 2 = 13 and 5 + 0.1
        // + 0.2 = 5.3.
        assertCost(13, 5.3, createSubPath(p, 0, 0, 0, 1));

        // a one-link path walked against its link
        Path back = createPath(n2, n3, new Link[] {l11});
        assertTrue(back.isLinkReversed(0));
        // On a reversed link the path starts at fraction 1 and ends at 0; 15 is 10 plus n2's 2
        // plus n3's 3.
        SubPath backWhole = createSubPath(back, 0, 1, 0, 0);
        assertTrue(backWhole.isFullPath());
        assertCost(back.getCost(), back.getDuration(), backWhole);
        assertEquals(15, back.getCost(), 1e-9);

        multi.computeGeometry(0);
        // Starts at (10, 5), half way along L11, runs up to n3 and goes on to the middle of L12.
        assertArrayEquals(new double[] {10, 5, 10, 10, 15, 10}, multi.getGeometry().getOrdinatesArray(), 1e-9);
        one.computeGeometry(0);
        // Ordinates follow the path, not the link: 0.75 along L11 from (10, 10) is (10, 2.5).
        assertArrayEquals(new double[] {10, 2.5, 10, 7.5}, one.getGeometry().getOrdinatesArray(), 1e-9);
        whole.computeGeometry(0);
        assertArrayEquals(new double[] {0, 0, 10, 0, 10, 10, 20, 10}, whole.getGeometry().getOrdinatesArray());

        // by cost, equal costs by "startLinkID:endLinkID"
        SubPath[] sorted = {whole, one, multi, first};
        Arrays.sort(sorted);
        // first and one both cost 5, and first's key 10:10 sorts before one's 11:11.
        assertArrayEquals(new SubPath[] {first, one, multi, whole}, sorted);

        int items = net.getCache().size();
        whole.setUserData("k", "v");
        assertEquals("v", whole.getUserData("k"));
        assertEquals(items + 1, net.getCache().size());
        NetworkCacheItem item = net.getCache().getCacheItem(items);
        assertTrue(item.isModifyingMode());
        assertSame(whole, item.getObject());
    }

    @Test
    void invalidSubPaths() {
        // Refused in turn: a start index after the end index, an end index past the three links,
        // and fractions outside 0 to 1.
        assertThrows(NetworkDataException.class, () -> createSubPath(p, 2, 0, 1, 1));
        assertThrows(NetworkDataException.class, () -> createSubPath(p, 0, 0, 3, 1));
        assertThrows(NetworkDataException.class, () -> createSubPath(p, 0, 1.5, 0, 1));
        assertThrows(NetworkDataException.class, () -> createSubPath(p, 0, 0, 1, -0.1));
        // start past end in path order on one link
        assertThrows(NetworkDataException.class, () -> createSubPath(p, 0, 0.7, 0, 0.2));
        // L11 is reversed in p, so going from 0.2 to 0.7 on it runs against the path.
        assertThrows(NetworkDataException.class, () -> createSubPath(p, 1, 0.2, 1, 0.7));
    }

    TreeNode root = createTreeNode(n1), t2 = createTreeNode(n2), t3 = createTreeNode(n3), t3b = createTreeNode(n3),
             ta = createTreeNode(l12, 0.5), tb = createTreeNode(l13, 0.25);
    Tree tree = createTree(root, true);

    // root n1 -> tb (L13 @ 0.25, against L13), t2 -> t3 -> ta (L12 @ 0.5), t3b (n3 again, by L14)
    void buildTree() {
        // L13 runs from n5 to n1, so leaving n1 along it goes from fraction 1 down to 0.25.
        root.addChildNode(createTreeLink(l13, 1, 0.25), tb);
        root.addChildNode(createTreeLink(l10), t2);
        root.addChildNode(createTreeLink(l14), t3b);
        t2.addChildNode(createTreeLink(l11), t3);
        t3.addChildNode(createTreeLink(l12, 0, 0.5), ta);
    }

    @Test
    void treeOrdersCostsSubPathsAndGeometry() throws Exception {
        buildTree();
        // n3 is reached twice: the searches list it once
        assertArrayEquals(new TreeNode[] {root, tb, t2, t3, ta}, tree.depthFirstSearch());
        // t3b sits at depth 1 and is met before t3, so t3, and with it ta, are left out of the
        // breadth-first walk.
        assertArrayEquals(new TreeNode[] {root, tb, t2, t3b}, tree.breadthFirstSearch());
        // By cost the order is root 0, t2 12, tb 15, t3 25, ta 30; t3b at 33 comes after t3 and is
        // dropped as a second n3.
        assertArrayEquals(new TreeNode[] {root, t2, tb, t3, ta}, tree.bestFirstSearch());
        // t3b has no children but is left out, as in the depth-first walk.
        assertArrayEquals(new TreeNode[] {tb, ta}, tree.getLeafNodeArray());
        assertEquals(6, tree.size());
        assertSame(t2, tree.get(n2));
        assertNull(tree.get(n4));

        // t2's cost is L10's 10 plus n2's 2, without the root's cost, while its duration 5.3 is 5
        // + 0.2 plus the root's 0.1.
        assertEquals(12, t2.getCost(), 1e-9);
        assertEquals(5.3, t2.getDuration(), 1e-9);
        // tb covers three quarters of L13: 0.75 * 20 = 15, and 0.75 * 8 + 0.1 = 6.1.
        assertEquals(15, tb.getCost(), 1e-9);
        assertEquals(6.1, tb.getDuration(), 1e-9);
        // ta costs 12 + 10 + n3's 3 + half of L12's 10 = 30.
        assertEquals(30, ta.getCost(), 1e-9);
        assertEquals(10.6, ta.getDuration(), 1e-9);

        SubPath fw = tree.getSubPath(ta);
        assertEquals(1, fw.getID());
        assertEquals(1, net.getMaxSubPathID());
        assertArrayEquals(new Link[] {l10, l11, l12}, fw.getReferencePath().getLinkArray());
        assertEquals(0.5, fw.getEndPercentage());
        // 31 adds the root node's cost 1 to ta's 30.
        assertCost(31, 10.6, fw);

        tree.setForward(false);
        net.setTemporaryCachingEnabled(true);
        SubPath bw = tree.getSubPath(ta);
        assertEquals(2, bw.getID());
        // Only this second sub path, made after temporary caching was switched on, is counted in
        // the network and cached as an add.
        assertEquals(1, net.getNoOfSubPaths());
        assertTrue(net.getCache().getCacheItem(net.getCache().size() - 1).isAddingMode());
        Path bp = bw.getReferencePath();
        assertArrayEquals(new Link[] {l12, l11, l10}, bp.getLinkArray());
        assertSame(n4, bp.getStartNode());
        assertSame(n1, bp.getEndNode());
        assertCost(31, 10.6, bw);

        tree.setForward(true);
        SubPath toB = tree.getSubPath(tb);
        // The reference path takes all of L13 and so ends at n5; 16 is 15 plus n1's 1.
        assertSame(n5, toB.getReferencePath().getEndNode());
        assertCost(16, 6.1, toB);

        assertArrayEquals(new double[] {15, 10}, ta.getGeometry().getPoint(), 1e-9);
        // A quarter of the way from n5 (0, 10) to n1 (0, 0).
        assertArrayEquals(new double[] {0, 7.5}, tb.getGeometry().getPoint(), 1e-9);
        assertSame(n2.getGeometry(), t2.getGeometry());
        // The partial tree link's geometry runs from the parent n1 to the point, against L13's own
        // direction.
        assertArrayEquals(new double[] {0, 0, 0, 7.5}, tb.getTreeLink().getGeometry().getOrdinatesArray(), 1e-9);
        assertArrayEquals(new double[] {10, 10, 15, 10}, ta.getTreeLink().getGeometry().getOrdinatesArray(), 1e-9);
        assertSame(l10.getGeometry(), t2.getTreeLink().getGeometry());

        // ta's route from the root passes n1, n2 and n3; n5 is not on it.
        assertTrue(ta.containsInPath(n2));
        assertFalse(ta.containsInPath(n5));
        assertTrue(ta.containsInPath(l12));
        assertFalse(ta.containsInPath(l10));

        ta.deleteNodesInPath();
        // The branch t2, t3, ta is removed, so t3b is now the n3 the walk keeps.
        assertArrayEquals(new TreeNode[] {root, tb, t3b}, tree.depthFirstSearch());
    }

    String out(Runnable r) {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            r.run();
        } finally {
            System.setOut(old);
        }
        return buf.toString();
    }

    @Test
    void printNetworkObjects() throws Exception {
        Node n6 = node(6, 5, 5);
        // Nodes are sorted by ID and printed five to a line, separated by tabs.
        assertEquals("\n- No Of Nodes: (6)\n Node[1] \t Node[2] \t Node[3] \t Node[4] \t Node[5] \t\n Node[6]\n",
                     out(() -> OraTst.print(new Node[] {n6, n3, n1, n5, n2, n4})));
        assertEquals("\n- No Of Links: (2)\n Link[10] \t Link[13]\n", out(() -> OraTst.print(new Link[] {l13, l10})));
        p.setID(7);
        assertEquals(" Path[7] ( Node[1]-> Node[4], Cost: 40):\n", out(() -> OraTst.print(p)));
        SubPath[] subs = {createSubPath(p, 1, 0.5, 2, 0.5), createSubPath(p, 0, 0.25, 0, 1)};
        // Sub paths are listed by cost: 9.5, three quarters of L10 plus n2's 2, comes before 13.
        assertEquals("\n- No Of SubPaths: (2)\n"
                     + " SubPath: ( Path Start Node[1]-> End Node[4])\n  Start Link Index[0]:10[25%], End Link Index[0]:10[100%], Cost:9.5\n"
                     + " SubPath: ( Path Start Node[1]-> End Node[4])\n  Start Link Index[1]:11[50%], End Link Index[2]:12[50%], Cost:13\n\n",
                     out(() -> OraTst.print(subs)));

        buildTree();
        String t = out(() -> OraTst.print(tree));
        assertTrue(t.startsWith("Tree with 4 nodes... :  forward: true\nTreeNode -> (Node[1])  ( <Root Node>  Depth: 0 Cost: 0.0 ) \n"), t);
        assertTrue(t.contains("TreeNode -> (Link[13] @ 25.0 %)  ( <Leaf Node>  Depth: 1 Cost: 15.0 ) \nTreeLink: Link[13] @ (100.0 % ~ 25.0 %) \n"), t);

        net.addPath(p);
        net.setTemporaryCachingEnabled(true);
        tree.getSubPath(ta).setUserData("k", "v");
        // n6 makes six nodes, and the one sub path is the one made with temporary caching on.
        assertEquals("- Network:\n-  Metadata:\nNetwork Name: net\n-  No Of Nodes: 6\n-  No Of Links: 5\n"
                     + "-  No Of Paths: 1\n-  No Of SubPaths: 1\n", out(() -> OraTst.print(net)));
        String c = out(() -> OraTst.print(net.getCache()));
        assertTrue(c.startsWith("Cache Items:( \n ( [Add]: Node[1] )\n"), c);
        // Items follow the order of adding: n6 after the field links, then p, then the sub path's
        // add and its user-data change.
        assertTrue(c.contains(" ( [Add]: Link[14] )\n ( [Add]: Node[6] )\n ( [Add]: Path[7] )\n ( [Add]:  ( [Mod]: \n)"), c);

        // Ordinates are printed five points to a line, and the length 1 + 1 + 1 + 1 + 1 + 1 + 1.5
        // = 6.5 follows them.
        assertEquals("\tGType:2 SRID:8307 NoOfDims:2\nOrdinates:(\n\t0 0, 1 0, 1 1, 2 1, 2 2, \n\t3 2, 3 3.5\n)\n\tLength:6.5\n",
                     out(() -> OraTst.print(JGeometry.createLinearLineString(new double[] {0, 0, 1, 0, 1, 1, 2, 1, 2, 2, 3, 2, 3, 3.5}, 2, 8307))));
        assertEquals("\tGType:1 SRID:0 NoOfDims:2\nOrdinates:(\n\t0.5 1.25\n)\n", out(() -> OraTst.print(new JGeometry(0.5, 1.25, 0))));
    }
}
