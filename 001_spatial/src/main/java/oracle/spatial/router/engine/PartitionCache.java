package oracle.spatial.router.engine;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import oracle.spatial.router.util.RouterDataSource;
import oracle.sql.BLOB;

/**
 * PartitionCache stores partitions in memory for use during routing
 * requests. The cache uses an LRU policy for evicting partitions from the cache
 * to make space for partitions that are being read from the database.
 */
public class PartitionCache {

    private RouterDataSource rds;
    private int cacheSizeLimit;
    private int currentCacheSize;
    /**
     * Keys are Integer partition IDs; currentCacheSize counts the entries, and obtain and evict
     * change both together.
     */
    private Map partitionMap; /* A map from Integers -> Entrys */
    /**
     * One buffer is reused for every load. Its only caller here is synchronized, so two loads
     * never fill it at once.
     */
    private byte[] blobBuffer;
    private String partition_table_name = "partition";

    /**
     * An Entry stores an actual partition, its lastAccessTime, and its
     * referenceCount (or the number of concurrent requests that need the
     * partition).
     * 
     * The LRU policy is based on lastAccessTime and referenceCount.
     */
    private static class Entry {
        Partition partition;
        long lastAccessTime;
        int referenceCount;
    }

    /**
     * @param cacheSizeLimit
     *            The maximum number of partitions that the Cache can hold at
     *            any one time. Must be at least 1.
     */
    PartitionCache(RouterDataSource rds, int cacheSizeLimit,
            String partition_table_name) {
        // With a limit of 0 the map is empty yet counted as full, so obtainPartitionReference
        // would find nothing to evict and wait forever.
        if (cacheSizeLimit < 1) {
            throw new RoutingEngineException("[REE-0113: "
                    + "Ridiculously low cacheSizeLimit provided to PartitionCache constructor: " + cacheSizeLimit + "]");
        }
        this.cacheSizeLimit = cacheSizeLimit;
        this.currentCacheSize = 0;
        this.rds = rds;
        this.partition_table_name = partition_table_name;
        allocateBlobBuffer();
        // The capacity is twice the limit with a load factor of 0.5, so the map never rehashes
        // while it stays within the limit. For example, a limit of 100 gives capacity 200 and a
        // resize threshold of 100.
        partitionMap = new HashMap((int) Math.ceil(cacheSizeLimit/0.5), 0.5f);
    }

    /**
     * This method looks at the partition table to find out what the biggest
     * partition is and allocates a byte buffer accordingly. This allows future
     * reading and parsing to be performed without the overhead of allocating an
     * extra buffer to read the blob with each request.
     */
    private void allocateBlobBuffer() {
        Connection c = null;
        Statement requestStatement = null;
        ResultSet rs = null;

        try {
            c = rds.getConnection();
            requestStatement = c.createStatement();
            // The buffer is sized once, here, to the largest blob in the table. Blobs added later
            // must not be larger.
            rs = requestStatement.executeQuery("SELECT MAX(dbms_lob.getlength(subnetwork)) FROM " + partition_table_name);
            if (rs.next()) {
                blobBuffer = new byte[rs.getInt(1)];
            } else {
                throw new RoutingEngineException("[REE-0115: Partition table appears to be empty.]");
            }
        } catch (SQLException sqle) {
            throw new RoutingEngineException("[REE-0116: SQLException caught while trying to find out maximum partition blob size: [" + sqle.getMessage() + "]]");
        } finally {
            // Any failure while closing is ignored, so it cannot replace the result or the
            // exception already raised.
            // Each close has its own try, so a null left by an earlier exception skips no other.
            try { rs.close(); } catch (Exception e) {}
            try { requestStatement.close(); } catch (Exception e) {}
            try { c.close(); } catch (Exception e) {}
        }
    }
    
    /**
     * Indicates to the PartitionCache that the calling Thread no longer needs
     * to hold a reference to this partition.
     */
    synchronized void releasePartitionReference(Partition p) {
        if (p == null) {
            return;
        }

        // An entry with referenceCount above 0 is never evicted. A missing entry or a count of 0
        // or less therefore means a release with no matching obtain.
        Entry entry = (Entry) partitionMap.get(new Integer(p.getID()));
        if (entry == null) {
            throw new RoutingEngineException("[REE-0117: "
                    + "Trying to releasePartitionReference(), but not in cache; id: " + p.getID() + "]");
        } else if (entry.referenceCount <= 0) {
            throw new RoutingEngineException("[REE-0118: "
                    + "Trying to releasePartitionReference(), but referenceCount is invalid: "
                    + entry.referenceCount + " for partition id " + p.getID() + "]");
        }

        // Updating the time on release makes LRU order follow the last use, not the first obtain.
        entry.lastAccessTime = System.currentTimeMillis();
        entry.referenceCount--;
        // Only an entry whose count reaches 0 can be evicted, so waiters are woken only then.
        // notifyAll is used because several threads may be waiting for different IDs.
        if (entry.referenceCount == 0) {
            notifyAll();
        }
    }

