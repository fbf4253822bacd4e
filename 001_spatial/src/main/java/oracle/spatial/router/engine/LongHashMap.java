package oracle.spatial.router.engine;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

/********************************************************************************
*
* This class implements hashtable using keys of type long.
* It closely resembles the Hastable from the JDK, but uses
* a long primitive data type for its keys.
* 
********************************************************************************/ 
public class LongHashMap {
    /**
     * Bucket chain link; next points to another entry whose key falls into the same bucket.
     */
    private static class Entry {
        long key;
        Object value;
        Entry next;

        Entry(long key, Object value, Entry next) {
            this.key = key;
            this.value = value;
            this.next = next;
        }
    }

    /**
     * The hash table data.
     */
    private Entry table[];
        
    /**
     * The total number of entries in the hash table.
     */
    private int count;

    /**
     * Rehashes the table when count exceeds this threshold.
     */
    private int threshold;
        
    /**
     * The load factor for the hashtable.
     */
    private float loadFactor;

    /**
     * Constructs a new, empty hashtable with the specified initial 
     * capacity and the specified load factor.
     *
     * @param      initialCapacity   the initial number of buckets.
     * @param      loadFactor        a number between 0.0 and 1.0, it defines
     *              the threshold for rehashing the hashtable into
     *              a bigger one.
     * @exception IllegalArgumentException  If the initial capacity
     *               is less than 1, or if the loadFactor is less
     *               or equal to zero.
     */
    public LongHashMap(int initialCapacity, float loadFactor) {
        // Capacity must be at least 1 because every lookup takes the key modulo the table length.
        if (initialCapacity < 1)
            throw new IllegalArgumentException("Illegal Initial Capacity: "+
                                               initialCapacity);
        // The NaN test is needed because NaN <= 0.0 is false and would otherwise pass.
        if (loadFactor <= 0.0 || Float.isNaN(loadFactor))
            throw new IllegalArgumentException("Illegal Load factor: "+
                                               loadFactor);
        this.loadFactor = loadFactor;
        this.count = 0;
        this.table = new Entry[initialCapacity];
        // Example: capacity 10 and load factor 0.5 give threshold 5. The sixth distinct key
        // triggers a rehash before it is inserted.
        this.threshold = (int)(initialCapacity * loadFactor);
    }

    /**
     * Returns the current size of the hashtable.
     *
     * @return  the number of keys in this hashtable.
     */
    public final int size() {
        return count;
    }

    /**
     * Tests if this hashtable maps no keys to values.
     *
     * @return  true if this hashtable maps no keys to values,
     *          false otherwise.
     */
    public final boolean isEmpty() {
        return count == 0;
    }

    /**
     * Adds the key and value to the hash table. If an entry for the
     * key already exists, its value is replaced.
     * @param value
     */
    public final void put(long key, Object value) {
        Entry tab[] = table;
        // Bucket index is the absolute key modulo the table length. For example, key -7 in 5
        // buckets lands in bucket 2, so +7 and -7 share a bucket.
        int hash = (int)(Math.abs(key) % tab.length);
        for (Entry e = tab[hash] ; e != null ; e = e.next) {
            if (key == e.key) {
                // if key exists, replace old value
                e.value = value;
                return;
            }
        }
        // Replacing an existing key returns above, so only a new key can grow the table.
        if (count >= threshold) {
            // Rehash the table if threshold is exceeded
            rehash();
            // rehash swaps in a longer array, so the bucket index must be recomputed against it.
            tab = table;
            hash = (int)(Math.abs(key) % tab.length);
        } 

        // Creates the new entry
        Entry e = new Entry(key, value, tab[hash]);
        tab[hash] = e;
        count++;
    }

    /**
     * Returns true if the specified key is in the hashtable.
     *
     * @param      key possible key.
     * @return     true if the object is in this hashtable;
     *             false otherwise.
     */
    public final boolean containsKey(long key) {
        Entry tab[] = table;
        int hash = (int)(Math.abs(key) % tab.length);
        for (Entry e = tab[hash] ; e != null ; e = e.next) {
            if (key == e.key) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the value to which the specified key is mapped in the
     * hashtable.
     *
     * @param   key   a key in the hashtable.
     * @return  the value to which the key is mapped in the
     *          hashtable; null if the key is not mapped to
     *          any value in the hashtable.     
     * @see     #put(long, Object)
     */
    public final Object get(long key) {
        Entry tab[] = table;
        int hash = (int)(Math.abs(key) % tab.length);
        for (Entry e = tab[hash] ; e != null ; e = e.next) {
            if (key == e.key) {
                return e.value;
            }
        }
        return null;
    }

    /**
     * Removes the key (and its corresponding value) from this
     * hashtable.
     *
     * @param   key   the key that needs to be removed.
     * @return  the value to which the key had been mapped in this
     *          hashtable; null if the key did not have a
     *          mapping.
     */
    public final Object remove(long key) {
        Entry tab[] = table;
        int hash = (int)(Math.abs(key) % tab.length);
        // prev tracks the predecessor so the match can be unlinked. A match at the head updates
        // the bucket slot instead.
        for (Entry e = tab[hash], prev = null ; e != null ; prev = e, e = e.next) {
            if (key == e.key) {
                if (prev != null) {
                    prev.next = e.next;
                } else {
                    tab[hash] = e.next;
                }
                count--;
                return e.value;
            }
        }
        return null;
    }

    /**
     * Returns an iterator over the values of this hashtable.
     * The iterator does not support removal.
     */
    public final Iterator valuesIterator() {
        return new Iterator() {
            // Captures the table array at creation and walks the buckets from the highest index
            // down to 0.
            Entry[] table = LongHashMap.this.table;
            int index = table.length;
            Entry entry = null;
                
            public boolean hasNext() {
                Entry e = entry;
                int i = index;
                Entry t[] = table;
                // Advances to the next non-empty bucket and caches the position, so the following
                // next() does not rescan.
                while (e == null && i > 0) {
                    e = t[--i];
                }
                entry = e;
                index = i;
                return e != null;
            }

            public Object next() {
                Entry e = entry;
                int i = index;
                Entry t[] = table;
                while (e == null && i > 0) {
                    e = t[--i];
                }
                entry = e;
                index = i;
                if (e != null) {
                    Entry et = entry;
                    entry = et.next;
                    return et.value;
                } else {
                    throw new NoSuchElementException();
                }
            }

            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

    /**
     * Not supported; always throws UnsupportedOperationException.
     */
    public final Set keySet() {
        throw new UnsupportedOperationException("keySet() not implemented");
    }

    /**
     * Rehashes the contents of the hashtable into a hashtable with a
     * larger capacity. This method is called automatically when the
     * number of keys in the hashtable exceeds this hashtable's capacity
     * and load factor.
     */        
    private final void rehash() {
        int oldCapacity = table.length;
        Entry oldTable[] = table;

        // Capacity grows as 2n+1; for example, 11 buckets become 23.
        int newCapacity = oldCapacity * 2 + 1;
        Entry newTable[] = new Entry[newCapacity];

        threshold = (int)(newCapacity * loadFactor);
        table = newTable;

        // Entries are relinked rather than copied. Each one is pushed onto the head of its new
        // bucket, so chain order can change.
        for (int i = oldCapacity ; i-- > 0 ;) {
            for (Entry old = oldTable[i] ; old != null ; ) {
                Entry e = old;
                old = old.next;

                int hash = (int)(Math.abs(e.key) % newCapacity);
                e.next = newTable[hash];
                newTable[hash] = e;
            }
        }
    }
}
