/*
 * Tests NetworkManager's A* searches on a five-node directed network: the single cheapest path
 * counting node costs, several paths ranked by cost within depth and cost limits, and the effect
 * of weighting the estimate. It also loads a NetworkConstraint class whose bytecode is stored in a
 * database table.
 */
package oracle.spatial.network;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Arrays;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NetworkManagerTest {

    /**
     * 1->4 direct (link 1, cost 10); via node 2 (links 2, 3: cost 1 + 1, node 2 costs 5); via
     * node 3 (links 4, 5: cost 2 + 2); a link 2->1 back to the start; node 5 reaches 4 only.
     */
    private static Network network() {
        Network net = NetworkFactory.createNetwork("AStarTest");
        // Indexed by node ID, so slot 0 is unused; only node 2 has a cost.
        double[] nodeCost = {0, 0, 5, 0, 0, 0};
        for (int i = 1; i <= 5; i++)
            net.addNode(NetworkFactory.createNode(i, nodeCost[i], 0, null));
        // Each row is {link ID, start node ID, end node ID, cost}; links are followed only from
        // start to end.
        int[][] links = {{1, 1, 4, 10}, {2, 1, 2, 1}, {3, 2, 4, 1}, {4, 1, 3, 2}, {5, 3, 4, 2},
                         {6, 2, 1, 1}, {7, 5, 4, 1}};
        for (int[] l : links)
            net.addLink(NetworkFactory.createLink(l[0], net.getNode(l[1]), net.getNode(l[2]), l[3], 0, null));
        return net;
    }

    private static String ids(Path p) {
        return Arrays.toString(Arrays.stream(p.getLinkArray()).mapToInt(Link::getID).toArray());
    }

    private static String ids(Path[] ps) {
        return Arrays.toString(Arrays.stream(ps).map(NetworkManagerTest::ids).toArray());
    }

    @Test
    void shortestPathCountsNodeCostsAndNotLinkCount() {
        Network net = network();
        Path p = NetworkManager.shortestPathAStar(net, 1, 4);
        // Via node 3 costs 2 + 2 = 4, via node 2 costs 1 + 5 + 1 = 7, and the direct link costs
        // 10.
        assertEquals("[4, 5]", ids(p));
        assertEquals(1, p.getStartNode().getID());
        assertEquals(4, p.getEndNode().getID());
        assertEquals(4.0, p.getCost());
        // Node 5 only has a link out to node 4, so it cannot be reached and null comes back; an
        // unknown ID 99 also gives null.
        assertNull(NetworkManager.shortestPathAStar(net, 1, 5));
        assertNull(NetworkManager.shortestPathAStar(net, 1, 99));
    }

    @Test
    void shortestPathsInCostOrderWithoutCyclesWithinLimits() {
        Network net = network();
        // exact estimates with weight 1: cost order 4, 7, 10
        AStarCostFunction cf = (node, goal) -> node.getID() == 2 ? 1 : node.getID() == 3 ? 2 : 0;
        SystemConstraint c = new SystemConstraint(null);
        // Five paths were asked for, but only three exist without a cycle, since link 6 back to
        // node 1 only makes loops.
        Path[] ps = NetworkManager.shortestPaths(net, 1, 4, c, 5, cf, 1);
        assertEquals("[[4, 5], [2, 3], [1]]", ids(ps));
        assertEquals(7.0, ps[1].getCost());
        assertEquals("[[4, 5], [2, 3]]", ids(NetworkManager.shortestPaths(net, 1, 4, c, 2, cf, 1)));
        // The direct path costs 10, above the new limit 7, so it drops out.
        c.setMaxCost(7);
        assertEquals("[[4, 5], [2, 3]]", ids(NetworkManager.shortestPaths(net, 1, 4, c, 5, cf, 1)));
        c.setMaxDepth(1);
        // Depth 1 leaves only the one-link direct path, which already breaks the cost limit 7, so
        // nothing is left and null, not an empty array, is returned.
        assertNull(NetworkManager.shortestPaths(net, 1, 4, c, 5, cf, 1));
        // without a cost function, only paths within 1.2 times the best cost 4 are searched
        assertEquals("[[4, 5]]", ids(NetworkManager.shortestPaths(net, 1, 4, 10, 100, 5)));
        // With 1 in place of 10 no path is found; the unreachable node 5 gives null as well.
        assertNull(NetworkManager.shortestPaths(net, 1, 4, 1, 100, 5));
        assertNull(NetworkManager.shortestPaths(net, 1, 5, 10, 100, 5));
    }

    @Test
    void weightedCostFunctionChangesTheSearch() {
        Network net = network();
        // exact estimates to node 4 from nodes 2 and 3
        AStarCostFunction cf = (node, goal) -> node.getID() == 2 ? 1 : node.getID() == 3 ? 2 : 0;
        assertEquals("[4, 5]", ids(NetworkManager.shortestPathAStar(net, 1, 4, cf, 1)));
        // weight 5: f(3) = 2 + 10, f(2) = 6 + 5, so the direct link (f = 10) is popped first
        assertEquals("[1]", ids(NetworkManager.shortestPathAStar(net, 1, 4, cf, 5)));
        // A null constraint is accepted, and with weight 5 the paths come out in the order the
        // search pops them, not by cost.
        assertEquals("[[1], [2, 3], [4, 5]]", ids(NetworkManager.shortestPaths(net, 1, 4, null, 5, cf, 5)));
    }

    @Test
    void loadConstraintDefinesStoredClass(@TempDir File dir) throws Exception {
        File src = new File(dir, "StoredConstraint.java");
        Files.writeString(src.toPath(), "public class StoredConstraint implements oracle.spatial.network.NetworkConstraint {}");
        // The folder or jar holding NetworkConstraint, so the stored class compiles against it.
        String cp = new File(NetworkConstraint.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
            "-cp", cp, "-d", dir.getPath(), src.getPath()));
        try (Connection conn = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:nmtest", "scott", "tiger");
             PreparedStatement ps = conn.prepareStatement("INSERT INTO ALL_SDO_NETWORK_CONSTRAINTS VALUES (?, ?, ?)")) {
            ps.setString(1, "SCOTT");
            ps.setString(2, "StoredConstraint");
            ps.setBytes(3, Files.readAllBytes(new File(dir, "StoredConstraint.class").toPath()));
            ps.executeUpdate();
            // The class exists only in the table, not on the test's class path.
            assertThrows(ClassNotFoundException.class, () -> Class.forName("StoredConstraint"));
            NetworkConstraint c = NetworkManager.loadConstraint(conn, "SCOTT:StoredConstraint");
            assertEquals("StoredConstraint", c.getClass().getName());
            // Defined from the bytes in the SCOTT row through a JDBCClassLoader.
            assertInstanceOf(JDBCClassLoader.class, c.getClass().getClassLoader());
            // No row exists for owner OTHER, so loading fails with the bare class name as the
            // message.
            ClassNotFoundException e = assertThrows(ClassNotFoundException.class,
                () -> NetworkManager.loadConstraint(conn, "OTHER:StoredConstraint"));
            assertEquals("StoredConstraint", e.getMessage());
        }
    }
}
