package oracle.spatial.network;

import java.util.HashMap;

import oracle.spatial.geometry.JGeometry;

/**
 * A portion of a reference path running from a position on the start link to a position on the end
 * link. Percentages are fractions 0-1 measured along each link's own direction, so a reversed link
 * is flipped before it is compared or costed in path order.
 */
class SubPathImpl implements SubPath
{
  private Path p_path;
  private JGeometry p_geometry;
  
  private int p_startLinkIndex; 
  private    int p_endLinkIndex;
  //can be from 0 - 1 and it is a percentage of the start point
  private    double p_startPercentage = 0.0d;
  //can be from 0 - 1 and it is a percentage of the end point
  private    double p_endPercentage = 1.0d;
  
  private String p_name;
  private String p_type;
  private int p_id;
  private Object p_userData = null;
  private    HashMap p_data = null;
  private    double p_cost = 0;
  private    double p_duration = 0;
  
  //constructors
  public SubPathImpl(Path path) throws NetworkDataException     //defaults the subpath with the full length of the reference path
  {
    if(path == null)
    {
      throw new NetworkDataException("Null Reference Path!");
    }
    
    p_path = path;
    p_startLinkIndex = 0;
    // A path with no links gives -1 here, which isValid rejects, so computeCost below throws.
    p_endLinkIndex = p_path.getNoOfLinks() - 1;
    
    p_path.getLinkAt(p_startLinkIndex);
    p_path.getLinkAt(p_endLinkIndex);    

    //default startPercentage is the entire link
    p_startPercentage = 0.0d;
    // These defaults are in path order. A reversed first link therefore stores start 1.0 and a
    // reversed last link stores end 0.0, so both links are still covered in full.
    p_endPercentage = 1.0d;

    //if first path link is reversed
    if(p_path.isLinkReversed(p_startLinkIndex))
        p_startPercentage = 1.0d - p_startPercentage;

    //if last path link is reversed
    if(p_path.isLinkReversed(p_endLinkIndex))
        p_endPercentage = 1.0d - p_endPercentage;

    // Cost and duration are cached here. Later setters never refresh them, and getCost/getDuration
    // return these values until computeCost/computeDuration run again.
    p_cost = computeCost(); 
    p_duration = computeDuration();
  }
   
  /**
   * Cached cost and duration are copied, not recomputed. Geometry and user data are not copied. A
   * null argument leaves the reference path null, so isValid reports false.
   */
  public SubPathImpl(SubPath path) throws NetworkDataException    //copies the given subpath
  {
    if(path == null)
        return;
    
    p_path = path.getReferencePath();
    p_id = path.getID();
    p_name = path.getName();
    p_type = path.getType();
    
    p_startLinkIndex = path.getStartLinkIndex();
    p_endLinkIndex = path.getEndLinkIndex();

    p_startPercentage = path.getStartPercentage();
    p_endPercentage = path.getEndPercentage(); 
    
    p_cost = path.getCost();
    p_duration = path.getDuration();
  }
    
  //initializes a subpath
  public SubPathImpl(Path path, int startLinkIndex, double startPercentage, int endLinkIndex, double endPercentage) throws NetworkDataException  
  {
    if(path == null)
    {
      throw new NetworkDataException("Null Reference Path!");
    }
    
    if(startPercentage < 0.0 || startPercentage > 1.0 || endPercentage < 0.0 || endPercentage > 1.0)
    {
      throw new NetworkDataException("Incorrect subpath percentage information!");
    }
    
    // The index rules match isValid. Start-before-end ordering within a single link is checked
    // only later, when computeCost calls isValid and throws.
    if(startLinkIndex < 0 || startLinkIndex >= path.getNoOfLinks() || endLinkIndex < 0 || endLinkIndex >= path.getNoOfLinks() || startLinkIndex > endLinkIndex)
    {
      throw new NetworkDataException("Incorrect subpath link indexes information!");
    }
    
    p_path = path;
    p_startLinkIndex = startLinkIndex;
    p_endLinkIndex = endLinkIndex;
    p_startPercentage = startPercentage;
    p_endPercentage = endPercentage;

    p_cost = computeCost();
    p_duration = computeDuration();
  }

