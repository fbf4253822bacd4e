/*
 * Answers point-to-point and one-to-many routing requests over a road network that is loaded from
 * a database. The constructor checks the configuration and then builds, once, the data source, the
 * network, the distance, cost and heuristic functions and an SQL array descriptor. Each request
 * only reads these fields. route and batchRoute both choose a cost and heuristic pair from the
 * request's preferences, turn the request's locations into loci in a single computeLoci call and
 * run Route.computeRoute for each pair. route then borrows a pooled connection to build a full
 * response, while batchRoute converts units and can trim the results by a cutoff and sort them by
 * distance.
 */
package oracle.spatial.router.server;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import oracle.spatial.geocoder.util.Logger;
import oracle.spatial.router.engine.CostFunction;
import oracle.spatial.router.engine.DistanceFunction;
import oracle.spatial.router.engine.EdgeSegment;
import oracle.spatial.router.engine.EuclideanDistanceFunction;
import oracle.spatial.router.engine.FastestRouteCostFunction;
import oracle.spatial.router.engine.FastestRouteHeuristicFunction;
import oracle.spatial.router.engine.GeodeticDistanceFunction;
import oracle.spatial.router.engine.HeuristicFunction;
import oracle.spatial.router.engine.Locus;
import oracle.spatial.router.engine.Network;
import oracle.spatial.router.engine.Route;
import oracle.spatial.router.engine.RouteResponseGenerator;
import oracle.spatial.router.engine.ShortestRouteCostFunction;
import oracle.spatial.router.engine.ShortestRouteHeuristicFunction;
import oracle.spatial.router.util.RouteTranslator;
import oracle.spatial.router.util.RouterDataSource;
import oracle.sql.ArrayDescriptor;

public class RouteServerImplementation implements RouteServer
{
    private static Logger log = Logger.getLogger(
        "oracle.spatial.router.server.RouteServerImplementation");
    /**
     * The default 'R' is replaced by the checked constructor argument, and it is passed to every
     * computeLoci call.
     */
    private char drivingSide = 'R'; 
    private Locale drivingDirectionsLanguage = null;
    /**
     * NaN only until the constructor runs; after that it holds the threshold in meters, not the
     * miles that were configured.
     */
    private float localRoadThreshold = Float.NaN;

    private DistanceFunction distanceFunction = null;
    /**
     * The highway variants use 1.0 for both constructor factors whatever the configuration is; the
     * local variants are built later with highway_cost_multiplier in place of the first factor.
     */
    private CostFunction shortestRouteCostFunctionHighway = new ShortestRouteCostFunction(1.0f,1.0f);
    private CostFunction shortestRouteCostFunctionLocal = null;
    private CostFunction fastestRouteCostFunctionHighway = new FastestRouteCostFunction(1.0f,1.0f);
    private CostFunction fastestRouteCostFunctionLocal = null;
    /**
     * Both heuristics are built from distanceFunction, so they can only be created after it is
     * set.
     */
    private HeuristicFunction shortestRouteHeuristicFunction = null;
    private HeuristicFunction fastestRouteHeuristicFunction = null;

    private RouterDataSource rds = null;

    private Network network;

    /**
     * Created from a live connection in the constructor and handed to generateRouteResponse for
     * every single-route response.
     */
    private ArrayDescriptor plsqlIntegerArrayType = null;

