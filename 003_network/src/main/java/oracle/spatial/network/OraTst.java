package oracle.spatial.network;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.HashMap;

import oracle.spatial.geometry.JGeometry;

/**
  Class OraTst is just a simple wrapper of class java.lang.System for
  outputing network objects (nodes, links, paths, subpaths, trees,
  caches, metadata, networks and geometries).
 */

public class OraTst
{

  /**
   * Shared by every print method: up to six fraction digits with trailing zeros dropped, e.g. 2.0
   * prints "2", 1.5 prints "1.5" and 0.1234567 prints "0.123457".
   */
  private static NumberFormat formatter =  new DecimalFormat("#.######");

  /**
    Set number format for output double
     @param p format String
   */
  public static void setNumberFormat(String p)
  {
    // An invalid pattern throws IllegalArgumentException before the assignment, so the previous
    // format stays in effect.
    formatter = new DecimalFormat(p);
  }

  /**
    Get current number format for double
     @return number format for double
   */
  public static NumberFormat getNumberformat()
  {
    // This is the shared instance; changing it changes the output of every print method.
    return formatter;
  }

  /**
    Output a String
     @param s any string
   */
  public static void print(String s)
  {
    System.out.print(s);
  }

  /**
    Output an MBR (Minimum Boundary Rectangle)
     @param mbr an MBR
   */
  public static void print(MBR mbr)
  {
    System.out.print(mbr);
  }
 
  /**
    Output a node
     @param node a node
   */
  public static void print(Node node)
  {
    if(node!=null)
      System.out.print(new StringBuffer(" Node[").append(node.getID()).append("]").toString());
  }


  /**
    Output a node and its details
     @param node a node
     @param details true means output details and false otherwise
   */
  public static void print(Node node, boolean details)
  {
    if(details) {
      // A null node prints nothing, with or without details.
      if(node!=null)
        System.out.print(node);
    }
    else {
      print(node);
    }
  }

  /**
    Output an array of nodes only for IDs (ID)
     @param nodes an array of nodes
   */
  public static void print(Node[] nodes)
  {
    if(nodes!=null){
      System.out.print(new StringBuffer("\n- No Of Nodes: (").append(nodes.length).append(")\n").toString());
      Node[] sortNodes = (Node[])sortByID(nodes);  // Output a sorted array of Nodes
      for(int i=0; i<sortNodes.length; i++) {
        print(sortNodes[i]);
        // The separator goes before the line break and is left off after the last ID.
        if(i!=sortNodes.length -1) System.out.print(" \t");
        // Starts a new line after every fifth ID, so 12 nodes print as lines of 5, 5 and 2.
        if ((i+1)%5==0) System.out.print("\n");
      }
      System.out.print("\n");
    }
  }


  /**
    Output an array of nodes with/without details
     @param nodes an array of nodes
     @param details true means output details and false only IDs
   */
  public static void print(Node[] nodes, boolean details)
  {
    if(details) {
      if(nodes!=null){
        System.out.print(new StringBuffer("\n- No Of Nodes: (").append(nodes.length).append(")\n").toString());
        // With details each node is printed by its own toString, with no wrapping every five and
        // no final line break.
        Node[] sortNodes = (Node[])sortByID(nodes);  // Output a sorted array of Nodes
        for(int i=0; i<sortNodes.length; i++) {
          print(sortNodes[i],details);
        }
      }
    }
    else {
      print(nodes);
    }
  }
 
  /**
    Output a link
     @param link a link
   */
  public static void print(Link link)
  {
    if(link!=null)
      System.out.print(new StringBuffer(" Link[").append(link.getID()).append("]").toString());
  }


  /**
    Output a link and its details
     @param link a link
     @param details true means output details and false otherwise
   */
  public static void print(Link link, boolean details)
  {
    if(details) {
      if(link!=null)
        System.out.print(link);
    }
    else {
      print(link);
    }
  }

