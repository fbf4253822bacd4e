-- Router schema: the partition blobs of the routing network and the directed router edges
-- (an edge and its reverse carry the IDs +id and -id). GEOMETRY is the edge's ordinate array
-- x1, y1, x2, y2, ... (longitude, latitude), which SDO_NN ranks.
CREATE TABLE partition (partition_id NUMBER PRIMARY KEY, subnetwork BLOB);
CREATE TABLE edge (edge_id NUMBER PRIMARY KEY, partition_id NUMBER NOT NULL, divider CHAR(1), name VARCHAR2(128), geometry DOUBLE PRECISION ARRAY);
