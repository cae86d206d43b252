package rtr.map.generator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.PriorityQueue;

import org.newdawn.slick.SlickException;

import rtr.item.ItemModule;
import rtr.item.ItemModule.ItemQuality;
import rtr.item.ItemModule.ItemType;
import rtr.map.MapModule;
import rtr.map.MapTilesLoader;
import rtr.map.MapTilesLoader.TileSet;
import rtr.map.MapTilesLoader.TileType;
import rtr.map.generator.RoomBuilder.RawRoomData;
import rtr.states.StateBase;
import rtr.utilities.OrderedPair;
import rtr.utilities.Utilities;

public class MapGenerator {
	
	// Reference to map module.
	private MapModule map = StateBase.getMapModule();
	
	// Reference to item module.
	private ItemModule item = StateBase.getItemModule();
	
	// The cost of one movement.
	private final static int BASE_MOVEMENT_COST = 1000;
	
	// The priority queue which stores the open nodes. The front of the
	// queue is always the node with the lowest F score.
	private PriorityQueue<PathNode> openPathNodes = 
		new PriorityQueue<PathNode>();
	
	// A running list of nodes which have been modified since the last 
	// path computation.
	private ArrayList<PathNode> resettablePathNodes = 
		new ArrayList<PathNode>();
		
	// The node currently being expanded.
	private PathNode basePathNode;
	
	// Path waypoints.
	private ArrayList<OrderedPair> pathWaypoint = new ArrayList<OrderedPair>();
	
	// Reference to the tileset loader.
	private MapTilesLoader mtl;
	
	// Reference to room builder.
	private RoomBuilder roomBuilder;
	
	// Map size.
	private int mapWidth, mapHeight;
	
	// Map data.
	private int[][][] mapOut;
	
	// Rooms placed data.
	private int [][] roomsPlaced = new int[map.getMapWidth()][map.getMapHeight()];
	
	// Room connection points.
	ArrayList<OrderedPair> roomConnectionPoints = new ArrayList<OrderedPair>();
	
	// Stores all the actual pathnode objects.
	private PathNode[][] pathNodes;
	
	public MapGenerator() throws SlickException {
		mapWidth = map.getMapWidth();
		mapHeight = map.getMapHeight();
		
		// Create a pool of nodes for pathfinding. This is used over and over
		// to avoid object creation.
		pathNodes = new PathNode[mapWidth][mapHeight];
		
		for (int x = 0; x < pathNodes.length; x++) {
	    	for (int y = 0; y < pathNodes[x].length; y++) {
	    		// Put all the nodes in the pool to avoid repetitively
	    		// reinitializing data structures.
	    		pathNodes[x][y] = new PathNode(x, y);
	    	}
		}
		
		mtl = map.getMapTileLoader();
		roomBuilder = new RoomBuilder();
	}
	
	// Returns a map.  This is the method that is called externally.
	public int[][][] generateMap() throws SlickException {
		
		mapOut = new int[map.getMapWidth()][map.getMapHeight()][map.getMapLayers()];	
		
		// Item data from an earlier map is cleared before the first pass adds or removes items.
		item.eraseMap();
		generateFillTerrain();
		generateRandomCaves();
		generateRooms();
		generateRoomCavePaths();
		generateTerrain();
		generateRandomItems();
		cleanup();
		
		return mapOut;
	}
	
	
	// Fills the map with dirt and rocks and surrounds it with stone walls.
	private void generateFillTerrain() throws SlickException {
		
		for (int x = 1; x < mapOut.length - 1; x++) {
			for (int y = 1; y < mapOut[x].length - 1; y++) {
				addTile(x, y, TileSet.DIRT);
				addTile(x, y, TileSet.ROCKS);
			}
		}
		
		// Make boundaries.
		for (int x = 0; x < map.getMapWidth(); x++) {
			addTile(x, 0, TileSet.WALL_STONE);
			addTile(x, map.getMapHeight() - 1, TileSet.WALL_STONE);
			// Each border cell seeds a rock patch of radius 6. sparsity -1 places on every reached
			// cell, and with no overwrite it fills only empty cells.
			createPatch(x, 0, 500 + Utilities.randomInt(5000), 6, -1,
					false, TileSet.ROCKS);
			createPatch(x, map.getMapHeight()-1, 500 + Utilities.randomInt(
					5000), 6, -1, false, TileSet.ROCKS);
		}
		for (int y = 0; y < map.getMapHeight(); y++) {
			addTile(0, y, TileSet.WALL_STONE);
			addTile(map.getMapWidth() - 1, y, TileSet.WALL_STONE);
			createPatch(0, y, 500 + Utilities.randomInt(5000), 6, -1,
					false, TileSet.ROCKS);
			createPatch(map.getMapWidth()-1, y, 500 + Utilities.randomInt(5000), 
					6, -1, false, TileSet.ROCKS);
		}
	}