  /**
    Output an array of links only for IDs (ID)
     @param links an array of links
   */
  public static void print(Link[] links)
  {
    if(links!=null){
      System.out.print(new StringBuffer("\n- No Of Links: (").append(links.length).append(")\n").toString());
      Link[] sortLinks = (Link[])sortByID(links); // Output a sorted array of Links
      for(int i=0; i<sortLinks.length; i++) {
        print(sortLinks[i]);
       if(i!=sortLinks.length -1) System.out.print(" \t");
        if ((i+1)%5==0) System.out.print("\n");
      }
      System.out.print("\n");
    }
  }


  /**
    Output an array of links with/without details
     @param links an array of links
     @param details true means output details and false only IDs
   */
  public static void print(Link[] links, boolean details)
  {
    if(details) {
      if(links!=null){
        System.out.print(new StringBuffer("\n- No Of Links: (").append(links.length).append(")\n").toString());
        Link[] sortLinks = (Link[])sortByID(links);
        for(int i=0; i<sortLinks.length; i++) {
          print(sortLinks[i],details);
        }
      }
    }
    else {
      print(links);
    }
  }
 
  /**
    Output a path
     @param path a path
   */
  public static void print(Path path)
  {
    if(path!=null) {
      String s = new StringBuffer(" Path[").append(path.getID())
                           .append("] ( Node[").append(path.getStartNode().getID())
                           .append("]-> Node[").append(path.getEndNode().getID())
                           .append("]").append(", Cost: ")
                           .append(formatter.format(path.getCost())).toString();
      // The marker sits inside the parentheses, before the closing "):".
      if(!path.isSimple()) s = new StringBuffer(s).append(" [Complex]").toString();
      s = new StringBuffer(s).append("):\n").toString();
      // The TSP visiting order follows the closing line, one ID per entry in visiting order.
      if(path.isTspPath()) {
        s = new StringBuffer(s).append("\nTsp Node Order [").toString();
        Node[] nodes = path.getTspNodeOrder();
        for(int i=0; i<nodes.length; i++) {
          s = new StringBuffer(s).append(nodes[i].getID()).append(" ").toString();
        }
        s = new StringBuffer(s).append("]\n").toString();
      }
      System.out.print(s);
    }
  }

  /**
    Output a subpath with a given number
     @param subPath a subpath
     @param subPathId number shown for the subpath
   */
  public static void print(SubPath subPath,int subPathId)
  {
    if(subPath==null) return;
    Path path = subPath.getReferencePath();
    // A subpath without a reference path prints nothing.
    if(path!=null) {
      double cost = subPath.getCost();
      // Both link indices refer to the reference path's links, and the percentages are fractions,
      // e.g. 0.25 prints as "25%".
      int linkID0 = path.getLinkAt(subPath.getStartLinkIndex()).getID();
      int linkID1 = path.getLinkAt(subPath.getEndLinkIndex()).getID();
      String s = new StringBuffer(" SubPath[").append(subPathId)
                           .append("] ( Path Start Node[").append(path.getStartNode().getID())
                           .append("]-> End  Node[").append(path.getEndNode().getID())
                           .append("])\n ").append(" Start Link ").append("Index[")
                           .append(subPath.getStartLinkIndex()).append("]:")
                           .append(linkID0).append("[")
                           .append(formatter.format(subPath.getStartPercentage()*100.0)).append("%]")
                           .append(", End Link ").append("Index["+subPath.getEndLinkIndex()+"]:")
                           .append(linkID1).append("[")
                           .append(formatter.format(subPath.getEndPercentage()*100.0)).append("%]")
                           .append(", Cost:").append(formatter.format(cost)).append("\n").toString();


      System.out.print(s);
    }
  }