  //initializes a subpath with id, name and type
  public SubPathImpl(int id, String name, String type, Path path, int startLinkIndex, double startPercentage, int endLinkIndex, double endPercentage) throws NetworkDataException  
  {
    if(path == null)
    {
      throw new NetworkDataException("Null Reference Path!");
    }
    
    if(startPercentage < 0.0 || startPercentage > 1.0 || endPercentage < 0.0 || endPercentage > 1.0)
    {
      throw new NetworkDataException("Incorrect subpath percentage information!");
    }
    
    if(startLinkIndex < 0 || startLinkIndex >= path.getNoOfLinks() || endLinkIndex < 0 || endLinkIndex >= path.getNoOfLinks() || startLinkIndex > endLinkIndex)
    {
      throw new NetworkDataException("Incorrect subpath link indexes information!");
    }
    
    p_path = path;
    p_id = id;
    p_name = name;
    p_type = type;
    p_startLinkIndex = startLinkIndex;
    p_endLinkIndex = endLinkIndex;
    p_startPercentage = startPercentage;
    p_endPercentage = endPercentage;

    p_cost = computeCost();
    p_duration = computeDuration();
  }

  public int getID()
  {
    return p_id;
  }
  
  public void setID(int id)
  {
    p_id = id;
  }
  
  public String getName()
  {
    return p_name;
  }
  
  public void setName(String name)
  {
    p_name = name;
  }
  
  public String getType()
  {
    return p_type;
  }
  
  public void setType(String type)
  {
    p_type = type;
  }

  //set a new reference path; ignored if null
  //in: new reference path
  public void setReferencePath(Path path)
  {
    // Cost and duration are not recomputed when the path changes.
    if(path != null)
      p_path = path;
  }

  // Get the reference path.
  public Path getReferencePath()
  {
    return p_path;
  }
    
  //set a new starting percentage 
  //in: start position in range [0.0-1.0]
  public void setStartPercentage(double perc)
  {
    // Values outside [0,1] are silently ignored. The cached cost is not refreshed.
    if(perc >= 0.0 && perc <= 1.0)
      p_startPercentage = perc;
  }

  //get starting percentage  
  public double getStartPercentage()
  {
    return p_startPercentage;
  }

  //set a new end percentage 
  //in: end position in range [0.0-1.0]
  public void setEndPercentage(double perc)
  {
    if(perc >= 0.0 && perc <= 1.0)
      p_endPercentage = perc;
  }
    
  //get end percentage  
  public double getEndPercentage()
  {
    return p_endPercentage;
  }
  
  //get the saved cost- from the last computeCost() call
  public double getCost()
  {
    // This can be stale after a setter call until computeCost is called again.
    return p_cost;
  }
  
  //get the saved duration- from the last computeDuration() call
  public double getDuration()
  {
    return p_duration;
  }