    public RouteServerImplementation(
        String host, String sid, String username, String password, int port,
        int nodeCacheSize, short max_speed_limit, int partition_cache_size_limit, 
        float highway_cost_multiplier, float local_road_threshold, 
        char driving_side, String driving_directions_language, 
        String distance_function_type, String partition_table_name)
    throws Exception
    {
    
      // All argument checks run before any connection is opened, so a bad value fails fast. A null
      // distance_function_type or partition_table_name fails here as a NullPointerException and is
      // rethrown like the rest.
      try {
        
        // Verify configuration parameters
        if (max_speed_limit <= 0)
          throw new IllegalArgumentException( "max_speed_limit=" + max_speed_limit + ", but should be a positive integer." );  
        
        if (partition_cache_size_limit <= 0)
          throw new IllegalArgumentException( "partition_cache_size_limit=" + partition_cache_size_limit + ", but should be a positive integer." );  
        
        // Zero is accepted; only negative multipliers are rejected.
        if (highway_cost_multiplier < 0.0d)
          throw new IllegalArgumentException( "highway_cost_multiplier=" + highway_cost_multiplier + ", but should be a nonnegative number" );

        if (driving_side != 'R' && driving_side != 'L')
          throw new IllegalArgumentException( "driving_side=" + driving_side + ", but should be either 'R' or 'L'." );

        // The threshold is configured in miles, so 10.0 here means 10 miles.
        if (local_road_threshold < 10.0f)
          throw new IllegalArgumentException( "local_road_threshold=" + local_road_threshold + ", the minimum allowed threshold is 10.0 miles" );

        if (!distance_function_type.equalsIgnoreCase("geodetic") && !distance_function_type.equalsIgnoreCase("euclidean"))
            throw new IllegalArgumentException( "distance_function_type=" + distance_function_type + ", but should be either 'geodetic' or 'euclidean'" );
          
        // The name is passed to the Network constructor below, so any name containing a space is
        // rejected before that.
        if ( partition_table_name.indexOf(' ') != -1)
        {
            throw new IllegalArgumentException( "partition_table_name is not allowed to contain spaces!" );
        }

        // Construct RouterDataSource instance
        if (password == null)
            rds = new RouterDataSource(host,sid,username,port,nodeCacheSize);
        else
            rds = new RouterDataSource(host,sid,username,password,port,nodeCacheSize);
       
        // distance function
        if (distance_function_type.equalsIgnoreCase("euclidean"))
            distanceFunction = new EuclideanDistanceFunction();
        else
            distanceFunction = new GeodeticDistanceFunction();

        // Construct Network instance
        network = new Network(rds, partition_cache_size_limit, partition_table_name);
        
        // PLSQL integer array type used to transfer data between Java and PLSQL
        Connection c = rds.getConnection();
        // The finally block returns the connection to the data source even if the descriptor
        // lookup throws.
        try {
            plsqlIntegerArrayType = ArrayDescriptor.createDescriptor("SDO_LIST_TYPE", c);
        } finally {
            c.close();
        }
        

        // Cost functions
        shortestRouteCostFunctionLocal = new ShortestRouteCostFunction(highway_cost_multiplier,1.0f);
        // The local cost functions take the configured multiplier as their first factor, unlike
        // the fixed highway ones.
        fastestRouteCostFunctionLocal = new FastestRouteCostFunction(highway_cost_multiplier,1.0f);

        // Heuristic functions
        shortestRouteHeuristicFunction = new ShortestRouteHeuristicFunction(distanceFunction);
        // The fastest heuristic also needs the maximum speed limit, together with the same
        // distance function as the shortest heuristic.
        fastestRouteHeuristicFunction = new FastestRouteHeuristicFunction(max_speed_limit,distanceFunction);

        this.drivingSide = driving_side;
        // Converts miles to meters at 1609.3 meters per mile; for example, the minimum 10 miles
        // becomes 16093.0, which each Route receives.
        this.localRoadThreshold = local_road_threshold * 1609.3f;

        // Initialize drivingDirectionsLanguage. We only want to use those
        // Locales that we actually support, findLocale returns null
        // when we cannot find a match.        
        this.drivingDirectionsLanguage = RouteTranslator.findLocale(
                driving_directions_language);
        // findLocale returns null for an unsupported language, so the JVM default locale is used
        // instead.
        if (this.drivingDirectionsLanguage == null) 
        {
          // No supported match was found, fall back to the default Locale.
          this.drivingDirectionsLanguage = Locale.getDefault();
        } 
    } 
    catch (Exception e) 
    {
      // Every construction failure is printed, logged as fatal and rethrown unchanged, so a caller
      // never gets a half-initialised server.
      System.err.println("Exception caught in RouteServerImplementation constructor");  
      log.fatal(e);
      throw e;
    }

  }