    /**
     * Will return a Partition whose ID matches the given partitionID argument.
     * The contents of the Partition must not be modified until the calling
     * Thread is finished and releasePartitionReference(Partition) above is
     * invoked on the partition that was returned.
     */
    synchronized Partition obtainPartitionReference(int partitionID) {
        Integer partitionHashObject = new Integer(partitionID);
        Entry cachedEntry = null;

        // The map is checked again after each wait, since another thread may have loaded this ID
        // meanwhile. The loop ends once the entry is found or a slot is free.
        while ((cachedEntry = (Entry) partitionMap.get(partitionHashObject)) == null &&
                currentCacheSize == cacheSizeLimit) {
            // if cache is full and we can't find room to displace LRU, must wait(),
            // someone will release a reference eventually, at which point a notify()
            // will cause this obtainPartitionReference() to wake up
            if (evictLeastRecentlyUsedWithReferenceCountOfZero()) {
                ;  // loop around again
            } else {
                try {
                    wait();        // wait() for a reference to be released
                } catch (InterruptedException ie) {
		  // On interrupt no reference is taken and the cache is left unchanged.
		  throw new RoutingEngineException("[REE-0119: "
			  + "InterruptedException caught while wait()ing in PartitionCache.obtainPartitionReference(): [" + ie.getMessage() + "]]");
                }
            }
        }

        // cached entry was found, simply get a reference to the Partition, and return the Partition
        if (cachedEntry != null) {
            // The count is raised before returning, so eviction skips this entry until it is
            // released.
            cachedEntry.referenceCount++;
            cachedEntry.lastAccessTime = System.currentTimeMillis();
            return cachedEntry.partition;
        } else {  // we didn't find a cached entry, so we must create it
            // The loop above only exits with a free slot, so this holds unless the counters have
            // drifted.
            if (currentCacheSize >= cacheSizeLimit) {
                throw new RoutingEngineException("[REE-0120: "
                        + "Severe Error in PartitionCache: currentCacheSize >= cacheSizeLimit]");
            }
            cachedEntry = new Entry();
            cachedEntry.referenceCount = 1;
            long startTime = System.currentTimeMillis();
            System.err.print("\tLoading partition " + partitionID + " from database: ");
            // The load runs while holding the cache lock, so every other obtain and release blocks
            // until it ends. If it throws, nothing is inserted and the size is unchanged.
            cachedEntry.partition = loadPartitionFromDatabase(partitionID);
            long endTime = System.currentTimeMillis();
            System.err.println((endTime-startTime) + " ms");
            cachedEntry.lastAccessTime = System.currentTimeMillis();
            // The count of 1 set above stands for the caller's own reference.
            partitionMap.put(partitionHashObject, cachedEntry);
            currentCacheSize++;
            return cachedEntry.partition;
        }
    }

    private Partition loadPartitionFromDatabase(int partitionID) {
        DataInputStream dis = null;
        Connection c = null;
        PreparedStatement requestStatement = null;
        ResultSet rs = null;

        try {
            c = rds.getConnection();
            requestStatement = c.prepareStatement("SELECT subnetwork FROM "
                    + partition_table_name + " WHERE partition_id = ?");
            requestStatement.setInt(1, partitionID);

            rs = requestStatement.executeQuery();

            if (rs.next()) {
                BLOB blob = (BLOB) rs.getBlob(1);
                // This must not exceed blobBuffer.length, which was fixed at construction.
                int blobLength = (int) blob.length();
                blob.getBytes(1, blobLength, blobBuffer);
                // The stream is bounded to this blob's length, so leftover bytes from a larger
                // earlier blob are never read.
                dis = new DataInputStream(new ByteArrayInputStream(blobBuffer, 0, blobLength));
                return Partition.readPartition(dis);
            } else {
                throw new RoutingEngineException("[REE-0121: Could not find blob corresponding to partition " + partitionID + "]");
            }
        } catch (SQLException sqle) {
            throw new RoutingEngineException("[REE-0122: SQLException caught while trying to read Partition " + partitionID + " from the database: [" + sqle.getMessage() + "]]");
        } catch (IOException ioe) {
            throw new RoutingEngineException("[REE-0123: IOException caught while trying to read Partition " + partitionID + " from the database: [" + ioe.getMessage() + "]]");
        } finally {
            // Each close has its own try, so a failure, or a null left by an earlier exception,
            // does not skip the rest.
            try { dis.close();         } catch (Exception e) {}
            try { rs.close();          } catch (Exception e) {}
            try { requestStatement.close(); } catch (Exception e) {}
            try { c.close();           } catch (Exception e) {}
        }
    }

    /**
     * Evicts the least recently used partition from the cache, with the
     * requirement that its refCount is zero. Returns true if something was
     * evicted and false otherwise (when nothing in the cache has a refCount
     * of 0).
     */
    synchronized boolean evictLeastRecentlyUsedWithReferenceCountOfZero() {
        Entry lruElement = null;
        // The strict < below means that on equal times the first entry met in iteration order is
        // the one evicted.
        long lruTime = Long.MAX_VALUE;

        for (Entry curr : (Collection<Entry>) partitionMap.values()) {
            if (curr.referenceCount == 0 &&
                    curr.lastAccessTime < lruTime) {
                lruTime = curr.lastAccessTime;
                lruElement = curr;
            }
        }
        if (lruElement == null) {
            return false;
        } else {
            Partition evictedPartition = lruElement.partition;
            // This relies on the loaded partition's getID() equalling the ID it was stored under
            // in obtainPartitionReference.
            partitionMap.remove(new Integer(lruElement.partition.getID()));
            currentCacheSize--;
            // Only entries with no references reach this point, so no caller still holds the
            // evicted partition.
            evictedPartition.prepareForGarbageCollection();
            return true;
        }
    }
}
