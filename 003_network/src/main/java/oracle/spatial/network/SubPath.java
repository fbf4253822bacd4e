/*
 * Declares a stretch of a reference path that runs from a start link index and fraction to an end
 * link index and fraction. Stored cost, duration and geometry sit next to the compute methods that
 * derive them, and the stretch can carry single or named user data. Being Comparable, sub paths
 * sort with Arrays.sort, as the tests sort them by cost.
 */
package oracle.spatial.network;

import oracle.spatial.geometry.JGeometry;

/**
 * A portion of a reference path, from a fraction of its start link to a fraction of its end link.
 * Sub paths are ordered by cost.
 */
public interface SubPath extends Comparable {

    public int getID();

    public void setID(int id);

    public String getName();

    public void setName(String name);

    public String getType();

    public void setType(String type);

    public void setReferencePath(Path path);

    public Path getReferencePath();

    public void setStartPercentage(double perc);

    public double getStartPercentage();

    public void setEndPercentage(double perc);

    public double getEndPercentage();

    public double getCost();

    public double getDuration();

    public double computeCost() throws NetworkDataException;

    public double computeDuration() throws NetworkDataException;

    public int getStartLinkIndex();

    public int getEndLinkIndex();

    public void setStartLinkIndex(int idx);

    public void setEndLinkIndex(int idx);

    public void computeGeometry(double tolerance) throws NetworkDataException;

    public JGeometry getGeometry();

    public void setGeometry(JGeometry geom);

    public boolean isValid();

    public boolean isFullPath();

    public boolean isActive();

    public boolean isTemporary();

    public Object getUserData();

    public void setUserData(Object newObj);

    /**
     * In the tests, storing named data on a sub path of a network adds one modifying-mode item,
     * holding that sub path, to the network cache.
     */
    public void setUserData(String name, Object newObj);

    public Object getUserData(String name);
}