  /**
    Output a subpath
     @param subPath a subpath
   */
  public static void print(SubPath subPath)
  {
    if(subPath==null) return;
    Path path = subPath.getReferencePath();
    if(path!=null) {
      double cost = subPath.getCost();
      int linkID0 = path.getLinkAt(subPath.getStartLinkIndex()).getID();
      int linkID1 = path.getLinkAt(subPath.getEndLinkIndex()).getID();
      String s = new StringBuffer(" SubPath: ").append("( Path Start Node[")
                           .append(path.getStartNode().getID())
                           .append("]-> End Node[").append(path.getEndNode().getID())
                           .append("])\n ").append(" Start Link ").append("Index[")
                           .append(subPath.getStartLinkIndex()).append("]:")
                           .append(linkID0).append("[")
                           .append(formatter.format(subPath.getStartPercentage()*100.0)).append("%]")
                           .append(", End Link ").append("Index["+subPath.getEndLinkIndex()+"]:")
                           .append(linkID1).append("[")
                           .append(formatter.format(subPath.getEndPercentage()*100.0)).append("%]")
                           .append(", Cost:").append(formatter.format(cost)).append("\n").toString();
      System.out.print(s);
    }
  }
  /**
    Output a tree
     @param tree a tree
   */
  public static void print(Tree tree)
  {
    // A null tree prints "null", as System.out.print does for any null object.
    System.out.print(tree);
  }

  /**
    Output a tree node
     @param tn a tree node in a tree
   */
  public static void print(TreeNode tn)
  {
    System.out.print(tn);
  }

  /**
    Output a tree link
     @param tl a tree link in a tree
   */
  public static void print(TreeLink tl)
  {
    System.out.print(tl);
  }

  /**
    Output an array of treenodes
     @param ary an array of tree nodes
   */
  public static void print(TreeNode[] ary)
  {
    // Tree nodes are printed in array order, not sorted, and a null element prints as "null".
    if (ary==null) return;
    System.out.println("No Of Tree Nodes: " + ary.length);
    for (int i=0; i<ary.length; i++)
      System.out.print(ary[i] + "\n");
  }


  /**
    Output an array of subpaths
     @param subPaths an array of subPaths
   */
  public static void print(SubPath[] subPaths)
  {
    if(subPaths!=null){
      System.out.print(new StringBuffer("\n- No Of SubPaths: (").append(subPaths.length).append(")\n").toString());
      // Subpaths are ordered by their natural order, not by an ID.
      SubPath[] sortSubPaths = (SubPath[])sortByID(subPaths); // Output a sorted array of SubPaths
      for(int i=0; i<sortSubPaths.length; i++) {
        print(sortSubPaths[i]);
      }
      System.out.print("\n");
    }
  }


 /**
    Output a cache
     @param cache a network cache
   */
  public static void print(NetworkCache cache)
  {
    if(cache==null) return;
    String str = "Cache "+"Items:( \n";
    // Items are listed in cache order, each tagged by its first matching mode.
    for(int i=0; i<cache.size(); i++) {
       NetworkCacheItem item = cache.getCacheItem(i);
       Object obj = item.getObject();
       if(item.isAddingMode()) {
         str = new StringBuffer(str).append(" ( [Add]: ").toString();
       } else if(item.isDeletingMode()) {
         str = new StringBuffer(str).append(" ( [Del]: ").toString();
       } else if(item.isModifyingMode()) {
         str = new StringBuffer(str).append(" ( [Mod]: ").toString();
       }
       // Objects other than nodes, links, paths and metadata add no text after the mode tag.
       if(obj instanceof Node) {
         str = new StringBuffer(str).append("Node[")
                                    .append(((Node)obj).getID()).append("] )\n").toString();
       } else if(obj instanceof Link) {
         str = new StringBuffer(str).append("Link[")
                                    .append(((Link)obj).getID()).append("] )\n").toString();
       } else if(obj instanceof Path) {
         str = new StringBuffer(str).append("Path[")
                                    .append(((Path)obj).getID()).append("] )\n").toString();
       } else if(obj instanceof NetworkMetadata) {
         str = new StringBuffer(str).append("Meta[")
                                    .append(((NetworkMetadata)obj).getName()).append("] )\n").toString();
       }
    }
    str = new StringBuffer(str).append("\n)").toString();
    System.out.print(str);
  }

  
  /**
    Output an array of paths
     @param paths an array of paths
   */
  public static void print(Path[] paths)
  {
    if(paths!=null){
      System.out.print(new StringBuffer("\n- No Of Paths: (").append(paths.length).append(")\n").toString());
      Path[] sortPaths = (Path[])sortByID(paths); // Output a sorted array of Paths
      for(int i=0; i<sortPaths.length; i++) {
        print(sortPaths[i]);
      }
      System.out.print("\n");
    }
  }