  /**
   * Computes one route from request.startLocation to request.endLocation and returns the generated
   * response. It fills in request.language in place when the request has none.
   */
  public RouteResponse route(RouteRequest request)
    throws RouteServerException
  {
  
      CostFunction costFunction;
      HeuristicFunction heuristicFunction; 
      
      // routePreference "fastest" (any case) selects the fastest heuristic; null or any other
      // value selects shortest. Within either, roadPreference "local" picks the local cost
      // function and anything else, including null, picks highway. For example, "FASTEST" with a
      // null roadPreference gives fastestRouteCostFunctionHighway.
      if (request.routePreference != null) 
      {
          if (request.routePreference.equalsIgnoreCase("fastest")) 
          {
              if (request.roadPreference != null && request.roadPreference.equalsIgnoreCase("local")) 
              {
                  costFunction = fastestRouteCostFunctionLocal;
              }
              else 
              {
                  costFunction = fastestRouteCostFunctionHighway;
              }
              heuristicFunction = fastestRouteHeuristicFunction;
          }
          else  // shortest routing
          {    
              if (request.roadPreference!= null && request.roadPreference.equalsIgnoreCase("local")) 
              {
                  costFunction = shortestRouteCostFunctionLocal;
              }     
              else 
              {
                  costFunction = shortestRouteCostFunctionHighway;
              }
              heuristicFunction = shortestRouteHeuristicFunction;                
          }
      }
      else    // shortest routing
      {    
          if (request.roadPreference!= null && request.roadPreference.equalsIgnoreCase("local")) 
          {
              costFunction = shortestRouteCostFunctionLocal;
          } 
          else 
          {
              costFunction = shortestRouteCostFunctionHighway;
          }
          heuristicFunction = shortestRouteHeuristicFunction;  
      }
      
      // If the client has not indicated a specific driving direction
      // language, then we use the default.
      if (request.language == null)
          request.language = drivingDirectionsLanguage;

      // The insertion order fixes the result indices: loci[0] is the start and loci[1] is the end.
      ArrayList locations = new ArrayList();
      locations.add( request.startLocation);
      locations.add( request.endLocation);

      Locus[] loci = network.computeLoci(locations, drivingSide);  

      
      // A missing locus for either end aborts the request, because Route needs both.
      if (loci == null || loci[0] == null || loci[1] == null)
          throw new RouteServerException(  "[RSE-0301: loci could not be calculated]" );

      Route r = new Route(loci[0], loci[1], localRoadThreshold);
      
      // computeRoute must run before getEdgeSegments and the total distance and time are read
      // below.
      r.computeRoute( network, costFunction, heuristicFunction);
        
      /*
       * get the edge segments along the route
       */
        
      EdgeSegment segments[] = r.getEdgeSegments( network );
        
      /*
       * Generate the route response from the computed route.
       */
        
      RouteResponseGenerator generator = 
          new RouteResponseGenerator(r.getSourceLocus(), r.getDestinationLocus(), 
              segments, r.getTotalDistance(), r.getTotalTime());

      // The connection is borrowed only after the search finishes, so it is not held during route
      // computation.
      Connection c = null;
          
      try {
          c =  rds.getConnection();          
        } 
      catch (SQLException e) 
        {
          // The SQLException is replaced by a coded RouteServerException and its own message is
          // dropped.
          throw new RouteServerException( "[RSE-0305: could not obtain Connection from ConnectionCache]" );
        }
             
      // The connection is held only while the response is generated, then returned by the close
      // below, or by the one in the catch when generation fails.
      RouteResponse response;
      try {
        response = generator.generateRouteResponse(request, c, plsqlIntegerArrayType );
      } catch (RuntimeException e) {
        // A failure to close is ignored here so that the original runtime exception is the one
        // that reaches the caller.
        try { c.close(); } catch (SQLException ignored) {}
        throw e;
      }

      try {
        c.close();
        }
      catch (SQLException e) 
        {
          // Even when the response was built, a failed close discards it and the request fails.
          throw new RouteServerException( "[RSE-0306: could not close Connection obtained rom ConnectionCache]" );
        }
              
      return response;    
  }