  //compute cost
  //the cost is the sum of the partial start and end link costs, the middle link costs
  //and the costs of the nodes that are fully covered by the subpath
  //out: the subpath cost; 0 if the link indexes don't fit the reference path
  public double computeCost() throws NetworkDataException 
  {
    double cost = 0;
    // Throws before any arithmetic, so an invalid subpath never yields a cost.
    if(!isValid())
    {
      throw new NetworkDataException("Invalid subPath!"); 
    }
    
    Link[] linkList = p_path.getLinkArray();
    Node[] nodeList = p_path.getNodeArray();
      
    if(linkList == null)
    {
        p_cost = cost;
        return cost;
    }
        
    // This guards a link array that disagrees with getNoOfLinks. It returns 0 without updating
    // p_cost, so the old cached value stays.
    if(p_startLinkIndex < 0 || p_startLinkIndex >= linkList.length || p_endLinkIndex < 0 || p_endLinkIndex >= linkList.length || p_startLinkIndex > p_endLinkIndex)
        return cost;
      
    //if ony one link 
    if(p_startLinkIndex == p_endLinkIndex)
    {
        // Only the covered fraction of the single link counts. For example, cost 10 with start 0.2
        // and end 0.7 gives 5. A node's cost is added only when the subpath reaches it exactly
        // (0.0 or 1.0). Entry i of the node array is the node before link i in path order, and
        // entry i+1 is the node after it.
        cost = linkList[p_startLinkIndex].getCost() * Math.abs(p_endPercentage - p_startPercentage);
        //link traversed in its own direction
        if(linkList[p_startLinkIndex].getStartNode() == nodeList[p_startLinkIndex])
        {
              //start
              if(p_startPercentage == 0.0)
                  cost += nodeList[p_startLinkIndex].getCost();

             //end
              if(p_endPercentage == 1.0)
                  cost += nodeList[p_startLinkIndex + 1].getCost();
        }
        else
        {
              //the link's start node, where the subpath ends
              if(p_endPercentage == 0.0)
                  cost += nodeList[p_startLinkIndex + 1].getCost();

             //the link's end node, where the subpath starts
              if(p_startPercentage == 1.0)
                  cost += nodeList[p_startLinkIndex].getCost();
        }
    }
    else
    {
        // The node after the start link is passed, and each middle link is fully covered and adds
        // its own cost plus the cost of the node at its far end. For start 0 and end 3, node 1,
        // links 1 and 2 and nodes 2 and 3 are added.
        cost += nodeList[p_startLinkIndex + 1].getCost();
        for(int i = p_startLinkIndex + 1; i <= p_endLinkIndex - 1; i ++)
            cost += linkList[i].getCost() + nodeList[i + 1].getCost();
    
        // The stored fractions are converted into path order. A reversed start link stored at 0.75
        // becomes position 0.25, so 0.75 of that link is charged.
        double startPositionPercentage = p_startPercentage;
        double endPositionPercentage = p_endPercentage;
            
        //if first link is reversed, compute reversed start point
        if(p_path.isLinkReversed(p_startLinkIndex))
            startPositionPercentage = 1.0 - p_startPercentage;

        //if last link is reversed, compute reversed end point
        if(p_path.isLinkReversed(p_endLinkIndex))
            endPositionPercentage = 1.0 - p_endPercentage;
          
        //take into consideration the start and end positions(percentage)
        cost += linkList[p_startLinkIndex].getCost() * (1.0 - startPositionPercentage);
        // The end link is charged from its path-side beginning up to the end position.
        cost += linkList[p_endLinkIndex].getCost() * endPositionPercentage;
          
        //Start and end position nodes information
        if(startPositionPercentage == 0.0)
           cost += nodeList[p_startLinkIndex].getCost();
          
        // Exact float comparisons mean the end node counts only when the position is exactly 1.0
        // after conversion.
        if(endPositionPercentage == 1.0)//last node
            cost += nodeList[p_endLinkIndex + 1].getCost(); 
    }

    // The cache is updated only on this path and in the null-link-array path.
    p_cost = cost;  
    return p_cost;
  }
   
  //compute duration
  //the duration is the sum of the partial start and end link durations, the middle link durations
  //and the durations of the nodes that are fully covered by the subpath
  //out: the subpath duration; 0 if the link indexes don't fit the reference path
  public double computeDuration() throws NetworkDataException
  {     
    double duration = 0;
    if(!isValid())
    {
      throw new NetworkDataException("Invalid subPath!");   
    }
    
    Link[] linkList = p_path.getLinkArray();
    Node[] nodeList = p_path.getNodeArray();
      
    if(linkList == null)
    {
        p_duration = duration;
        return duration;
    }
        
    if(p_startLinkIndex < 0 || p_startLinkIndex >= linkList.length || p_endLinkIndex < 0 || p_endLinkIndex >= linkList.length || p_startLinkIndex > p_endLinkIndex)
        return duration;

    //if ony one link 
    if(p_startLinkIndex == p_endLinkIndex)
    {
        // This mirrors computeCost, using durations instead of costs. The same node-array layout
        // and direction check apply.
        duration = linkList[p_startLinkIndex].getDuration() * Math.abs(p_endPercentage - p_startPercentage);
        //link traversed in its own direction
        if(linkList[p_startLinkIndex].getStartNode() == nodeList[p_startLinkIndex])
        {
              //start
              if(p_startPercentage == 0.0)
                  duration += nodeList[p_startLinkIndex].getDuration();

             //end
              if(p_endPercentage == 1.0)
                  duration += nodeList[p_startLinkIndex + 1].getDuration();
        }
        else
        {
              //the link's start node, where the subpath ends
              if(p_endPercentage == 0.0)
                  duration += nodeList[p_startLinkIndex + 1].getDuration();

             //the link's end node, where the subpath starts
              if(p_startPercentage == 1.0)
                  duration += nodeList[p_startLinkIndex].getDuration();
        }
    }
    else
    {
        // The node after the start link and the middle links add their duration, each middle link
        // with the duration of its far-end node.
        duration += nodeList[p_startLinkIndex + 1].getDuration();
        for(int i = p_startLinkIndex + 1; i <= p_endLinkIndex - 1; i ++)
            duration += linkList[i].getDuration() + nodeList[i + 1].getDuration();
    
        // As in computeCost, a reversed link's stored fraction is flipped into path order.
        double startPositionPercentage = p_startPercentage;
        double endPositionPercentage = p_endPercentage;
            
        //if first link is reversed, compute reversed start point
        if(p_path.isLinkReversed(p_startLinkIndex))
            startPositionPercentage = 1.0 - p_startPercentage;

        //if last link is reversed, compute reversed end point
        if(p_path.isLinkReversed(p_endLinkIndex))
            endPositionPercentage = 1.0 - p_endPercentage;
          
        //take into consideration the start and end positions(percentage)
        duration += linkList[p_startLinkIndex].getDuration() * (1.0 - startPositionPercentage);
        duration += linkList[p_endLinkIndex].getDuration() * endPositionPercentage;
          
        //Start and end position nodes information
        if(startPositionPercentage == 0.0)
           duration += nodeList[p_startLinkIndex].getDuration();
          
        if(endPositionPercentage == 1.0) //last node
            duration += nodeList[p_endLinkIndex + 1].getDuration();
    }

    p_duration = duration;  
    return p_duration;
  }