  /**
    Output Metadata
     @param metadata a network metadata
   */
  public static void print(NetworkMetadata metadata)
  {
    System.out.print(metadata);
  }

  /**
    Output an array of Metadata
     @param metadatas an array of network metadata
   */
  public static void print(NetworkMetadata[] metadatas)
  {
    if(metadatas!=null){
      for(int i=0; i<metadatas.length; i++) {
        // Each metadata is printed by its toString on its own line; a null element prints "null".
        System.out.print(metadatas[i]);
        System.out.print("\n");
      }
    }
  }


  /**
    Output a network
     @param network a network
   */
  public static void print(Network network)
  {
    if(network != null){
      System.out.print("- Network:\n");
      System.out.print("-  Metadata:\n");
      System.out.print(network.getMetadata());
      System.out.print(new StringBuffer("-  No Of Nodes: ").append(network.getNoOfNodes()).append("\n").toString());
      System.out.print(new StringBuffer("-  No Of Links: ").append(network.getNoOfLinks()).append("\n").toString());
      System.out.print(new StringBuffer("-  No Of Paths: ").append(network.getNoOfPaths()).append("\n").toString());
      // The subpath count line appears only when there is at least one subpath.
      if (network.getNoOfSubPaths() != 0)
	   System.out.print(new StringBuffer("-  No Of SubPaths: ").append(network.getNoOfSubPaths()).append("\n").toString());
    }
  }


  /**
    Output a network; the details flag is ignored
     @param network a network
     @param details not used
   */
  public static void print(Network network, boolean details)
  {
    // Same output as print(network) whatever the flag.
    print(network);
  }

  /**
    Output an array of networks
     @param networks an array of networks
   */
  public static void print(Network[] networks)
  {
    if(networks!=null){
      for(int i=0; i<networks.length; i++) {
        print(networks[i]);
        System.out.print("\n");
      }
    }
  }