	private void generateRooms() throws SlickException {
		pathWaypoint.clear();
		roomsPlaced = new int[map.getMapWidth()][map.getMapHeight()];
		roomConnectionPoints = new ArrayList<OrderedPair>();	
		
		for (int roomNum = 0; roomNum < 32; roomNum++) {
			
			// Get a random room.
			RawRoomData[][] roomData = roomBuilder.getRandomRoom();
			
			boolean safeSpot = false;
			boolean connection = false;
			int placeX = 0;
			int placeY = 0;
			
			// How many tries.
			int attempts = 0;
			// The max amount of tries.
			int attemptsMax = 10000;
			
			placement: while (safeSpot == false && attempts < attemptsMax) {
				
				attempts++;
				
				// Try to connect to an already placed room.
				if (Utilities.randomInt(1000) != 0 && 
						roomConnectionPoints.size() > 0) {
					
					ArrayList<OrderedPair> thisRoomConnectionPoints = 
						new ArrayList<OrderedPair>();
					
					
					for (int x = 0; x < roomData.length; x++) {
						for (int y = 0; y < roomData[x].length; y++) {
							if (roomData[x][y] == RawRoomData.CONNECTION) {
								thisRoomConnectionPoints.add(
										OrderedPair.getOrderedPair(x, y));
							}
						}
					}
					
					if (thisRoomConnectionPoints.size() > 0) {
						
						Collections.shuffle(thisRoomConnectionPoints);
						Collections.shuffle(roomConnectionPoints);
						
						for (OrderedPair r : thisRoomConnectionPoints) {
							
							for (OrderedPair m : roomConnectionPoints) {
								
								// Tries the four sides of an existing connection point m in order.
								// The first side whose neighbour is in bounds and free of rooms, with
								// r on the new room's facing edge, sets the offset that puts r there.
								if (Utilities.isOutOfBounds(map.getMapHeight(), 
										map.getMapWidth(), m.getX()+1, m.getY()) == 
											false && r.getX()-1 < 0 &&
												roomsPlaced[m.getX()+1][
												    m.getY()] == 0) {
									placeX = m.getX() + 1;
									placeY = m.getY()- r.getY();
								} else if (Utilities.isOutOfBounds(
										map.getMapHeight(), map.getMapWidth(), 
										m.getX()-1, m.getY()) == false && 
										r.getX()+1 >= roomData.length &&
										roomsPlaced[m.getX()-1][m.getY()] == 0) {
									placeX = m.getX()-1-r.getX();
									placeY = m.getY()-r.getY();
								} else if (Utilities.isOutOfBounds(
										map.getMapHeight(), map.getMapWidth(), 
										m.getX(), m.getY()+1) == 
											false && r.getY()-1 < 0 && 
											roomsPlaced[
											    m.getX()][m.getY()+1] == 0) {
									placeX = m.getX() - r.getX();
									placeY = m.getY() + 1;
								} else if (Utilities.isOutOfBounds(
										map.getMapHeight(), map.getMapWidth(), 
											m.getX(), m.getY()-1) == false && 
											r.getY()+1 >= roomData[r.getX()].length && 
											roomsPlaced[m.getX()][m.getY()-1] == 0) {
									placeX = m.getX() - r.getX();
									placeY = m.getY() - 1 - r.getY();
								} else {
									// Cannot connect at this point.
									continue;
								}
								
								// Start a new attempt if the room would leave the
								// map or overlap another room.
								for (int x = 0; x < roomData.length; x++) {
									for (int y = 0; y < roomData[x].length; y++) {							
										// The bounds check comes first so the roomsPlaced index is
										// reached only for in-bounds cells. IGNORE cells that fall
										// off the map do not block placement.
										if ((Utilities.isOutOfBounds(map.getMapHeight(), 
												map.getMapWidth(), x+placeX, y+placeY) 
												|| roomsPlaced[x+placeX][y+placeY] == 1) &&
												roomData[x][y] != RawRoomData.IGNORE) {							
											continue placement;
										}
									}
								}
								
								safeSpot = true;
								connection = true;
								break placement;
							}
						}
					}
					
				// Otherwise place a standalone room at random.
				} else {					
					// randomInt(n) is assumed to give 0..n-1. That keeps the room's footprint
					// inside the map, so no bounds check is needed below.
					placeX = Utilities.randomInt(map.getMapWidth() - roomData.length);
					placeY = Utilities.randomInt(map.getMapHeight() - roomData[0].length);										
					
					for (int x = 0; x < roomData.length; x++) {
						for (int y = 0; y < roomData[x].length; y++) {							
							if (roomsPlaced[x+placeX][y+placeY] == 1 &&
									roomData[x][y] != RawRoomData.IGNORE) {
								placeX = Utilities.randomInt(map.getMapWidth() - roomData.length);
								placeY = Utilities.randomInt(map.getMapHeight() - roomData[0].length);										
								continue placement;
							}
						}
					}
					
					safeSpot = true;
				}
			}		
			
			
			// A room that used up all 10000 attempts is skipped. The loop still moves on to the
			// next of the 32 rooms.
			if (attempts < attemptsMax) {
				// Placement successful.
				// Erase old map data.
				for (int x = 0; x < roomData.length; x++) {
					for (int y = 0; y < roomData[x].length; y++) {	
						if (roomData[x][y] != RawRoomData.IGNORE) {
							// Clears the footprint before drawing, so rocks and items left by
							// earlier passes do not stay inside rooms. Existing walls are kept.
							eraseTopography(x+placeX, y+placeY);
							item.removeItem(x+placeX, y+placeY);
							roomsPlaced[x+placeX][y+placeY] = 1;
						}
					}
				}
				
				// Place new room.
				for (int x = 0; x < roomData.length; x++) {
					for (int y = 0; y < roomData[x].length; y++) {	
						if (roomData[x][y] == RawRoomData.WALL) {
							addTile(x+placeX, y+placeY, TileSet.WALL_STONE);
						} else if (roomData[x][y] == RawRoomData.WAYPOINT && 
								connection == false){
							pathWaypoint.add(OrderedPair.getOrderedPair(x+placeX, y+placeY));
						} else if (roomData[x][y] == RawRoomData.CONNECTION) {
							roomConnectionPoints.add(OrderedPair.getOrderedPair(x+placeX, y+placeY));
						} else if (roomData[x][y] == RawRoomData.DOOR) {
							item.addItem(x+placeX, y+placeY, ItemType.DOOR);
						}
					}
				}
										
			} else {
				System.out.println("Failed to place something.");
			}
		}
	}

	
	private void generateRoomCavePaths() throws SlickException {
		// Ends only after every waypoint has been removed. A waypoint with no path to any chosen
		// partner keeps the loop retrying.
		while (pathWaypoint.size() > 0) {
			OrderedPair pathOne = pathWaypoint.get(Utilities.randomInt(pathWaypoint.size()));
			OrderedPair pathTwo = pathWaypoint.get(Utilities.randomInt(pathWaypoint.size()));
			ArrayList<OrderedPair> path = createPath(pathOne.getX(), 
					pathOne.getY(), pathTwo.getX(), pathTwo.getY(), 200);
			if (path != null) {
				for (OrderedPair o : path) {
					// Neither a tile set nor an item is given, so each path cell carves out a
					// patch of radius 2–3.
					createPatch(o.getX(), o.getY(), 1, Utilities.randomInt(2)+2, 1, true, null, null);
				}
				// pathOne and pathTwo may be the same waypoint. Its path then has one cell and the
				// waypoint is removed alone.
				pathWaypoint.remove(pathOne);
				pathWaypoint.remove(pathTwo);
			}
		}
	}
	
	
	// Makes caves.
	private void generateRandomCaves() throws SlickException {		
		for (int i = 0; i < 10; i++) {
			ArrayList<OrderedPair> path = createPath(
					Utilities.randomInt(map.getMapWidth()), 
					Utilities.randomInt(map.getMapHeight()), 
					Utilities.randomInt(map.getMapWidth()), 
					Utilities.randomInt(map.getMapHeight()), 
					200);
			if (path != null) {
				for (int x = 0; x < path.size(); x++) {
					OrderedPair o = path.get(x);
					// The two path ends carve larger caverns (distance 8–39). Inner cells carve
					// only a narrow tunnel.
					if (x != 0 && x != path.size() - 1) {
						createPatch(o.getX(), o.getY(), 1, Utilities.randomInt(2)+2, 1, true, null, null);
					} else {
						createPatch(o.getX(), o.getY(), 1, Utilities.randomInt(32)+8, 1, true, null, null);					
					}
				}
			}
		}
	}

	
	// Generate random terrain.
	private void generateTerrain() throws SlickException {
		// 128 brick patches of radius 64 and 128 tile patches of radius 32, each with 1-in-32
		// density. Both overwrite what is already there.
		for (int i = 0; i < 128; i++) {
			createPatch(Utilities.randomInt(map.getMapWidth()), Utilities.randomInt(map.getMapHeight()), 32, 64, 1, true, 
					TileSet.BRICKS);
		}
		
		for (int i = 0; i < 128; i++) {
			createPatch(Utilities.randomInt(map.getMapWidth()), Utilities.randomInt(map.getMapHeight()), 32, 32, 1, true, 
					TileSet.TILES);
		}
	}
	
		
	// Generates random items.
	private void generateRandomItems() {
		for (int tileX = 1; tileX < mapOut.length - 1; tileX++) {
			for (int tileY = 1; tileY < mapOut[tileX].length - 1; tileY++) {
				// Items spawn only on cells whose bottom topography layer is empty (no wall or
				// rock), at a rate of about 1 in 200.
				if (mapOut[tileX][tileY][map.getLayerTopographyBottom()] == 0 &&
						Utilities.randomInt(200) == 0) {
					switch(Utilities.randomInt(4)) {
					case(0):
						item.addItem(tileX, tileY, ItemType.FOOD, 
								ItemQuality.VERY_LOW, ItemQuality.MEDIUM);
						break;
					case(1):
						item.addItem(tileX, tileY, ItemType.HERB, 
								ItemQuality.VERY_LOW, ItemQuality.MEDIUM);
						break;
					case(2):
						item.addItem(tileX, tileY, ItemType.WEAPON, 
								ItemQuality.VERY_LOW, ItemQuality.MEDIUM);
						break;
					case(3):
						item.addItem(tileX, tileY, ItemType.ARMOR, 
								ItemQuality.VERY_LOW, ItemQuality.MEDIUM);
						break;
					}
				}
			}
		}
	}
	
	
	// Adds all the extra intricate details to the terrain.
	// Each of the eight neighbours adds a digit (1 if it is in the same
	// tile set) to a code that selects the edge tile to use.
	private void randomizeTerrain() {		
		for (int tileX = 1; tileX < mapOut.length - 1; tileX++) {
			for (int tileY = 1; tileY < mapOut[tileX].length - 1; tileY++) {
				for (int layer = 0; layer < map.getMapLayers(); layer++) {
					if (mapOut[tileX][tileY][layer] != 0) {
						if (map.getMapTileLoader().getTileType(
								mapOut[tileX][tileY][layer]) == 
									TileType.TERRAIN) {
							int tileRange = mtl.getTileSetGID(mapOut[tileX][tileY][layer]);
							// The leading 2 keeps the code ten digits, so a top-left neighbour
							// that differs still shows as a 0 digit. For example, only the
							// top-left differing gives 2011111111.
							int tileCheck = 2;
							int tileSetSize = 200;
							// A neighbour counts as the same set when its GID falls in [tileRange,
							// tileRange + 200]. Empty cells (0) never match, because tileRange is
							// a real GID.
							if (mapOut[tileX-1][tileY-1][layer] >= tileRange &&
									mapOut[tileX-1][tileY-1][layer] <= 
									tileRange + tileSetSize) {
								tileCheck = tileCheck * 10 + 1;
							} else {
								tileCheck = tileCheck * 10;
							}
							if (mapOut[tileX][tileY-1][layer] >= tileRange && 
									mapOut[tileX][tileY-1][layer] <= 
									tileRange + tileSetSize) {
								tileCheck = tileCheck * 10 + 1;
							} else {
								tileCheck = tileCheck * 10;
							}
							if (mapOut[tileX+1][tileY-1][layer] >= tileRange &&
									mapOut[tileX+1][tileY-1][layer] <= 
									tileRange + tileSetSize) {
								tileCheck = tileCheck * 10 + 1;
							} else {
								tileCheck = tileCheck * 10;
							}
							if (mapOut[tileX-1][tileY][layer] >= tileRange && 
									mapOut[tileX-1][tileY][layer] <= 
									tileRange + tileSetSize) {
								tileCheck = tileCheck * 10 + 1;
							} else {
								tileCheck = tileCheck * 10;
							}
							
							// The centre digit is always 1. It keeps the code ten digits long and
							// matches the layout of the 3x3 neighbourhood read row by row.
							tileCheck = tileCheck * 10 + 1;
							
							if (mapOut[tileX+1][tileY][layer] >= tileRange && 
									mapOut[tileX+1][tileY][layer] <= 
									tileRange + tileSetSize) {
								tileCheck = tileCheck * 10 + 1;
							} else {
								tileCheck = tileCheck * 10;
							}
							if (mapOut[tileX-1][tileY+1][layer] >= tileRange && 
									mapOut[tileX-1][tileY+1][layer] <= 
									tileRange + tileSetSize) {
								tileCheck = tileCheck * 10 + 1;
							} else {
								tileCheck = tileCheck * 10;
							}
							if (mapOut[tileX][tileY+1][layer] >= tileRange && 
									mapOut[tileX][tileY+1][layer] <= 
									tileRange + tileSetSize) {
								tileCheck = tileCheck * 10 + 1;
							} else {
								tileCheck = tileCheck * 10;
							}
							if (mapOut[tileX+1][tileY+1][layer] >= tileRange && 
									mapOut[tileX+1][tileY+1][layer] <= 
									tileRange + tileSetSize) {
								tileCheck = tileCheck * 10 + 1;
							} else {
								tileCheck = tileCheck * 10;
							}
							
							// Codes run 2000000000 to 2111111111, so they stay below
							// Integer.MAX_VALUE. Every code from the checks above starts with 2
							// and has eight neighbour digits plus a fixed 1 for the centre tile.
							if (tileCheck == 2111111111) {
								// When fully surrounded, the tile picks one of 25 interior
								// variants, from tileRange to tileRange+24.
								mapOut[tileX][tileY][layer] = Utilities.
										randomInt(25) + tileRange;
							} else if (tileCheck == 2000111111 || 
									tileCheck == 2100111111 ||
									tileCheck == 2001111111 ||
									tileCheck == 2101111111 ||
									tileCheck == 2010111111) {
								// Each edge group picks one of five variants. Here the GID runs
								// from tileRange+25 to tileRange+29.
								mapOut[tileX][tileY][layer] = Utilities.
										randomInt(5) + (tileRange-1) + 26;
							} else if (tileCheck == 2111111000 ||
									tileCheck == 2111111101 ||
									tileCheck == 2111111100 ||
									tileCheck == 2111111001 ||
									tileCheck == 2111111010) {
								mapOut[tileX][tileY][layer] = Utilities.
										randomInt(5) + (tileRange-1) + 31;
							} else if (tileCheck == 2011011011 ||
									tileCheck == 2111011011 ||
									tileCheck == 2011011111 ||
									tileCheck == 2111011111 ||
									tileCheck == 2011111011) {
								mapOut[tileX][tileY][layer] = Utilities.
										randomInt(5) + (tileRange-1) + 36;
							} else if (tileCheck == 2110110110 ||
									tileCheck == 2110110111 ||
									tileCheck == 2111110110 ||
									tileCheck == 2111110111 ||
									tileCheck == 2110111110) {
								mapOut[tileX][tileY][layer] = Utilities.
										randomInt(5) + (tileRange-1) + 41;
							} else if (tileCheck == 2000011011 ||
									tileCheck == 2001011111 ||
									tileCheck == 2001011011 ||
									tileCheck == 2000011111 ||
									tileCheck == 2101011111 ||
									tileCheck == 2101011011 ||
									tileCheck == 2100011111 ||
									tileCheck == 2100011011 ||
									tileCheck == 2100111011 ||
									tileCheck == 2110011011 ||
									tileCheck == 2000111011 ||
									tileCheck == 2010011011 ||
									tileCheck == 2001111011 ||
									tileCheck == 2010011111 ||
									tileCheck == 2110011111 ||
									tileCheck == 2101111011 ||
									tileCheck == 2010111011) {
								mapOut[tileX][tileY][layer] = Utilities.
										randomInt(5) + (tileRange-1) + 46;
							} else if (tileCheck == 2011011000 ||
									tileCheck == 2111011001 ||
									tileCheck == 2111011000 ||
									tileCheck == 2011011001 ||
									tileCheck == 2111011101 ||
									tileCheck == 2111011100 ||
									tileCheck == 2011011101 ||
									tileCheck == 2011011100 ||
									tileCheck == 2011111100 ||
									tileCheck == 2011011110 ||
									tileCheck == 2011111000 ||
									tileCheck == 2011011010 ||
									tileCheck == 2111011010 ||
									tileCheck == 2011111001 ||
									tileCheck == 2011111101 ||
									tileCheck == 2111011110 ||
									tileCheck == 2011111010) {
								mapOut[tileX][tileY][layer] = Utilities.
										randomInt(5) + (tileRange-1) + 51;
							} else if (tileCheck == 2000110110 ||
									tileCheck == 2100110111 ||
									tileCheck == 2100110110 ||
									tileCheck == 2000110111 ||
									tileCheck == 2101110111 ||
									tileCheck == 2101110110 ||
									tileCheck == 2001110111 ||
									tileCheck == 2001110110 ||
									tileCheck == 2011110110 ||
									tileCheck == 2001111110 ||
									tileCheck == 2010110110 ||
									tileCheck == 2000111110 ||
									tileCheck == 2010110111 ||
									tileCheck == 2100111110 ||
									tileCheck == 2101111110 ||
									tileCheck == 2011110111 ||
									tileCheck == 2010111110) {
								mapOut[tileX][tileY][layer] = Utilities.
										randomInt(5) + (tileRange-1) + 56;
							} else if (tileCheck == 2110110000 ||
									tileCheck == 2111110100 ||
									tileCheck == 2111110000 ||
									tileCheck == 2110110100 ||
									tileCheck == 2111110101 ||
									tileCheck == 2111110001 ||
									tileCheck == 2110110101 ||
									tileCheck == 2110110001 ||
									tileCheck == 2110111001 ||
									tileCheck == 2110110011 ||
									tileCheck == 2110111000 ||
									tileCheck == 2110110010 ||
									tileCheck == 2111110010 ||
									tileCheck == 2110111100 ||
									tileCheck == 2110111101 ||
									tileCheck == 2111110011 ||
									tileCheck == 2110111010) {
								mapOut[tileX][tileY][layer] = Utilities.
										randomInt(5) + (tileRange-1) + 61;
							} else if (tileCheck == 2111111110) {
								mapOut[tileX][tileY][layer] = Utilities.
										randomInt(5) + (tileRange-1) + 66;
							} else if (tileCheck == 2110111111) {
								mapOut[tileX][tileY][layer] = Utilities.
										randomInt(5) + (tileRange-1) + 71;
							} else if (tileCheck == 2111111011) {
								mapOut[tileX][tileY][layer] = Utilities.
										randomInt(5) + (tileRange-1) + 76;
							} else if (tileCheck == 2011111111) {
								mapOut[tileX][tileY][layer] = Utilities.
										randomInt(5) + (tileRange-1) + 81;
							} else if (tileCheck == 2011111110) {
								mapOut[tileX][tileY][layer] = Utilities.
										randomInt(5) + (tileRange-1) + 86;
							} else if (tileCheck == 2110111011) {
								mapOut[tileX][tileY][layer] = Utilities.
										randomInt(5) + (tileRange-1) + 91;
							} else {
								// Any neighbour pattern not listed here clears the tile from this
								// layer.
								mapOut[tileX][tileY][layer] = 0;
							}
						}
					}
				}
			}
		}
	}
	
	
	/**
	 * Rewrites each wall GID to a variant chosen from its neighbours. The scan is limited to the
	 * interior for the same bounds reason as the terrain pass.
	 */
	private void randomizeWalls() {
		
		for (int tileX = 1; tileX < mapOut.length - 1; tileX++) {
			for (int tileY = 1; tileY < mapOut[tileX].length - 1; tileY++) {
				for (int layer = 0; layer < map.getMapLayers(); layer++) {
					if (mapOut[tileX][tileY][layer] != 0) {
						if (map.getMapTileLoader().getTileType(
								mapOut[tileX][tileY][layer]) == 
									TileType.WALL) {						
							int tileRange = mtl.getTileSetGID(mapOut[tileX][tileY][layer]);
							// The choice depends on the left, right and below neighbours, and
							// sometimes the one above. A neighbour matches when it has the same
							// tileset GID as this wall.
							if (mtl.getTileSetGID(mapOut[tileX-1][tileY][layer]) == tileRange &&
									mtl.getTileSetGID(mapOut[tileX+1][tileY][layer]) == tileRange &&
									mtl.getTileSetGID(mapOut[tileX][tileY+1][layer]) != tileRange) {
								// The GID here is tileRange+25 to tileRange+49 (25 variants).
								mapOut[tileX][tileY][layer] = Utilities.
										randomInt(25) + tileRange + 25;
							} else if (mtl.getTileSetGID(mapOut[tileX-1][tileY][layer]) != tileRange &&
									mtl.getTileSetGID(mapOut[tileX+1][tileY][layer]) == tileRange &&
									mtl.getTileSetGID(mapOut[tileX][tileY+1][layer]) != tileRange) {
								mapOut[tileX][tileY][layer] = Utilities.
										randomInt(5) + tileRange + 50;
							} else if (mtl.getTileSetGID(mapOut[tileX-1][tileY][layer]) == tileRange &&
									mtl.getTileSetGID(mapOut[tileX+1][tileY][layer]) != tileRange &&
									mtl.getTileSetGID(mapOut[tileX][tileY+1][layer]) != tileRange) {
								mapOut[tileX][tileY][layer] = Utilities.
										randomInt(5) + tileRange + 55;
							} else if (mtl.getTileSetGID(mapOut[tileX][tileY-1][layer]) != tileRange &&
									mtl.getTileSetGID(mapOut[tileX-1][tileY][layer]) != tileRange &&		
									mtl.getTileSetGID(mapOut[tileX+1][tileY][layer]) == tileRange &&
									mtl.getTileSetGID(mapOut[tileX][tileY+1][layer]) == tileRange) {
								mapOut[tileX][tileY][layer] = Utilities.
										randomInt(5) + tileRange + 60;
							} else if (mtl.getTileSetGID(mapOut[tileX][tileY-1][layer]) != tileRange &&
									mtl.getTileSetGID(mapOut[tileX-1][tileY][layer]) == tileRange &&
									mtl.getTileSetGID(mapOut[tileX+1][tileY][layer]) != tileRange &&
									mtl.getTileSetGID(mapOut[tileX][tileY+1][layer]) == tileRange) {
								mapOut[tileX][tileY][layer] = Utilities.
										randomInt(5) + tileRange + 65;
							} else if (mtl.getTileSetGID(mapOut[tileX][tileY-1][layer]) != tileRange &&
									mtl.getTileSetGID(mapOut[tileX-1][tileY][layer]) != tileRange &&
									mtl.getTileSetGID(mapOut[tileX+1][tileY][layer]) != tileRange &&
									mtl.getTileSetGID(mapOut[tileX][tileY+1][layer]) == tileRange) {
								mapOut[tileX][tileY][layer] = Utilities.
										randomInt(5) + tileRange + 70;
							} else if (mtl.getTileSetGID(mapOut[tileX-1][tileY][layer]) != tileRange &&
									mtl.getTileSetGID(mapOut[tileX+1][tileY][layer]) != tileRange &&
									mtl.getTileSetGID(mapOut[tileX][tileY+1][layer]) != tileRange) {
								mapOut[tileX][tileY][layer] = Utilities.
										randomInt(5) + tileRange + 75;
							} else {
								// Any other arrangement falls back to the 25 base variants.
								mapOut[tileX][tileY][layer] = Utilities.
										randomInt(25) + tileRange;
							}
						}
					}
				}
			}
		}
	}
	
	
	private void cleanup() throws SlickException {
		cleanupRooms();
		cleanupItems();
		randomizeTerrain();
		randomizeWalls();
	}
	

