package oracle.spatial.network;

import java.util.HashSet;
import java.util.Vector;

/**
 * Class containing the heuristic search algorithms. These search algorithms
 * expect AStarNodes as inputs to the search. These algorithms find paths
 * from a given start node to a given goal node, if possible. The AStarNode
 * encapsulates the specific path planning problem representation.<br>
 * 
 * The search method returns the best single solution found, while the
 * searchAll methods return all solutions found up to a maximum number of
 * paths.
 * 
 * @see oracle.spatial.network.AStarNode
 * @see oracle.spatial.network.AStarCostFunction
 * @see oracle.spatial.network.AStarSolution
 */
class AStar 
{
  /**
   * Performs an A* heuristic search from the start node. Since no goal node
   * is given, this always returns null.
   * 
   * @param startNode
   *          The source of a path - start node
   */
  protected static AStarSolution search(AStarNode startNode)
  {
      // The goal is null, so the four-argument search returns null before any expansion; this
      // overload never yields a path.
      return( search( startNode, null, null, 1.0) ); 
  }
  
  /**
   * Performs an A* heuristic search from the start node to the goal node
   * without a cost function.
   * 
   * @param startNode
   *          The source of a path - start node
   * @param goalNode
   *          The target for a path
   */
  protected static AStarSolution search(AStarNode startNode, AStarNode goalNode)
  {
      // Delegates with no cost function and a weight of 1.0.
      return( search( startNode, goalNode, null, 1.0) ); 
  }

  /**
   * Performs an A* heuristic search until the goal is found or there are no
   * more open nodes to expand. As they are expanded, nodes are added to a set.
   * This set is used for one expansion only, meaning no node is
   * rexpanded.<br>
   * 
   * The single shortest path from the startNode to the goal is returned, or
   * null if no path is found or if either node is null.
   * 
   * @param startNode
   *          The source of a path - start node
   * @param goalNode
   *          The target for a path
   * @param cf -
   *          A cost function that given current location classification, will
   *          prefer certain family of paths - Can be chosen from the
   *          pre-provided cost functions or can be user defined.
   * @param weight -
   *          weight passed on to the cost function
   * @see oracle.spatial.network.AStarCostFunction
   */
  protected static AStarSolution search(AStarNode startNode, AStarNode goalNode, AStarCostFunction cf, double weight) 
  {
    // Counts each popped node plus every generated child; it is only printed in debug output.
    int expansionCount = 0;
    // The post-increment seeds the start node with g-cost 0.0 and leaves the counter at 1.
    int gCostTieBreaker = 0;

    // Nodes already expanded; isMarked/markNode test and fill it, and a marked node is never
    // expanded again.
    HashSet expanded = new HashSet();
    
    boolean debug = false;
    // Check valid arguments
    if ((startNode == null)|| (goalNode == null)) 
    {
      return null;
    } 
    else 
    {
      PriorityQueue pq = new PriorityQueue();

      pq.insert(startNode);
      
      // seed the expansion
      startNode.setGCost(gCostTieBreaker++, goalNode, cf, weight);
 
      // Keep looking for a solution until the PQ is empty
      while (!pq.isEmpty()) 
      {
        // Get the top of the queue,
        // get all of its children, add all children to PQ
        // repeat until top of PQ is the goal
        AStarNode mySN = (AStarNode)pq.deleteMin();
        // Children are queued without checking whether they are already queued, so one node can be
        // popped several times. Only the first pop expands it; later copies fall through here.
        if (!mySN.isMarked(expanded)) 
        {
          //Expand a vertex only once
          mySN.markNode(expanded);
          ++expansionCount;
          
          // If we have found the goal, we're done
          boolean isGoal = false;
          
          if(goalNode != null)
            isGoal = mySN.isGoal(goalNode);
          else
            isGoal = mySN.isGoal();
          
          if ( isGoal ) 
            {
              Vector path = new Vector();

              // Walks parent links back to the start and prepends each node, so the path runs from
              // start to goal. For goal C with parent B and start A, the result is [A, B, C]. If
              // the start is the goal, the path is just [start].
              while (!mySN.equals(startNode)) 
                {
                  path.add(0, mySN);
                  mySN = mySN.getParent();
                }

              path.add(0, startNode);
              AStarSolution asSol = new AStarSolution(path);

              if( debug )
                {
                  System.out.println( expanded.size() + " Nodes Expanded..." );
                  System.out.println( expansionCount + " Nodes Visited..." );                    
                  System.out.println( pq.size() + " Nodes in the OPEN List..." );
                }                  
              
                  // The queue and the set are emptied on the success path too, not only when the
                  // search fails.
                  pq.clear();
                  pq=null;
                  
                  expanded.clear();
                  expanded=null;
                  
                  return asSol;
              } 
              else 
              {
                  // A null result from expandToVector is treated as a node with no children.
                  Vector children = mySN.expandToVector();
                  if (children != null) 
                      {
                      expansionCount += children.size();
                      for (int child = 0; child < children.size(); ++child) 
                      {
                          AStarNode g = (AStarNode)children.get(child);
                          // The parent is already marked, so a child equal to it is skipped here
                          // as well.
                          if ( !g.isMarked(expanded) )  // couldn't be the same as the parent either
                          {
                              double costUntilNow = mySN.gCost();
                              double costToChild = mySN.kCost(g);

                              // Path cost to the child is the parent's g-cost plus the edge cost;
                              // e.g. 5.0 + 2.5 = 7.5.
                              double gCost = costUntilNow + costToChild;
                          
                              // The parent link must be set before insertion, since the path
                              // rebuild above follows it once this node is popped as the goal.
                              g.setParent(mySN);

                              if(goalNode != null)
                                  g.setGCost( gCost, goalNode, cf, weight);
                              else
                                  g.setGCost( gCost );
                            
                              pq.insert(g);
                          }
                      }

                          children = null;
                      }
              }
          }       
        
        // implies isMarked is true and loop will continue
        }
    
    if( debug )
      {
        System.out.println( expanded.size() + " Nodes Expanded..." );            
        System.out.println( expansionCount + " Nodes Visited..." );                
        System.out.println( pq.size() + " Nodes in the OPEN List..." );
      }
                  
    
    // returns a null solution if no solution is found
        pq.clear();
        pq=null;
        
        expanded.clear();
        expanded=null;
        
        // Reached only when the queue empties without popping the goal.
        return null;
    }  
  }


