package oracle.spatial.router.engine;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import oracle.spatial.geocoder.client.GeocoderAddress;
import oracle.spatial.router.util.RouterDataSource;

/********************************************************************************
*
* Gives access to the Partitions of the routing network and maps geocoder
* addresses to router Loci through <code>computeLoci</code>.
* <br><br>
* Partitions are obtained from and released to a PartitionCache through
* obtainPartitionReference and releasePartitionReference. The highway
* partition is obtained once when the Network is created and is never
* released back to the cache.
***********************************************************************************/ 
public class Network {
    private PartitionCache partitionCache;
    private RouterDataSource rds;
    // You cannot release a highwayPartition back to the partitionCache
    private Partition highwayPartition;

    /**
     * The highway partition, ID 0, is taken from the cache once here and held for the life of this
     * Network.
     */
    public Network(RouterDataSource rds, int cacheSize, String tableNamePrefix) {
        this.rds = rds;
        partitionCache = new PartitionCache(rds, cacheSize, tableNamePrefix);
        highwayPartition = partitionCache.obtainPartitionReference(0);
    }

    public Partition obtainHighwayPartitionReference() {
        return highwayPartition;
    }

    public Partition obtainPartitionReference(int partitionID) {
        // ID 0 is the highway partition, and this method returns null for it; that partition is
        // reached through obtainHighwayPartitionReference.
        if (partitionID == 0) {
            return null;
        } else {
            return partitionCache.obtainPartitionReference(partitionID);
        }
    }

    /* There is no need to release highway partition back to the cache. */
    public void releasePartitionReference(Partition partition) {
        // Identity comparison; the highway partition stays held and is never handed back to the
        // cache.
        if (partition == highwayPartition) {
            return;
        } else {
            partitionCache.releasePartitionReference(partition);
        }
    }

    /**
     * Looks up the partition of the given edge in the database.
     */
    public int getPartitionIDOfEdge(long edgeID) {
        // Throws RoutingEngineException when no row matches or on SQLException. The result set,
        // statement and connection are closed in finally, and close errors are ignored.
        Connection conn = null;
        ResultSet rs = null;
        PreparedStatement stmt = null;
        try {
            conn = rds.getConnection();
            stmt = conn.prepareStatement("SELECT partition_id FROM Edge WHERE edge_id = ?");
            stmt.setLong(1, edgeID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                return rs.getInt(1);
            } else {
                throw new RoutingEngineException("[REE-0109: Could not find row corresponding " +
                                                                "to edge_id " + edgeID + " in database]");
            }
        } catch (SQLException sqle) {
            throw new RoutingEngineException("[REE-0110: SQLException caught while trying to getPartitionIDOfEdge(" +
                                             edgeID + "): [" + sqle.getMessage() + "]]");
        
        } finally {
            // return connection back to Router Data Source
            try {
                if (rs != null) rs.close();
                if (stmt != null) stmt.close();
                if (conn != null) conn.close();
            } catch (Exception ignored) {
            }
        }
        
    }