	private void cleanupRooms() throws SlickException {
		// A connection point that opens onto open, non-room ground becomes a door. Otherwise it is
		// walled off so rooms do not leak.
		for (OrderedPair m : roomConnectionPoints) {
			boolean addWall = true;
			
			for (int x = -1; x <= 1; x++) {
				if (Utilities.isOutOfBounds(map.getMapWidth(), map.getMapHeight(), x+m.getX(), m.getY()) == false && 
						mapOut[x+m.getX()][m.getY()][map.getLayerTopographyBottom()] == 0 &&
						roomsPlaced[x+m.getX()][m.getY()] == 0) {
					addWall = false;
					item.addItem(m.getX(), m.getY(), ItemType.DOOR);
				}
			}
			
			for (int y = -1; y <= 1; y++) {
				if (Utilities.isOutOfBounds(map.getMapWidth(), map.getMapHeight(), m.getX(), y+m.getY()) == false && 
						mapOut[m.getX()][y+m.getY()][map.getLayerTopographyBottom()] == 0 &&
						roomsPlaced[m.getX()][y+m.getY()] == 0) {
					addWall = false;
					item.addItem(m.getX(), m.getY(), ItemType.DOOR);
				}
			}
			
			if (addWall) {
				addTile(m.getX(), m.getY(), TileSet.WALL_STONE);
			}
		}
		
		// Neighbouring connection points mark a gap where two rooms meet. The wall is removed
		// there and a door is placed.
		for (OrderedPair m : roomConnectionPoints) {
			boolean removeWall = false;
			
			for (int x = -1; x <= 1; x++) {
				if (x != 0 && Utilities.isOutOfBounds(map.getMapWidth(), map.getMapHeight(), x+m.getX(), m.getY()) == false && 
						roomConnectionPoints.contains(OrderedPair.getOrderedPair(x+m.getX(), m.getY()))) {
					removeWall = true;
				}
			}
			
			for (int y = -1; y <= 1; y++) {
				if (y != 0 && Utilities.isOutOfBounds(map.getMapWidth(), map.getMapHeight(), m.getX(), y+m.getY()) == false && 
						roomConnectionPoints.contains(OrderedPair.getOrderedPair(m.getX(), y+m.getY()))) {
					removeWall = true;
				}
			}
			
			if (removeWall) {
				eraseWall(m.getX(), m.getY());
				item.addItem(m.getX(), m.getY(), ItemType.DOOR);
			}
		}
	}


