/*
 * Reads a network node from partition data and exposes its coordinates, highway flag, partition ID
 * and its outgoing and incoming edges. readNode fills only the edge ID arrays. The matching
 * reference arrays are allocated at the same lengths but stay null until
 * Partition.fillNodesWithEdgeReferences looks up each ID in the partition's edge map.
 * Partition.prepareForGarbageCollection nulls them again, so the reference iterators give edges
 * only for a node of a fully read, live partition. Four iterators walk these arrays in stored
 * order and refuse removal.
 */
package oracle.spatial.router.engine;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/********************************************************************************
*
* Class representing node in the network
*
********************************************************************************/ 
public class Node {
    long id;
    float x;
    float y;
    /**
     * Read straight from the stream, not derived from the levels of the node's edges.
     */
    boolean isHighwayNode;
    int partitionID;

    /**
     * IDs of the outgoing edges as read from the partition data;
     * outEdgeRefArray holds the matching edge references.
     */
    long[] outEdgeIDArray;
    /**
     * Same length as outEdgeIDArray, and slot k holds the edge for outEdgeIDArray[k].
     */
    Edge[] outEdgeRefArray;

    /**
     * IDs of the incoming edges as read from the partition data;
     * inEdgeRefArray holds the matching edge references.
     */
    long[] inEdgeIDArray;
    Edge[] inEdgeRefArray;

    /**
     * Private so that instances are only created by readNode
     */
    private Node() {
    }

    /**
     * Equality and hash use only the id, not coordinates or edges.
     */
    public boolean equals(Object o) {
        if (!(o instanceof Node)) {
            return false;
        }
        return ((Node)o).id == id;
    }

    public int hashCode() {
        return new Long(id).hashCode();
    }

    public static Node readNode(DataInputStream in)
        throws IOException
    {
        Node n = new Node();
	int numOutEdges = 0;
	int numInEdges = 0;

        // Stream order is id, x, y, highway flag, partition ID, out-edge count and IDs, then
        // in-edge count and IDs; the reads must follow the layout of the data exactly.
        n.id = ReadLong.getID(in);
        n.x = in.readFloat();
        n.y = in.readFloat();
	n.isHighwayNode = in.readBoolean();
        n.partitionID = in.readInt();

        // A count of 0 gives empty arrays, so the node reports no out edges. A negative count
        // makes the array allocation throw NegativeArraySizeException.
        numOutEdges = in.readInt();
	n.outEdgeIDArray = new long[numOutEdges];
	n.outEdgeRefArray = new Edge[numOutEdges];
        for(int i = 0; i < numOutEdges; i++) {
            n.outEdgeIDArray[i] = ReadLong.getID(in);
        }

        numInEdges = in.readInt();
	n.inEdgeIDArray = new long[numInEdges];
	n.inEdgeRefArray = new Edge[numInEdges];
        for(int i = 0; i < numInEdges; i++) {
	    n.inEdgeIDArray[i] = ReadLong.getID(in);
        }
        return n; 
    }

    public final long getID() {
        return id;
    }

    public final int getPartitionID() {
        return partitionID;
    }

    public final float getX() {
        return x;
    }

    public final float getY() {
        return y;
    }

    public final boolean isHighwayNode() {
        return isHighwayNode;
    }

    /**
     * Counts come from the ID arrays, so they are right even before the reference arrays are
     * filled.
     */
    public final int getNumOutEdges() {
        return outEdgeIDArray.length;
    }
    
    public final int getNumInEdges() {
        return inEdgeIDArray.length;
    }

    /**
     * Each iterator has its own index starting at 0 and reads the node's live array, not a copy.
     */
    private class OutEdgeIDIterator implements Iterator {
        private int index = 0;

	private OutEdgeIDIterator() {
            index = 0;
	}

	public boolean hasNext() {
            return (index < outEdgeIDArray.length);
	}

	/**
	 * Each ID is boxed into a new Long; after the last element NoSuchElementException is thrown.
	 */
	public Object next() {
            if (index < outEdgeIDArray.length) {
		return new Long(outEdgeIDArray[index++]);
            } else {
		throw new NoSuchElementException();
            }
	}

	public void remove() {
            throw new UnsupportedOperationException();
	}
    }

    public Iterator createOutEdgeIDIterator() {
        return new OutEdgeIDIterator();
    }

    private class OutEdgeRefIterator implements Iterator {
        private int index = 0;

	private OutEdgeRefIterator() {
            index = 0;
	}

	public boolean hasNext() {
            return (index < outEdgeRefArray.length);
	}

	/**
	 * Returns whatever the slot holds, which is null if references were not yet filled or were
	 * cleared.
	 */
	public Object next() {
            if (index < outEdgeRefArray.length) {
		return outEdgeRefArray[index++];
            } else {
		throw new NoSuchElementException();
            }
	}

	public void remove() {
            throw new UnsupportedOperationException();
	}
    }

    public Iterator createOutEdgeRefIterator() {
        return new OutEdgeRefIterator();
    }
    /**
     * Works like OutEdgeIDIterator, over inEdgeIDArray.
     */
    private class InEdgeIDIterator implements Iterator {
        private int index = 0;

	private InEdgeIDIterator() {
            index = 0;
	}

	public boolean hasNext() {
            return (index < inEdgeIDArray.length);
	}

	public Object next() {
            if (index < inEdgeIDArray.length) {
		return new Long(inEdgeIDArray[index++]);
            } else {
		throw new NoSuchElementException();
            }
	}

	public void remove() {
            throw new UnsupportedOperationException();
	}
    }

    public Iterator createInEdgeIDIterator() {
        return new InEdgeIDIterator();
    }
    /**
     * Works like OutEdgeRefIterator, over inEdgeRefArray; slots may be null for the same reasons.
     */
    private class InEdgeRefIterator implements Iterator {
        private int index = 0;

	private InEdgeRefIterator() {
            index = 0;
	}

	public boolean hasNext() {
            return (index < inEdgeRefArray.length);
	}

	public Object next() {
            if (index < inEdgeRefArray.length) {
		return inEdgeRefArray[index++];
            } else {
		throw new NoSuchElementException();
            }
	}

	public void remove() {
            throw new UnsupportedOperationException();
	}
    }

    public Iterator createInEdgeRefIterator() {
        return new InEdgeRefIterator();
    }

}