  /**
    Sort a array of Objects (Node, Link or Path by ID; SubPath by natural
    order; String lexically)

     @param list a array of multiple objects
     @return a sorted copy, or null if the element type is not supported
   */
  public static Object[] sortByID(Object[] list)
  {
   // Everything below is decided by the type of the first element alone, so a mixed array fails
   // with a ClassCastException and a null first element falls through to the null return.
   if(list==null) return null;
   // An empty array is returned as it is, not copied; callers can still cast it because it keeps
   // its own array type.
   if(list.length==0) return list;
   if(list[0] instanceof Node) {
     Node[] ret = new Node[list.length];
     PriorityQueue pq = new PriorityQueue();
     HashMap id2nodeHash = new HashMap();
     // The map holds one object per ID, the last one put, so two nodes sharing an ID both come out
     // as that last node.
     for(int i=0; i < list.length; i++) {
       Node node = (Node)list[i];
       Integer id = new Integer(node.getID());
       pq.insert(id);
       id2nodeHash.put(id,node);
     }
     for(int i=0; i < list.length; i++) {
       Integer id=(Integer)pq.deleteMin();
       ret[i] = (Node)id2nodeHash.get(id);
     }
     return ret;
   } else if(list[0] instanceof Link) {
     Link[] ret = new Link[list.length];
     PriorityQueue pq = new PriorityQueue();
     HashMap id2linkHash = new HashMap();
     for(int i=0; i < list.length; i++) {
       Link link = (Link)list[i];
       Integer id = new Integer(link.getID());
       pq.insert(id);
       id2linkHash.put(id,link);
     }
     for(int i=0; i < list.length; i++) {
       Integer id=(Integer)pq.deleteMin();
       ret[i] = (Link)id2linkHash.get(id);
     }
     return ret;
   } else if(list[0] instanceof Path) {
     Path[] ret = new Path[list.length];
     PriorityQueue pq = new PriorityQueue();
     HashMap id2pathHash = new HashMap();
     for(int i=0; i < list.length; i++) {
       Path path = (Path)list[i];
       Integer id = new Integer(path.getID());
       pq.insert(id);
       id2pathHash.put(id,path);
     }
     for(int i=0; i < list.length; i++) {
       Integer id=(Integer)pq.deleteMin();
       ret[i] = (Path)id2pathHash.get(id);
     }
     return ret;
   } else if(list[0] instanceof SubPath) {
     SubPath[] ret = new SubPath[list.length];
     // This copy requires the array's own type to be SubPath[], not just its elements, and keeps
     // the caller's array in its original order.
     System.arraycopy((SubPath[])list,0,ret,0,list.length);
     // SubPath must be Comparable or this throws a ClassCastException.
     Arrays.sort(ret);
     return ret;
   } else if(list[0] instanceof String) {
     String[] ret = new String[list.length];
     PriorityQueue pq = new PriorityQueue();
     // Equal strings collapse to one key, which does not matter because any equal string prints
     // the same.
     HashMap string2stringHash = new HashMap();
     for(int i=0; i < list.length; i++) {
       String str = (String)list[i];
       pq.insert(str);
       string2stringHash.put(str,str);
     }
     for(int i=0; i < list.length; i++) {
       String str=(String)pq.deleteMin();
       ret[i] = (String)string2stringHash.get(str);
     }
     return ret;
  }
    // Unsupported element types end here; the print methods cast the result and only pass arrays
    // of the types handled above.
    return null;
  }


  /**
    Output a JGeometry
     @param g a geometry represented by JGeometry
   */
  public static void print(JGeometry g)
  {
    if(g==null) {
      System.out.print("null geometry!\n");
      return;
    }
    double[] dp=null;
    // A point takes its coordinates from getPoint and any other geometry from its ordinate array.
    if(g.isPoint()) dp = g.getPoint();
    else dp= g.getOrdinatesArray();
    // Must be positive; the grouping below divides by it.
    int noOfDims =  g.getDimensions();
    int colNums =5 ; // points per output line
    StringBuffer sb = new StringBuffer();
    sb.append(new StringBuffer("\tGType:").append(g.getType()).append(" SRID:").append(g.getSRID())
        .append(" NoOfDims:").append(g.getDimensions()).append("\n").toString());
    sb.append("Ordinates:(\n\t");
    for(int i=0; i<dp.length; i++) {
      sb.append(formatter.format(dp[i]));
      if (i!=dp.length -1) {
        // A comma closes each full point, e.g. for 2D ordinates x1 y1 x2 y2 prints "x1 y1, x2 y2".
        if( (i+1)%(noOfDims)==0) sb.append(",");
	sb.append(" ");
	// Breaks the line after every five points, i.e. every 10 ordinates in 2D or 15 in 3D.
	if ( (i+1)%(colNums*noOfDims)==0) sb.append("\n\t");
      }
    }
    sb.append("\n)\n");
    // Length is reported only for non-point geometries.
    if(g.isPoint()==false) {
      sb.append(new StringBuffer("\tLength:").append(formatter.format(NetworkUtility.geometryLength(g))).append("\n").toString());
    }
    System.out.print(sb.toString());
  }


}  //-- End Of Class --