	/**
	 * Removes one door of each pair that touch along a row or column. The scan keeps the first
	 * door found, so a row of doors is thinned instead of wiped.
	 */
	private void cleanupItems() {
		for (int x = 1; x < mapOut.length - 1; x++) {
			for (int y = 1; y < mapOut[x].length - 1; y++) {
				if (item.getItem(x, y) != null && item.getItem(x, y).getType() == ItemType.DOOR) {
					for (int x2 = -1; x2 <= 1; x2++) {
						if (x2 != 0 && Utilities.isOutOfBounds(map.getMapWidth(), map.getMapHeight(), x2+x, y) == false && 
								item.getItem(x2+x, y) != null && item.getItem(x2+x, y).getType() == ItemType.DOOR) {
							item.removeItem(x, y);
							break;
						}
					}
					
					for (int y2 = -1; y2 <= 1; y2++) {
						if (y2 != 0 && Utilities.isOutOfBounds(map.getMapWidth(), map.getMapHeight(), x, y2+y) == false && 
								item.getItem(x, y2+y) != null && item.getItem(x, y2+y).getType() == ItemType.DOOR) {
							item.removeItem(x, y);
							break;
						}
					}
				}
			}
		}
	}

	
	// Creates a path from start coords to goal coords.
	private ArrayList<OrderedPair> createPath(int startX, int startY, int goalX, 
			int goalY, int randomVariance) {
		
		// Only the goal is range-checked. The start is used directly as a pathNodes index.
		if ((goalX >= 0 && goalX <= map.getMapWidth() - 1) 
				&& (goalY >= 0 && goalY <= map.getMapHeight() - 1)) {
			if (startX == goalX && startY == goalY) {
				// Goal already reached, so don't bother running the algorithm.
				ArrayList<OrderedPair> returnedPath = new ArrayList<OrderedPair>();
				returnedPath.add(OrderedPair.getOrderedPair(goalX, goalY));
				return returnedPath;
			}
			boolean running = true;
			
			// Each run of this loop ends by returning a path or clearing running. It never
			// repeats.
			while (running) {
				// This will manage for nodes not closed or open, resetting
				// if necessary.
				resetOldPathNodes();
				openPathNodes.clear();
				
				// Store the base location.
				basePathNode = pathNodes[startX][startY];
				
				// Start by adding the start location. Also manually add the
				// start node to make sure it is initialized.
				openPathNodes.add(pathNodes[startX][startY]);
				pathNodes[startX][startY].openNode();
				pathNodes[startX][startY].resetNode(goalX, goalY);
				resettablePathNodes.add(pathNodes[startX][startY]);
				
				boolean foundPath = false;
	
				// Continue until the goal is found.
				while (!foundPath) {
					
					// Poll from the front of the queue (the lowest f cost).
					basePathNode = openPathNodes.poll();
					int thisX = basePathNode.getX();
					int thisY = basePathNode.getY();
					
					for (int x = -1; x < 2; x++) {
						for (int y = -1; y < 2; y++) {
							
							// Don't include this coordinate.
							if (x == 0 && y == 0) {
								continue;
							}
	
							// Check this node location against the map boundries.
							int checkX = thisX + x;
							int checkY = thisY + y;

	
							// The search stays two cells away from the low edges and one away from
							// the high edges. That keeps the ±1 diagonal wall reads in bounds.
							if (checkX <= (map.getMapWidth()-2) && 
									checkX >= 2) {
								if (checkY <= (map.getMapHeight()-2) && 
										checkY >= 2) {
									
									/* Start the node checks. Three things are established:
									 * 1. If the node is still at the default state, we reset
									 * 	it to the current ending coordinate. This only happens
									 * 	if the node hasn't actually been touched yet.
									 * 2. Don't include a node if it's closed already.
									 * 3. Don't include a node if it's a wall, or a diagonal
									 * 	step past the corner of a wall.
									*/
									
									// Check if this node needs to be reset.
									if (pathNodes[checkX][checkY].isResettable()) {
										pathNodes[checkX][checkY].resetNode(goalX, goalY);
									}								
									
									// Don't evaluate closed nodes.
									if (pathNodes[checkX][checkY].isClosed()) {
										continue;
									}
									
									// Add this location to the resettable nodes.
									resettablePathNodes.add(pathNodes[checkX][checkY]);	
									
									if (map.getMapTileLoader().getTileType(mapOut[checkX][checkY][map.getLayerTopographyBottom()]) == 
											TileType.WALL) { 
										// Not a traversable tile.
										continue;
									}
																	
									// Check diagonal adjacency.
									if (!(checkX > thisX && checkY > thisY)) {
										if (!(checkX < thisX && checkY < thisY)) {
											if (!(checkX > thisX && checkY < thisY)) {
												if (!(checkX < thisX && checkY > thisY)) {
													// Not diagonal or is adjacent.
												} else {
													// Blocks corner-cutting. A diagonal step is refused
													// when either tile it would squeeze between is a
													// wall.
													if ((map.getMapTileLoader().getTileType(mapOut[checkX+1][checkY][map.getLayerTopographyBottom()]) == 
															TileType.WALL) || 
															(map.getMapTileLoader().getTileType(mapOut[checkX][checkY-1][map.getLayerTopographyBottom()]) == 
															TileType.WALL))	{									
														// Diagonal to this node is blocked.
														continue;
													}
												}
											} else {
												if ((map.getMapTileLoader().getTileType(mapOut[checkX-1][checkY][map.getLayerTopographyBottom()]) == 
														TileType.WALL) || 
														(map.getMapTileLoader().getTileType(mapOut[checkX][checkY+1][map.getLayerTopographyBottom()]) == 
														TileType.WALL))	{										
													// Diagonal to this node is blocked.
													continue;
												}
											}
										} else {
											if ((map.getMapTileLoader().getTileType(mapOut[checkX+1][checkY][map.getLayerTopographyBottom()]) == 
													TileType.WALL) || 
													(map.getMapTileLoader().getTileType(mapOut[checkX][checkY+1][map.getLayerTopographyBottom()]) == 
													TileType.WALL))	{										
												// Diagonal to this node is blocked.
												continue;
											}
										}
									} else {
										if ((map.getMapTileLoader().getTileType(mapOut[checkX-1][checkY][map.getLayerTopographyBottom()]) == 
												TileType.WALL) || 
												(map.getMapTileLoader().getTileType(mapOut[checkX][checkY-1][map.getLayerTopographyBottom()]) == 
												TileType.WALL))	{										
											// Diagonal to this node is blocked.
											continue;
										}
									}
									
									// Base case.
									PathNode checkNode = pathNodes[checkX][checkY];
	
									// Movement cost is random, plus a share for
									// diagonal steps.
									int movementCost = Utilities.randomInt(randomVariance);
									
									// Diagonal steps cost more.
								    if ((checkX > thisX && checkY > thisY) ||
											(checkX < thisX && checkY < thisY) ||
											(checkX > thisX && checkY < thisY) ||
											(checkX < thisX && checkY > thisY)) {							
								    	// A diagonal step costs 40% more. For example, a random
								    	// 100 becomes 140.
								    	movementCost = (int)(movementCost + (movementCost * 0.4));
									}			 			
					
									if (checkNode.isOpen()) {
										// If this node is already open, maybe we
										// can find a faster way to it. If so, change
										// the parent node.
			
										// Change this node if the current G value
										// is lower than the calculated one.
										int gValueCheck = basePathNode.getG() + movementCost;
										
										// Only the parent is re-linked here. G and the queue
										// position are not updated.
										if (gValueCheck < checkNode.getG()) {
											checkNode.setParent(basePathNode);
										}
									} else {
										// Open the node and set its parent.
										// A F cost is calculated.
										
										checkNode.openNode();
										checkNode.setParent(basePathNode);
										checkNode.setG(basePathNode.getG() +
												movementCost);
										checkNode.calcF();
										openPathNodes.add(checkNode);
			
										// If this is the goal, backtrace all
										// the way back to a path.
										if (checkX == goalX && checkY == goalY) {
											return buildPath(checkNode);
										}
									}
								}
							}
						}
					}
					
					// Close this node.
					basePathNode.closeNode();
					
					// An empty open set means the goal cannot be reached, and null is returned.
					if (openPathNodes.size() <= 0) {
						// No path found since open nodes is 0.
						running = false;
						break;
					}
				}
			}
		}
		return null;
	}
	
	
	/* Builds a path by following the pathNode parents back from the given
	 * node. The given node comes first in the returned list and the start
	 * node last.
	 */
	public ArrayList<OrderedPair> buildPath(PathNode node) {
		ArrayList<OrderedPair> returnedPath = new ArrayList<OrderedPair>();
		
		PathNode nextNode = node;
		OrderedPair nextPair = OrderedPair.getOrderedPair(node.getX(), node.getY());	
		returnedPath.add(nextPair);
		
		while (nextNode.getParent() != null) {
			nextNode = nextNode.getParent();
			nextPair = OrderedPair.getOrderedPair(nextNode.getX(), 
					nextNode.getY());
			returnedPath.add(nextPair);
		}
		
		return returnedPath;
	}

	
	// Tiles only.
	private void createPatch(int startX, int startY, int randomVariance, 
			int distance, int sparsity, boolean allowOverwrite, TileSet tileSet) 
					throws SlickException {
		createPatch(startX, startY, randomVariance, distance, sparsity, 
				allowOverwrite, tileSet, null);
	}
	
	
	// Items only.
	private void createPatch(int startX, int startY, int randomVariance, 
			int distance, int sparsity, boolean allowOverwrite, 
			ItemType itemType) throws SlickException {
		createPatch(startX, startY, randomVariance, distance, sparsity, 
				allowOverwrite, null, itemType);	
	}
	
	
	// Map data and item data. With neither given, the patch is erased.
	private void createPatch(int startX, int startY, int randomVariance, 
			int distance, int sparsity, boolean allowOverwrite, 
			TileSet tileSet, ItemType itemType) throws SlickException {
		
		// Out-of-range starts are ignored silently, so callers may pass random coordinates.
		if (Utilities.isOutOfBounds(map.getMapWidth(), map.getMapHeight(), 
				startX, startY)) {
			return;
		}
		
		// This will manage for nodes not closed or open, resetting
		// if necessary.
		resetOldPathNodes();
		openPathNodes.clear();
		
		// Store the base location.
		basePathNode = pathNodes[startX][startY];
		
		// Start by adding the start location. Also manually add the
		// start node to make sure it is initialized.
		openPathNodes.add(pathNodes[startX][startY]);
		pathNodes[startX][startY].openNode();
		pathNodes[startX][startY].resetNode(startX, startY);
		resettablePathNodes.add(pathNodes[startX][startY]);
		
		int movementCostMax = distance * BASE_MOVEMENT_COST;
		int layer = 0;
		
		// Used for environment.
		if (tileSet != null) {
			int tileRange = mtl.getTileSetGID(tileSet);
			mtl.checkAndLoadTileset(tileRange);
			layer = mtl.getTileLayer(tileRange);
		}
				
		// With no tile set and no item, the patch carves. Non-wall tiles are erased from the
		// terrain layer up.
		if (tileSet == null && itemType == null) {
			eraseAll(startX, startY);
		}
		
		// Without overwrite, a cell is filled only when its target layer is empty. The item case
		// checks the same layer, which stays 0 when there is no tile set.
		if (tileSet != null && (allowOverwrite || 
				mapOut[startX][startY][layer] == 0)) {
			addTile(startX, startY, tileSet);
		}
		if (itemType != null && (allowOverwrite || 
				mapOut[startX][startY][layer] == 0)) {
			item.addItem(startX, startY, itemType);
		}
		
		while (openPathNodes.size() > 0) {		
			// Poll from the front of the queue (the lowest f cost).
			basePathNode = openPathNodes.poll();
			int thisX = basePathNode.getX();
			int thisY = basePathNode.getY();
						
			for (int x = -1; x < 2; x++) {
				for (int y = -1; y < 2; y++) {
					
					// Don't include this coordinate.
					if (x == 0 && y == 0) {
						continue;
					}

					// Check this node location against the map boundries.
					int checkX = thisX + x;
					int checkY = thisY + y;

					
					// The flood may reach the last row and column, which hold the border walls.
					// Carving keeps walls, because eraseAll skips them.
					if (checkX <= (map.getMapWidth()-1) && 
							checkX >= 1) {
						if (checkY <= (map.getMapHeight()-1) && 
								checkY >= 1) {
							
							/* Start the node checks. Two things are established:
							 * 1. If the node is still at the default state, we reset
							 * 	it to the current center coordinate. This only happens
							 * 	if the node hasn't actually been touched yet.
							 * 2. Don't include a node if it's closed already.
							*/
							
							// Check if this node needs to be reset.
							if (pathNodes[checkX][checkY].isResettable()) {
								pathNodes[checkX][checkY].resetNode(startX, startY);
							}								
							
							// Don't evaluate closed nodes.
							if (pathNodes[checkX][checkY].isClosed()) {
								continue;
							}
							
							// Add this location to the resettable nodes.
							resettablePathNodes.add(pathNodes[checkX][checkY]);	
							
							// base case
							PathNode checkNode = pathNodes[checkX][checkY];

							// Movement cost is the base cost plus a random
							// variance, raised for diagonal steps.
							int movementCost = Utilities.randomInt(randomVariance) +
									BASE_MOVEMENT_COST;
							
							// Diagonal steps cost more.
						    if ((checkX > thisX && checkY > thisY) ||
									(checkX < thisX && checkY < thisY) ||
									(checkX > thisX && checkY < thisY) ||
									(checkX < thisX && checkY > thisY)) {							
						    	movementCost = (int)(movementCost + (movementCost * 0.4));
							}								 
			
							// Nodes already open keep their cost.
							if (!checkNode.isOpen()) {
								checkNode.setG(basePathNode.getG() + movementCost);
								
								// Nodes at or beyond the cost limit are neither opened nor
								// painted, which gives the patch its edge.
								if (checkNode.getG() < movementCostMax) {
									checkNode.openNode();
									openPathNodes.add(checkNode);
									// sparsity -1 paints every reached cell. Otherwise each cell
									// is painted with chance 1/sparsity.
									if (sparsity == -1 || Utilities.
											randomInt(sparsity) == 0) {
										if (tileSet == null && itemType == null) {
											eraseAll(checkX, checkY);
											item.removeItem(checkX, checkY);
										} else {
											// Tiles should be added to the map.
											if (tileSet != null && (allowOverwrite || 
													mapOut[checkX][checkY][layer] == 0)) {									
												addTile(checkX, checkY, tileSet);
											}
											// Items should be added.
											if (itemType != null && (allowOverwrite || 
													mapOut[checkX][checkY][layer] == 0)) {
												item.addItem(checkX, checkY, itemType);
											}
										}
									}
								}
							}
						}
					}
				}
			}			
			// Close this node.
			basePathNode.closeNode();
		}
	}
	
	
	// Flags all nodes touched by the last search as resettable.
	private void resetOldPathNodes() {
		// A node may appear in the list many times. Flagging it again is harmless.
		for (PathNode p : resettablePathNodes) {
			p.flagResettable();
		}
		resettablePathNodes.clear();
	}

	
	// Erases all non-wall tiles from the terrain layer up at the given location.
	// MAKE SURE THESE CHECK MAP BOUNDARIES PRIOR TO USE.
	public void eraseAll(int tileX, int tileY) throws SlickException {
		for (int l = map.getLayerTerrainBottom(); l < map.getMapLayers(); l++) {
			if (map.getMapTileLoader().getTileType(mapOut[tileX][tileY][l])	!=	TileType.WALL) {
				mapOut[tileX][tileY][l] = 0;
			}
		}
	}
	
	
	// Erases terrain at the given location.
	public void eraseTerrain(int tileX, int tileY) throws SlickException {
		mapOut[tileX][tileY][map.getLayerTerrainBottom()] = 0;
		mapOut[tileX][tileY][map.getLayerTerrainTop()] = 0;		
	}
	
	
	// Erases all topography except walls at the given location.
	public void eraseTopography(int tileX, int tileY) throws SlickException {
		// Walls on the bottom topography layer survive. The top topography layer is always
		// cleared.
		if (map.getMapTileLoader().getTileType(mapOut[tileX][tileY][map.getLayerTopographyBottom()]) != 
				TileType.WALL) {
			mapOut[tileX][tileY][map.getLayerTopographyBottom()] = 0;
		}
		mapOut[tileX][tileY][map.getLayerTopographyTop()] = 0;		
	}
	
	
	// Erases only walls at the given location.
	public void eraseWall(int tileX, int tileY) throws SlickException {
		if (map.getMapTileLoader().getTileType(mapOut[tileX][tileY][map.getLayerTopographyBottom()]) == 
				TileType.WALL) {
			mapOut[tileX][tileY][map.getLayerTopographyBottom()] = 0;
		}	
	}
	
	
	// Adds a tile type at the given location.
	public void addTile(int tileX, int tileY, TileSet tileSet) throws SlickException {
		// Each tile set maps to one layer. Adding a tile overwrites that layer and leaves the
		// other layers alone.
		int tileGID = mtl.getTileSetGID(tileSet);
		mtl.checkAndLoadTileset(tileGID);
		int layer = mtl.getTileLayer(tileGID);
		mapOut[tileX][tileY][layer] = tileGID;
	}

}