  //get starting link index
  public int getStartLinkIndex()
  {
    return p_startLinkIndex;
  }

  //get end link index
  public int getEndLinkIndex()
  {
     return p_endLinkIndex;
  }

  //set starting links Index 
  public void setStartLinkIndex(int idx)
  {
    // Link index setters do not validate. A bad index surfaces later as isValid returning false
    // and computeCost/computeGeometry throwing.
    p_startLinkIndex = idx;
  }

  //set End LinkIndex
  public void setEndLinkIndex(int idx)
  {
     p_endLinkIndex = idx;
  }

  public String toString()
  {
    // An invalid subpath prints as an empty string rather than throwing.
    if(!isValid())
        return "";
        
    if( p_path == null)
      return null;
    
    StringBuffer strBuffer = new StringBuffer();

    strBuffer.append("SubPath:\n");
            
    strBuffer.append("ID: " + p_id);
    
    if(p_name != null)
      strBuffer.append(", Name:" + p_name);
    if(p_type != null)
      strBuffer.append(" ,Type:" + p_type);
    strBuffer.append("\n");
    
    strBuffer.append("Start Link Index:" + p_startLinkIndex + "[" + p_startPercentage +"%] " + "End Link Index:" + p_endLinkIndex + "[" + p_endPercentage +"%]\n");

    // This is the cached cost, not a fresh computation.
    double cost = getCost();    
    strBuffer.append("Cost: " + cost + "\n");    
    
    strBuffer.append(p_path.toString());
    return strBuffer.toString();
  }

  //compute geometry:
  //if isFullPath() then use the reference path geometry
  //else clip the reference path geometry to the subpath positions
  //tolerance: passed on to the geometry computation
  public void computeGeometry(double tolerance)  throws NetworkDataException
  {
    if(!isValid())
    {
      throw new NetworkDataException("Invalid subPath!");
    }
    
    // The reference path geometry is computed first because the full-path case reuses it directly.
    p_path.computeGeometry(tolerance);
    
    JGeometry pathGeom = p_path.getGeometry();
    
    //whole path geometry if the subpath covers the full path
    if(isFullPath())
      p_geometry = pathGeom;
    else
      p_geometry = ((PathImpl)p_path).clipGeometry(p_startLinkIndex, p_startPercentage, p_endLinkIndex, p_endPercentage, tolerance);
      
    return;
  }
  
  //get compute  geometry
  //out: may be null
  public JGeometry getGeometry()
  {
    return p_geometry;
  }

  //set geometry;  may be null
  //this a way to modify the geometry without
  //calling the compute geometry call
  public void setGeometry(JGeometry geom)
  {
    p_geometry = geom;
  }