    /**
     * Maps each GeocoderAddress in <code>addresses</code> to a router Locus.
     * <br><br>
     * The positive and negative router edges of all geocoder edges are
     * retrieved in a single SQL query. If only one direction exists, that
     * edge is used (with the percentage inverted for the negative edge).
     * If both exist, the negative edge is chosen when the address side
     * differs from <code>dotTestSide</code> and the edge divider is not 'N'.
     * If neither exists, the router edge nearest to the address coordinates
     * is used, starting at its beginning; without coordinates its Locus is null.
     */
    public Locus[] computeLoci(ArrayList addresses, char dotTestSide) {
        int i, size;
        size = addresses.size();
        if (size == 0) return new Locus[0]; // no key for the IN list below
        // Each address contributes two keys, its edge ID and the negated ID. Example: 3 addresses
        // give 6 keys and capacity ceil(6/0.5) = 12.
        int hashtableCapacity = (int)(Math.ceil((2 * size)/0.5));
        float loadFactor = 0.5f;

        Map edgeEntryTable = new HashMap(hashtableCapacity, loadFactor);
        Locus resultEntries[] = null;

        StringBuffer sql  = new StringBuffer("SELECT edge_id, partition_id, divider " +
                "FROM Edge WHERE edge_id IN (");

        for (i = 0; i < size; i++) {
            GeocoderAddress address = (GeocoderAddress)addresses.get(i);
            // Both signs are queried because the router may store the edge in either direction.
            // Each ID leaves a trailing ", ".
            sql.append(address.getEdgeId() + ", " + (-address.getEdgeId()) + ", ");
        }
        // Overwrites the comma of the final ", " with ')'. For example, "IN (5, -5, " becomes "IN
        // (5, -5) ".
        sql.setCharAt(sql.length()-2, ')');
        Connection conn = null;
        ResultSet rs = null;
        Statement stmt = null;
        try {            
            conn = rds.getConnection();
            stmt =  conn.createStatement();
            rs = stmt.executeQuery(sql.toString());
            while (rs.next()) {
                EdgeEntry entry = null;
                long key = rs.getLong(1); // edge id
                int partitionID = rs.getInt(2);
                String divider = rs.getString(3);
                // Only the first character of the divider column is kept.
                entry = EdgeEntry.readEdgeEntry(partitionID, divider.charAt(0));
                // Keyed by the signed edge ID as a Long; a repeated ID overwrites the earlier
                // entry.
                edgeEntryTable.put(new Long(key), entry);
            }
        } catch (SQLException sqle) {
            throw new RoutingEngineException("[REE-0111: SQLException caught while trying to query database for router " +
                                             "edges corresponding to geocoder edges: [" +
                                             sqle.getMessage() + "]]");
        } finally {
            // return connection back to Router Data Source
            try {
                if (rs != null) rs.close();
                if (stmt != null) stmt.close();
                if (conn != null) conn.close();
            } catch (Exception ignored) {
            }
        }
        resultEntries = new Locus[size];
        for (i = 0; i < size; i++) {
            GeocoderAddress address = (GeocoderAddress)addresses.get(i);
            double[] coords = address.getCoordinates();
            long geoID = address.getEdgeId();
            float percent = (float)address.getPercent();

            char addressSide = address.getSide();
            // -1 means the partition is not yet known (0 is the highway partition). It is filled
            // from edgeEntryTable below unless the nearest-neighbour query supplies it.
            int partitionID = -1;
            Locus entry = null;

            Long posGeoID = new Long(+geoID);
            Long negGeoID = new Long(-geoID);

            boolean posIDExists = edgeEntryTable.containsKey(posGeoID);
            boolean negIDExists = edgeEntryTable.containsKey(negGeoID);

            if (posIDExists && !negIDExists) {
                // keep positive edge and percentage
            } else if (!posIDExists && negIDExists) {
                // Only the negative edge exists, and it runs the other way, so the position is
                // mirrored: 0.3 becomes 0.7.
                percent = 1 - percent;
                geoID = -geoID;
            } else if (posIDExists && negIDExists) {
                // The divider is taken from the positive edge's entry.
                EdgeEntry priPosEdge = (EdgeEntry)edgeEntryTable.get(new Long(geoID));
                char edgeDotTestSide = priPosEdge.getDivider();
                // The negative edge is used only when the address side differs from dotTestSide
                // and the divider is not 'N'.
                boolean addressOffCenter = ((addressSide != dotTestSide) &&
                                            (edgeDotTestSide != 'N'));
                if (addressOffCenter) {
                    percent = 1 - percent;
                    geoID = -geoID;
                }
            } else {
                // Neither direction exists, so the router edge nearest to the address point,
                // coords[0] and coords[1], is used instead.
                if (coords != null) {
                    StringBuffer text = new StringBuffer("SELECT /*+ INDEX(edge edge_geometry_index) */ edge_id, partition_id " + 
                        "FROM Edge E WHERE sdo_nn(E.GEOMETRY, " + 
                        "sdo_geometry(2001, 8307, sdo_point_type(" + coords[0] + ", " + coords[1] + 
                        ", NULL), NULL,NULL), " +
                        "'sdo_num_res=1')='TRUE'");
                    Connection conn2 = null;
                    ResultSet rs2 = null;
                    Statement stmt2 = null;
                    try {            
                        conn2 = rds.getConnection();
                        stmt2 =  conn2.createStatement();
                        rs2 = stmt2.executeQuery(text.toString());
                        if (rs2.next()) {
                            geoID = rs2.getLong(1); // use edge id we just found
                            // The geocoder percentage does not apply to a different edge, so the
                            // locus starts at the nearest edge's beginning.
                            percent = 0.0f; // start at beginning of the nearest edge
                            partitionID = rs2.getInt(2);
                        }
                        else {
                            // The nearest-neighbour query returned no row, so the address cannot
                            // be placed.
                            throw new RoutingEngineException("[REE-0112: For location " + 
                                                         address.getId() + ",neither positive nor negative edge exists in router " +
                                                         "schema for geocoder edge_id " + address.getEdgeId() + "!!!]");
                        }
                    } catch (SQLException sqle) {
                        throw new RoutingEngineException("[REE-0114: SQLException caught while trying to query database for router " +
                                                         "edges nearest neighbor: [" +
                                                         sqle.getMessage() + "]]");
                    } finally {
                        // return connection back to Router Data Source
                        try {
                            if (rs2 != null) rs2.close();
                            if (stmt2 != null) stmt2.close();
                            if (conn2 != null) conn2.close();
                        } catch (Exception ignored) {
                        }
                    }
                } else {
                    // Without coordinates the address cannot be placed: its Locus stays null.
                    continue;
                }
            }
            // In the table branches, geoID carries the sign already chosen, so it is a key known
            // to exist in edgeEntryTable.
            if (partitionID == -1) {
                partitionID = ((EdgeEntry)edgeEntryTable.get(new Long(geoID))).getPartitionID();
            }
            entry = new Locus(geoID, percent, partitionID);
            resultEntries[i] = entry;
        }                 // for all addresses
        return resultEntries;
    }

}