  /**
   * Performs an exhaustive A* heuristic search, finding up to maxPaths
   * paths from start to goal node.
   * 
   * @param startNode The source of a path - start node
   * @param goalNode The target for a path
   * @param maxPathLength Depth of the search tree
   * @param maxPathDistance Max Distance that a path may travel
   * @param maxPaths Maximum number of paths to return
   * @see AStarSolution
   * @return An array of solutions found
   */
  protected static AStarSolution[] searchAll(AStarNode startNode, AStarNode goalNode, int maxPathLength, double maxPathDistance, int maxPaths) 
  {
    // Packs the depth and cost limits into a SystemConstraint built with a null argument.
    SystemConstraint constraint = new SystemConstraint(null);
    constraint.setMaxCost(maxPathDistance);
    constraint.setMaxDepth(maxPathLength);
    return( searchAll(startNode, goalNode, constraint, maxPaths) );
  }
    
  /**
   * Exhaustive variant with no expanded set: a node may be queued again along every distinct path
   * that keeps to the constraint and to 1.2 times the best path's cost. Each time the goal is
   * popped, one path is recorded. The goal is not expanded, and the search stops after maxPaths
   * paths. Returns null for null arguments or when no path is found.
   */
  protected static AStarSolution[] searchAll(AStarNode startNode, AStarNode goalNode, NetworkConstraint constraint, int maxPaths) 
  {
    Vector pathsFound = new Vector();

    int gCostTieBreaker = 0;

    
    boolean debug = false;
    // Check valid arguments
    if ((startNode == null)|| (goalNode == null)) 
    {
      return null;
    } 
    else 
    {
      // Find one path first; its cost bounds the exhaustive search
      AStarSolution first = search(startNode, goalNode);
      if (first == null)
        return null;
      double explorationDistance = first.getCost();
      // Widens the first path's cost by 20%; a cost of 10.0 becomes 12.0.
      explorationDistance = explorationDistance*1.2;

      PriorityQueue pq = new PriorityQueue();

      pq.insert(startNode);
      // Seeds the start node with g-cost 0.0, using the two-argument setGCost with no cost
      // function.
      startNode.setGCost( gCostTieBreaker++, goalNode );

      int expansionCount = 0;
      
      Vector expanded = new Vector();
      while (!pq.isEmpty()) 
        {
          // Get the top of the queue,
          // get all of its children, add all children to PQ
          // repeat until top of PQ is the goal
          AStarNode mySN = (AStarNode)pq.deleteMin();

          ++expansionCount;
          // Keeps every popped node, duplicates included; only its size is used, in debug output.
          expanded.addElement(mySN);

          // Popped nodes must be NetNode instances, or this cast throws ClassCastException.
          if ((((NetNode)mySN).equals(goalNode))) 
            {
              // Reconstruct the path to Start
              Vector path = new Vector();
              AStarNode pathElement = mySN;
              while (!pathElement.equals(startNode)) 
                {
                  path.add(0, pathElement);
                  pathElement = pathElement.getParent();
                }
              path.add(0, startNode);

              AStarSolution sol = new AStarSolution(path);

              if( debug )
                {
                  System.out.println( expanded.size() + " Nodes Expanded..." );                  
                  System.out.println( expansionCount + " Nodes Visited..." );                
                  System.out.println( pq.size() + " Nodes in the OPEN List..." );
                }

              pathsFound.addElement(sol);

              // Paths are recorded in pop order; a maxPaths of 1 or less stops after the first
              // path.
              if (pathsFound.size() >= maxPaths)
                break;
            }
          // don't expand the node if it is the goal, to make it an
          // exhaustive search
          else 
            {
              // First - check for a cycle.
              int cycleLength = 1;
              // Drops the node if it equals the parent of any of its ancestors, i.e. it already
              // occurs earlier on its own path. For A→B→A, the second A matches its grandparent.
              // The comparison starts at the grandparent, so the immediate parent itself is not
              // checked.
              AStarNode pathElement = mySN;
              boolean continueForLoop = false;                
              while (pathElement.getParent() != null) 
                {
                  cycleLength = cycleLength + 1;
                  pathElement = pathElement.getParent();
                    
                  if ( mySN.equals(pathElement.getParent()) ) 
                    {
                      continueForLoop = true;
                      break;
                    }
                }

              // A cyclic node is discarded unexpanded, and the loop moves on to the next pop.
              if(continueForLoop)
                continue; 

              // If a valid path so far, then expand child nodes
              // from current node and insert them into the PQ
              Vector children = mySN.expandToVector();

              if (children != null) 
                {
                  expansionCount += children.size();
                    
                  for (int child = 0; child < children.size(); ++child) 
                    {
                      AStarNode g = (AStarNode)children.get(child);
                      
                      double costUntilNow = mySN.gCost();
                      double costToChild = mySN.kCost(g);

                      double gCost = costUntilNow + costToChild;

                      // A child past the first path's widened cost or the constraint is not
                      // queued; the child's path has cycleLength links.
                      if (gCost > explorationDistance || (constraint != null && !constraint.isSatisfied(cycleLength, gCost)))
                        continue;

                      // Every other child is queued whether or not it was seen before; only the
                      // cycle check above keeps a path from revisiting its own nodes.
                      g.setParent(mySN);
                      g.setGCost( gCost, goalNode );
                      pq.insert(g);                               
                    }

                }

              children = null;
            }

        }

        // The queue is dropped, not cleared; it may still hold nodes when maxPaths ends the loop
        // early.
        pq = null;

        expanded = null;
          
        // No paths gives null, never an empty array.
        if (pathsFound.size() == 0) 
          {
            pathsFound = null;
            return null;
          } 
        else 
          {
            AStarSolution[] arr = (AStarSolution[])pathsFound.toArray(new AStarSolution[0]);
            return arr;
          }
    }
  }
    