  //check for consistency
  public boolean isValid()
  {
    if(p_path == null)
    {
        return false;
    }

    if(p_startPercentage < 0.0 || p_startPercentage > 1.0 || p_endPercentage < 0.0 || p_endPercentage > 1.0)
    {
      return false;
    }
    
    if(p_startLinkIndex < 0 || p_startLinkIndex >= p_path.getNoOfLinks() || p_endLinkIndex < 0 || p_endLinkIndex >= p_path.getNoOfLinks() || p_startLinkIndex > p_endLinkIndex)
    {
        return false;
    }    
    
    // Ordering is checked only when both ends lie on the same link. In path order, the start must
    // not lie past the end. For example, a reversed link with start 0.8 and end 0.3 becomes 0.2
    // and 0.7, which is valid.
    if(p_startLinkIndex == p_endLinkIndex)
    {
        p_path.getLinkAt(p_startLinkIndex);
        p_path.getLinkAt(p_endLinkIndex);
    
        double firstLinkPos = p_startPercentage;
        double lastLinkPos = p_endPercentage;

        //if first path link is reversed
        if(p_path.isLinkReversed(p_startLinkIndex))
                 firstLinkPos = 1.0 - p_startPercentage;

        //if last path link is reversed
        if(p_path.isLinkReversed(p_endLinkIndex))
                 lastLinkPos = 1.0 - p_endPercentage;            

        if(firstLinkPos > lastLinkPos)
          return false;
    }
    
    return true;
  }
  
  public boolean isFullPath()
  {
    // A missing reference path counts as the full path.
    if(p_path == null)
      return true;
    
    p_path.getLinkAt(p_startLinkIndex);
    p_path.getLinkAt(p_endLinkIndex);

    // This converts to path order. The subpath is full only when it starts exactly at 0.0 of link
    // 0 and ends exactly at 1.0 of the last link.
    double startLinkPos = p_startPercentage;
    double endLinkPos = p_endPercentage;

    //if first path link is reversed
    if(p_path.isLinkReversed(p_startLinkIndex))
           startLinkPos = 1.0 - p_startPercentage;

    //if last path link is reversed
    if(p_path.isLinkReversed(p_endLinkIndex))
           endLinkPos = 1.0 - p_endPercentage;

    //the subpath defines the whole path; 
    if(p_startLinkIndex == 0 && p_endLinkIndex == p_path.getNoOfLinks() - 1 && startLinkPos == 0.0 && endLinkPos == 1.0)
      return true;
    
    return false;      
  }
   
  public boolean isActive()
  {
    if(p_path == null)
      return false;
    
    return p_path.isActive();
  }
  
  public boolean isTemporary()
  {
    if(p_path == null)
      return false;
    
    return p_path.isTemporary();
  }
  
  public Object getUserData() 
  { 
    return p_userData; 
  }
  
  public void setUserData(Object newObj) 
  { 
    p_userData = newObj; 
  }
    
  public void setUserData(String name, Object newObj)
  {
    if(p_data == null)
    {
      // The map is created lazily, so getUserData(name) returns null until the first put.
      p_data = new HashMap<>();
    }
    p_data.put(name, newObj);
    // Every named put notifies the owning network, if there is one. This needs a non-null
    // reference path and a NetworkImpl network.
    NetworkImpl network = (NetworkImpl)p_path.getNetwork();
    if(network != null)
      network.modifyElement(this);
  }
    
  public Object getUserData(String name)
  {
    if(p_data == null)
      return null;
    else
      return p_data.get(name);
  }
  
  //position comparision  Object based
  //in: any object that can be cast to a subpath
  //return:
  //    1- if this subpath cost is greater than the param subpath cost
  //   -1- if this subpath cost is less than the param subpath cost
  //   otherwise the "startLinkID:endLinkID" labels are compared
  public int compareTo(Object obj)
  {
    // A non-SubPath argument raises ClassCastException. The order uses cached costs, so stale
    // costs give a stale order.
    SubPath other = (SubPath)obj;
    if(p_cost > other.getCost())
      return 1;
    if(p_cost < other.getCost())
      return -1;

    Path thisPath = getReferencePath();
    Path otherPath = other.getReferencePath();
    int thisEndLinkID = thisPath.getLinkAt(getEndLinkIndex()).getID();
    int otherEndLinkID = otherPath.getLinkAt(other.getEndLinkIndex()).getID();
    int thisStartLinkID = thisPath.getLinkAt(getStartLinkIndex()).getID();
    int otherStartLinkID = otherPath.getLinkAt(other.getStartLinkIndex()).getID();

    // Ties are broken by string order, so "10:3" sorts before "2:3". Equal link IDs return 0 even
    // when the percentages differ.
    String thisLabel = thisStartLinkID + ":" + thisEndLinkID;
    String otherLabel = otherStartLinkID + ":" + otherEndLinkID;
    return thisLabel.compareTo(otherLabel);
  }
}