  /**
   * Routes from one start location to each entry in request.endLocations with the chosen
   * preferences. It returns one result per destination in input order unless trimming or sorting
   * is requested.
   */
  public BatchRouteResponse batchRoute(BatchRouteRequest request)
  throws RouteServerException
  {
      // The id and the requested units are echoed back so that the caller can read the distance
      // and time values.
      BatchRouteResponse b_resp = new BatchRouteResponse();

      b_resp.id = request.id;
      b_resp.distanceUnit = request.distanceUnit;
      b_resp.timeUnit = request.timeUnit;

      // Uses the same preference-to-function table as route.
      CostFunction costFunction;
      HeuristicFunction heuristicFunction; 

      if (request.routePreference != null) 
      {
          if (request.routePreference.equalsIgnoreCase("fastest")) 
          {
              if (request.roadPreference != null && request.roadPreference.equalsIgnoreCase("local")) 
              {
                  costFunction = fastestRouteCostFunctionLocal;
              }
              else 
              {
                  costFunction = fastestRouteCostFunctionHighway;
              }
              heuristicFunction = fastestRouteHeuristicFunction;
          }
          else  // shortest routing
          {    
              if (request.roadPreference!= null && request.roadPreference.equalsIgnoreCase("local")) 
              {
                  costFunction = shortestRouteCostFunctionLocal;
              }     
              else 
              {
                  costFunction = shortestRouteCostFunctionHighway;
              }
              heuristicFunction = shortestRouteHeuristicFunction;                
          }
      }
      else    // shortest routing
      {    
          if (request.roadPreference!= null && request.roadPreference.equalsIgnoreCase("local")) 
          {
              costFunction = shortestRouteCostFunctionLocal;
          } 
          else 
          {
              costFunction = shortestRouteCostFunctionHighway;
          }
          heuristicFunction = shortestRouteHeuristicFunction;  
      }

      /*
       * compute loci for all source and destination locations
       * construct list of all locations
       */
      ArrayList locations = new ArrayList();
      locations.add( request.startLocation);
      
      // Destinations that arrive with a nonzero error code are left out of the loci lookup. For
      // example, codes [0,5,0,0] give a list of four: the start and three destinations.
      for (int i = 0; i < request.endLocations.length; i++)
      {
          if (request.errorCodeArray[i] == 0)
          {
              locations.add( request.endLocations[i]);
          }
      }

      // Times only the loci computation, for the debug logs below.
      long startTime = System.currentTimeMillis();

      Locus[] loci = network.computeLoci(locations, drivingSide);

      long endTime = System.currentTimeMillis();
      long totalTime = endTime - startTime; 
      log.debug( "Time to computeLoci(): " + totalTime + "ms for " + locations.size() + " locations. " );
      // locations always contains at least the start, so the average never divides by zero.
      log.debug( "AVG Time to computeLoci() per location: " +  ((double)totalTime / locations.size()) );


      if (loci == null)
          throw new RouteServerException( "[RSE-0301: loci could not be calculated]" );

      // The loop below walks loci by position, so a length mismatch would pair destinations with
      // the wrong loci.
      if (loci.length != locations.size())
          throw new RouteServerException( "[RSE-0302: number of loci returned does not equal number of locations submitted to getLoci]" );

      if (loci[0] == null)
          throw new RouteServerException( "[RSE-0303: Source locus is null!!!]" );

      /*
       * allocate RouteResult structures for each destination in the batch route request
       * save the source locus into srcLocus
       * next_loci_index is the index of the next locus in the loci[] array
       * save the locus from the loci[] array for the next destination
       * into tempLoci
       */
      b_resp.resultArray = new BatchRouteResponse.RouteResult[request.endLocations.length];
      // next_loci_index starts at 1 because loci[0] is the source shared by every route.
      Locus   srcLocus = loci[0];
      Locus   tempLoci;
      int next_loci_index = 1;
      long total = 0;
      
      for (int i = 0; i < request.endLocations.length; i++)
      {
          b_resp.resultArray[i] = new BatchRouteResponse.RouteResult();
          b_resp.resultArray[i].id = request.endLocations[i].getId();
          // The incoming error code is copied first, so skipped destinations keep the code the
          // caller supplied.
          b_resp.resultArray[i].errorCode = request.errorCodeArray[i];

          /*
           * If we do not already have an error for this point, compute
           * a route to it.
           */
          if(request.errorCodeArray[i] != 0)
          {
            // A distance and time of -1 mark a destination that has no computed route.
            b_resp.resultArray[i].time = -1.0d;
            b_resp.resultArray[i].distance = -1.0d;
          }
          else
          {
            // The index advances only for zero-code destinations, matching the order in which they
            // were added. With codes [0,5,0], destination 0 uses loci[1], destination 1 is skipped
            // and destination 2 uses loci[2].
            tempLoci = loci[next_loci_index++];
            if (tempLoci == null)
            {
              // A destination whose locus could not be resolved gets error code 21 and no route.
              b_resp.resultArray[i].errorCode = 21;
              b_resp.resultArray[i].distance = -1.0d;
              b_resp.resultArray[i].time = -1.0d;
            }
            else
            {
                  /**** For each destination in the batch route request, compute a route ****/
                   
                    Route r = new Route(srcLocus, tempLoci, localRoadThreshold);
                    
                    // Accumulates the time spent in computeRoute alone, for the summary log after
                    // the loop.
                    long timea = System.currentTimeMillis();
                    
                    r.computeRoute( network, costFunction, heuristicFunction);
      
                    long timeb = System.currentTimeMillis();
                    total = total + (timeb - timea );
      
                    /*
                     * Put the computed values into resultArray[i]
                     */
                    b_resp.resultArray[i].time = r.getTotalTime();
                    // The engine reports meters and seconds. For example, 3218.6 m with
                    // distanceUnit "mile" becomes 2.0, and 5400 s with timeUnit "hour" becomes
                    // 1.5. Unrecognised units leave the raw meters or seconds.
                    b_resp.resultArray[i].distance = r.getTotalDistance();
                    /*
                     * The distance is computed in meters. If the client
                     * specified a different unit, then convert the distance.
                     */
                    if(request.distanceUnit.equalsIgnoreCase("mile") == true)
                        b_resp.resultArray[i].distance = (b_resp.resultArray[i].distance)/1609.3;
                    else if(request.distanceUnit.equalsIgnoreCase("km") == true)
                        b_resp.resultArray[i].distance = (b_resp.resultArray[i].distance)/1000.0;
                    /*
                     * The time is computed in seconds. If the client
                     * specified a different unit, then convert the time.
                     */
                    if(request.timeUnit.equalsIgnoreCase("minute") == true)
                        b_resp.resultArray[i].time = 
                            (b_resp.resultArray[i].time)/60.0;
                    else if(request.timeUnit.equalsIgnoreCase("hour") == true)
                        b_resp.resultArray[i].time = 
                            (b_resp.resultArray[i].time)/3600.0;
            }
          }
      }
              
      // The sum covers only the computeRoute calls that actually ran, in milliseconds.
      log.debug("Time taken in sum of all computeRoute() calls: " + total);
      
      
      // Each zero-code destination must have consumed exactly one locus after the source;
      // otherwise the pairing was inconsistent.
      if (next_loci_index != loci.length)
          throw new RouteServerException( "[RSE-0304: Number of loci used does not equal number of loci.]" );


      // Now check if any post-processing was requested, i.e. cutoff_distance and/or sort_by_distance
      
      // Trim results to cutoff if necessary
      if(!Double.isNaN(request.cutoffDistance))
      {
          // The cutoff is compared with the already converted distances, so it is in the request's
          // distanceUnit. NaN means no cutoff.
          trimByCutoffDistance(b_resp, request.cutoffDistance);
      }
      
      // Then sort results if necessary
      if(request.sortByDistance)
      {
         // Sorting runs after trimming, so it orders only the results that remain.
         sortByDistance(b_resp);
      }
      return b_resp;
  }