  /**
   * Same exhaustive search, but every node's g-cost goes through cf and weight. No initial
   * single-path search is run here.
   */
  protected static AStarSolution[] searchAll(AStarNode startNode, AStarNode goalNode, NetworkConstraint constraint, int maxPaths, AStarCostFunction cf, double weight) 
  {
    Vector pathsFound = new Vector();

    int gCostTieBreaker = 0;


    boolean debug = false;
    // Check valid arguments
    if ((startNode == null)|| (goalNode == null)) 
    {
      return null;
    } 
    else 
    {
      PriorityQueue pq = new PriorityQueue();

      pq.insert(startNode);
      // Seeds the start node with g-cost 0.0 through the cost function.
      startNode.setGCost( gCostTieBreaker++, goalNode, cf, weight );

      int expansionCount = 0;
      
      Vector expanded = new Vector();
      while (!pq.isEmpty()) 
        {
          // Get the top of the queue,
          // get all of its children, add all children to PQ
          // repeat until top of PQ is the goal
          AStarNode mySN = (AStarNode)pq.deleteMin();

          ++expansionCount;
          expanded.addElement(mySN);

          if ((((NetNode)mySN).equals(goalNode))) 
            {
              // Reconstruct the path to Start
              Vector path = new Vector();
              AStarNode pathElement = mySN;
              while (!pathElement.equals(startNode)) 
                {
                  path.add(0, pathElement);
                  pathElement = pathElement.getParent();
                }
              path.add(0, startNode);

              AStarSolution sol = new AStarSolution(path);

              if( debug )
                {
                  System.out.println( expanded.size() + " Nodes Expanded..." );                  
                  System.out.println( expansionCount + " Nodes Visited..." );                
                  System.out.println( pq.size() + " Nodes in the OPEN List..." );
                }

              pathsFound.addElement(sol);

              // Stops once maxPaths paths are recorded, even if the queue still holds more.
              if (pathsFound.size() >= maxPaths)
                break;
            }
          // don't expand the node if it is the goal, to make it an
          // exhaustive search
          else 
            {
              // First - check for a cycle.
              int cycleLength = 1;
              AStarNode pathElement = mySN;
              boolean continueForLoop = false;                
              while (pathElement.getParent() != null) 
                {
                  cycleLength = cycleLength + 1;
                  pathElement = pathElement.getParent();
                    
                  if ( mySN.equals(pathElement.getParent()) ) 
                    {
                      continueForLoop = true;
                      break;
                    }
                }

              if(continueForLoop)
                continue; 

              // If a valid path so far, then expand child nodes
              // from current node and insert them into the PQ
              Vector children = mySN.expandToVector();

              if (children != null) 
                {
                  expansionCount += children.size();
                  
                  for (int child = 0; child < children.size(); ++child) 
                    {
                      AStarNode g = (AStarNode)children.get(child);
                      
                      double costUntilNow = mySN.gCost();
                      double costToChild = mySN.kCost(g);

                      double gCost = costUntilNow + costToChild;

                      if (constraint != null && !constraint.isSatisfied(cycleLength, gCost))
                        continue;

                      g.setParent(mySN);

                      g.setGCost( gCost, goalNode, cf, weight);

                       pq.insert(g);                               
                    }

                }

              children = null;
            }

        }

        pq = null;

        expanded = null;
          
        if (pathsFound.size() == 0) 
          {
            pathsFound = null;
            return null;
          } 
        else 
          {
            AStarSolution[] arr = (AStarSolution[])pathsFound.toArray(new AStarSolution[0]);
            return arr;
          }
    }
  }

}
