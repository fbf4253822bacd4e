/*
 * Wraps a network link as an edge of a tree, either covering the whole link or, when start and end
 * fractions are given, only the stretch between them. Both fractions are NaN for a whole link, and
 * isRegularLink and isPartialLink derive the kind from that. Cost, duration, geometry, equality
 * and hashing all branch on the kind: partial links scale cost and duration by the covered
 * fraction and clip the geometry to the same range.
 */
package oracle.spatial.network;

import oracle.spatial.geometry.JGeometry;

class TreeLinkImpl implements TreeLink {
    private Link p_link;
    /**
     * NaN in both fractions marks a link used in full; any other value in either makes it partial.
     */
    private double p_startPercentage = Double.NaN;
    private double p_endPercentage   = Double.NaN;

    public TreeLinkImpl(Link p_link) {
        this.p_link = p_link;
        p_startPercentage = Double.NaN;
        p_endPercentage = Double.NaN;
    }

    /**
     * Fractions are stored unchecked; cost and duration use their absolute difference, so the
     * order of the two does not change those values.
     */
    public TreeLinkImpl(Link p_link, double p_startPercentage, double p_endPercentage) {
        super();
        this.p_link = p_link;
        this.p_startPercentage = p_startPercentage;
        this.p_endPercentage = p_endPercentage;
    }


    /* (non-Javadoc)
     * @see oracle.spatial.network.TreeLink#isRegularLink()
     */
    public boolean isRegularLink() {
        return Double.isNaN(p_startPercentage) && Double.isNaN(p_endPercentage);
    }

    // Check if it is consuming, the specified cost, only a part of an edge

    /* (non-Javadoc)
     * @see oracle.spatial.network.TreeLink#isPartialLink()
     */
    public boolean isPartialLink() {
        // A link with only one fraction set also counts as partial.
        return !isRegularLink();
    }

    public Link getLink() {
        return p_link;
    }


    /* (non-Javadoc)
     * @see oracle.spatial.network.TreeLink#getStartPercentage()
     */
    public double getStartPercentage() {
        return p_startPercentage;
    }


    /* (non-Javadoc)
     * @see oracle.spatial.network.TreeLink#getEndPercentage()
     */
    public double getEndPercentage() {
        return p_endPercentage;
    }


    
    public boolean equals(Object o) {
        if (this == o)
            return true;

        // The classes must match exactly, so a different TreeLink implementation never equals this
        // one.
        if ((o == null) || (o.getClass() != this.getClass()))
            return false;

        TreeLink link = (TreeLink) o;

        // A whole link never equals a partial one, even on the same link; two partial links also
        // need both fractions equal by ==.
        if ( this.isRegularLink() && link.isRegularLink() )
            return (this.getLink().getID() == link.getLink().getID());
        if ( this.isPartialLink() && link.isPartialLink() ){
            return (this.getLink().getID() == link.getLink().getID()) &&
                (this.getStartPercentage() == link.getStartPercentage()) &&
                (this.getEndPercentage() == link.getEndPercentage());
        }

        return false;
    }

    public int hashCode(){
        int hash=7;

        if( this.isRegularLink()){
            //for Regular link
            hash = 31*hash + (this.getLink()==null?0:this.getLink().getID());
        }else{
            //for Partial link
            int linkID=0;
            if( this.getLink()!=null){
                linkID=this.getLink().getID();
            }
            int startHash=0;
            if( !Double.isNaN(this.getStartPercentage())){
                // Folds the 64 bits into an int the same way Double.hashCode does; a NaN fraction
                // contributes 0.
                long temp = Double.doubleToLongBits(this.getStartPercentage());
                startHash = (int)(temp ^ (temp >>> 32));
            }
            int endHash=0;
            if( !Double.isNaN(this.getEndPercentage())){
                long temp = Double.doubleToLongBits(this.getEndPercentage());
                endHash = (int)(temp ^ (temp >>> 32));
            }
            // The parts are summed, so swapping start and end gives the same hash.
            hash = 31*hash + linkID + startHash + endHash;
        }

        return hash;

    }

    public double getCost() {
        if (p_link == null) return 0;

        double cost = p_link.getCost();
        if (isPartialLink()) {
            // Example: link cost 10 with fractions 0.2 and 0.7 gives 10 * 0.5 = 5.
            cost *= Math.abs(p_endPercentage - p_startPercentage);
        }

        return cost;
    }
    
    public double getDuration() {
        if (p_link == null) return 0;

        double duration = p_link.getDuration();
        if (isPartialLink()) {
            duration *= Math.abs(p_endPercentage - p_startPercentage);
        }
        return duration;
    }


    public String toString() {
        if (isRegularLink()) {
            // Output looks like " Link[12] " for a whole link; partial fractions are printed times
            // 100, so 0.25 shows as 25.0.
            return new StringBuffer().append(" Link[").append(p_link.getID())
                                     .append("] ").toString();
        } else {
            return new StringBuffer().append(" Link[").append(p_link.getID())
                                     .append("] @ (").append(p_startPercentage * 100)
                                     .append(" % ~ ").append(p_endPercentage * 100)
                                     .append(" %) ").toString();
        }
    }

    /* (non-Javadoc)
     * @see oracle.spatial.network.TreeLink#getGeometry()
     */
    public JGeometry getGeometry() {
        if(p_link == null) return null;

        // Logical links carry no geometry, so null is returned for them.
        if(p_link.isLogical()) return null;

        // A partial link gets a new geometry clipped to its fraction range instead of the link's
        // own shape.
        if (this.isRegularLink()) {
            return p_link.getGeometry();
        } else {

            // we have to do a transient clip
            return NetworkUtility.clipGeometry(p_link.getGeometry(),
                                               p_startPercentage,
                                               p_endPercentage);
        }
    }


}