  /**
   * Replaces resultArray with the successful results whose distance is at most the cutoff, keeping
   * their order. Every entry with a nonzero error code is dropped, including those that carry -1
   * distances. For example, distances [3, 12, 7] with cutoff 10 leave [3, 7].
   */
  private void trimByCutoffDistance(BatchRouteResponse b_resp, double cutoffDistance)
  {
      List l = new LinkedList();
      
      for (int i=0;i<b_resp.resultArray.length;i++)
      {
          if (b_resp.resultArray[i].errorCode == 0 && b_resp.resultArray[i].distance <= cutoffDistance)
              l.add(b_resp.resultArray[i]);
      }
      
      b_resp.resultArray = (BatchRouteResponse.RouteResult[]) l.toArray(new BatchRouteResponse.RouteResult[0]); 
  }

  /**
   * Orders successful results by ascending distance and places every error result after them.
   * Arrays.sort on objects is stable, so ties keep their prior order.
   */
  private void sortByDistance(BatchRouteResponse b_resp)
  {
      Arrays.sort(b_resp.resultArray, new Comparator(){
          public int compare(Object o1, Object o2)
          {
              BatchRouteResponse.RouteResult r1 = (BatchRouteResponse.RouteResult) o1;
              BatchRouteResponse.RouteResult r2 = (BatchRouteResponse.RouteResult) o2;
              
              // Two error results compare as equal, so their original order is kept.
              if (r1.errorCode != 0 && r2.errorCode != 0)
                  return 0;
              else if(r1.errorCode != 0)
                  return 1;
              else if(r2.errorCode != 0)
                  return -1;
              
              // Equal distances return 0, which leaves the stable sort's order untouched.
              if( r1.distance == r2.distance)
                  return 0;
              
              if (r1.distance < r2.distance)
                  return -1;
              
              if(r1.distance > r2.distance)
                  return 1;
              
              // Reached only when a distance is NaN, because any other pair of doubles satisfies
              // one of the three tests above.
              throw new RuntimeException("Internal sorting error!");
          }
      });
  }
}
