package rtr.mobs.pathfinder;

import java.util.ArrayList;
import java.util.PriorityQueue;

import org.newdawn.slick.SlickException;

import rtr.map.MapModule;
import rtr.mobs.MobBase;
import rtr.mobs.MobModule;
import rtr.states.StateBase;
import rtr.utilities.OrderedPair;
import rtr.utilities.Utilities;

// The following is an implementation of the A* path finding algorithm, described below.

/*
 Pseudocode for A*
 ---
 OPEN = priority queue containing START
 CLOSED = empty set
 while lowest rank in OPEN is not the GOAL:
   current = remove lowest rank item from OPEN
   add current to CLOSED
   for neighbors of current:
     cost = g(current) + movementcost(current, neighbor)
     if neighbor in OPEN and cost less than g(neighbor):
     remove neighbor from OPEN, because new path is better
     if neighbor in CLOSED and cost less than g(neighbor):
     remove neighbor from CLOSED
    if neighbor not in OPEN and neighbor not in CLOSED:
        set g(neighbor) to cost
        add neighbor to OPEN
        set priority queue rank to g(neighbor) + h(neighbor)
        set neighbor's parent to current

reconstruct reverse path from goal to start
by following parent pointers
---
 */
public class PathFinder {
    /* Algorithm objects. */
    private MapModule map = StateBase.getMapModule();
    private MobModule mob = StateBase.getMobModule();
    /* Collections of nodes on the maps, which have been flagged for searching. */
    private PriorityQueue<PathNode> openPathNodes = new PriorityQueue<PathNode>();
    private ArrayList<PathNode> resettablePathNodes = new ArrayList<PathNode>();
    /* Collections of nodes on the maps, which have been flagged for searching. */
    private PriorityQueue<SearchNode> openSearchNodes = new PriorityQueue<SearchNode>();
    private ArrayList<SearchNode> resettableSearchNodes = new ArrayList<SearchNode>();
    /* First node of search cycle. */
    private PathNode basePathNode;
    /* First node of search cycle. */
    private SearchNode baseSearchNode;
    private int mapWidth, mapHeight;
    private PathNode[][] pathNodes;
    private SearchNode[][] searchNodes;
    byte[][] searchMap;

    public PathFinder ( ) throws SlickException {
        mapWidth = map.getMapWidth();
        mapHeight = map.getMapHeight();
        searchMap = new byte[mapWidth][mapHeight];

        // Preallocate nodes
        pathNodes = new PathNode[mapWidth][mapHeight];
        searchNodes = new SearchNode[mapWidth][mapHeight];
        for (int x = 0; x < pathNodes.length; x++) {
            for (int y = 0; y < pathNodes[x].length; y++) {
                pathNodes[x][y] = new PathNode(x, y);
                searchNodes[x][y] = new SearchNode(x, y);
            }
        }
    }

    public ArrayList<OrderedPair> findPath (int startX, int startY, int goalX, int goalY, boolean allowBlocked) {
        // If goal is out of map bounds, then return null.
        if (goalX < 0 || goalX > map.getMapWidth() - 1 || goalY < 0 || goalY > map.getMapHeight() - 1) { return null; }
        // If start is goal, then return node.
        if  (startX == goalX && startY == goalY) {
            ArrayList<OrderedPair> returnedPath = new ArrayList<OrderedPair>();
            returnedPath.add(OrderedPair.getOrderedPair(goalX, goalY));
            return returnedPath;
        }

        boolean running = true;
        boolean searchBlocked = false;
        // Heuristic multiplier from 1 to 100, drawn once per call so both passes of the loop share
        // it; a larger value weights distance to the goal more heavily against cost so far.
        int pathVariance = (Utilities.randomInt(100) + 1);

        // Runs at most twice: first over unblocked tiles only, then, if allowBlocked is set, again
        // with blocked tiles that hold no invulnerable layer.
        while (running) {
            // Nodes touched by the previous search are only flagged here; each is reset lazily the
            // first time a neighbour scan reaches it, so a call never walks the whole grid.
            resetOldPathNodes();
            openPathNodes.clear();
            basePathNode = pathNodes[startX][startY];
            openPathNodes.add(pathNodes[startX][startY]);
            pathNodes[startX][startY].openNode();
            // The start node is reset explicitly because it is never reached as a neighbour and
            // could still hold closed or parent state from an earlier call.
            pathNodes[startX][startY].resetNode(goalX, goalY, pathVariance);
            resettablePathNodes.add(pathNodes[startX][startY]);

            boolean foundPath = false;
            while (!foundPath) {
                // The start node is never checked against the goal here; with no neighbours left
                // the queue empties and the loop ends through the size check.
                basePathNode = openPathNodes.poll();

                int thisX = basePathNode.getX();
                int thisY = basePathNode.getY();
                for (int x = -1; x < 2; x++) {
                    for (int y = -1; y < 2; y++) {
                        if (x == 0 && y == 0) {
                            continue; // Ignore self.
                        }
                        int checkX = thisX + x;
                        int checkY = thisY + y;
                        // Make sure we're in map bounds, assuming a padding around the map edges
                        if (checkX > map.getMapWidth() - 2 || checkX < 2 || checkY > map.getMapHeight() - 2 || checkY < 2) {
                            continue;
                        }
                        // Lazy reset happens before the closed test so that stale closed flags
                        // from an earlier search do not hide this node.
                        if (pathNodes[checkX][checkY].isResettable()) {
                            pathNodes[checkX][checkY].resetNode(goalX, goalY, pathVariance);
                        }
                        /* Only check nodes that are NOT closed. */
                        if (!pathNodes[checkX][checkY].isClosed()) {
                            // A node may be added more than once; resetOldPathNodes only sets a
                            // flag, so repeats cost time but change no result.
                            resettablePathNodes.add(pathNodes[checkX][checkY]);
                            /*
                             * Now the real heavy lifting. If marked as a blocked tile from
                             * the map file, then:
                             *      Skip node, unless blocked tiles are being searched.
                             *      When searching blocked tiles, check for invulnerable wall. If wall exists, skip node.
                             * If unblocked, then carry on for G-value calculation.
                             */
                            if ((map.getBlockMap()[checkX][checkY]) > 0) {
                                boolean skipNode = true;
                                if (searchBlocked) {
                                    skipNode = false;
                                    // Check for invulnerable wall tile.
                                    for (int l = 0; l < map.getMapLayers(); l++) {
                                        int tileID = map.getTileId(checkX, checkY, l);
                                        // If invulnerable wall is found, then skip node.
                                        if (map.getMapTileLoader().isTileInvulnerable(tileID)) {
                                            skipNode = true;
                                            break;
                                        }
                                    }
                                }
                                if (skipNode) {
                                    continue;
                                }
                            }


                            /*
                             * If two tiles are adjacent diagonally, then check to make sure the movement isn't
                             * blocked. If the tiles are blocked, then this isn't a place to move, as it doesn't
                             * give the mob proper width!
                             */
                            // Diagonal UpLeft:
                            if (checkX < thisX && checkY < thisY && (map.getBlockMap()[checkX + 1][checkY] > 0 || map.getBlockMap()[checkX][checkY + 1] > 0)) {
                                continue;
                            }

                            // Diagonal DownRight
                            if (checkX > thisX && checkY > thisY && (map.getBlockMap()[checkX - 1][checkY] > 0 || map.getBlockMap()[checkX][checkY - 1] > 0)) {
                                continue;
                            }

                            // Diagonal DownLeft
                            if (checkX < thisX && checkY > thisY && (map.getBlockMap()[checkX + 1][checkY] > 0 || map.getBlockMap()[checkX][checkY - 1] > 0)) {
                                continue;
                            }

                            // Diagonal UpRight
                            if (checkX > thisX && checkY < thisY && (map.getBlockMap()[checkX - 1][checkY] > 0 || map.getBlockMap()[checkX][checkY + 1] > 0)) {
                                continue;
                            }

                            PathNode checkNode = pathNodes[checkX][checkY];
                            // Decide which G-Value to apply, based on diagonal movement or not.
                            int movementCost = 0;
                            int nodeMValue = checkNode.getM();

                            if (checkX > thisX && checkY > thisY || checkX < thisX && checkY < thisY || checkX > thisX && checkY < thisY || checkX < thisX && checkY > thisY) {
                                // Diagonal steps cost 1.4 times the tile cost: with the default
                                // 100 a diagonal step costs 140, a straight one 100.
                                movementCost = (int) (nodeMValue + nodeMValue * 0.4);
                            } else {
                                movementCost = nodeMValue;
                            }

                            // Deal with node.
                            if (checkNode.isOpen()) {
                                // An open node that gains a cheaper route only gets its parent
                                // changed; its G and F keep their old values, so its place in the
                                // queue does not move.
                                int gValueCheck = basePathNode.getG() + movementCost;

                                // If g-value is less than what is on the table, then alter path node's parent to improve pathfinding speed.
                                if (gValueCheck < checkNode.getG()) {
                                    checkNode.setParent(basePathNode);
                                }
                            } else {
                                checkNode.openNode();
                                checkNode.setParent(basePathNode);
                                checkNode.setG(basePathNode.getG() + movementCost);
                                checkNode.calcF();
                                openPathNodes.add(checkNode);
                                // The goal is accepted when first added to the open set, not when
                                // polled, so the returned path can cost more than the cheapest
                                // one.
                                if (checkX == goalX && checkY == goalY) {
                                    // Path runs goal-first back to start, start included.
                                    return buildPath(checkNode);
                                }
                            }
                        }
                    }
                }
                basePathNode.closeNode();
                // An empty queue means every reachable tile under the current rules was closed
                // without reaching the goal.
                if (openPathNodes.size() <= 0) { break; }
            }

            // Second pass is tried only once; after a failed blocked-tile pass, null is returned.
            if (allowBlocked && !searchBlocked) {
                searchBlocked = true;
            } else {
                // Ran out of nodes. Open was emptied before reached the goal.
                running = false;
            }
        }
        return null;
    }

    /* Searches outward from the start for the nearest unblocked tile. */
    public ArrayList<OrderedPair> findUnstickPath (int startX, int startY) {
        resetOldSearchNodes();
        openSearchNodes.clear();
        baseSearchNode = searchNodes[startX][startY];
        openSearchNodes.add(searchNodes[startX][startY]);
        searchNodes[startX][startY].openNode();
        searchNodes[startX][startY].resetNode();
        resettableSearchNodes.add(searchNodes[startX][startY]);

        boolean foundPath = false;
        while (!foundPath) {
            baseSearchNode = openSearchNodes.poll();

            int thisX = baseSearchNode.getX();
            int thisY = baseSearchNode.getY();
            for (int x = -1; x < 2; x++) {
                for (int y = -1; y < 2; y++) {
                    if (x == 0 && y == 0) {
                        continue; // Ignore self.
                    }
                    int checkX = thisX + x;
                    int checkY = thisY + y;
                    // Make sure we're in map bounds, assuming a padding around the map edges
                    if (checkX > map.getMapWidth() - 2 || checkX < 2 || checkY > map.getMapHeight() - 2 || checkY < 2) {
                        continue;
                    }
                    if (searchNodes[checkX][checkY].isResettable()) {
                        searchNodes[checkX][checkY].resetNode();
                    }

                    if (!searchNodes[checkX][checkY].isClosed()) {
                        // Blocked tiles are not skipped here, since the start is expected to be
                        // inside blocked ground and must search through it.
                        resettableSearchNodes.add(searchNodes[checkX][checkY]);
                        SearchNode checkNode = searchNodes[checkX][checkY];

                        // Decide which G-Value to apply, based on diagonal movement or not.
                        int movementCost = 0;
                        int nodeMValue = checkNode.getM();

                        if (checkX > thisX && checkY > thisY || checkX < thisX && checkY < thisY || checkX > thisX && checkY < thisY || checkX < thisX && checkY > thisY) {
                            movementCost = (int) (nodeMValue + nodeMValue * 0.4);
                        } else {
                            movementCost = nodeMValue;
                        }

                        // Deal with node.
                        if (checkNode.isOpen()) {
                            int gValueCheck = baseSearchNode.getG() + movementCost;

                            // If g-value is less than what is on the table, then alter path node's parent to improve pathfinding speed.
                            if (gValueCheck < checkNode.getG()) {
                                checkNode.setParent(baseSearchNode);
                            }
                        } else {
                            checkNode.openNode();
                            checkNode.setParent(baseSearchNode);
                            checkNode.setG(baseSearchNode.getG() + movementCost);
                            openSearchNodes.add(checkNode);

                            // Check tile for no blocks.
                            if (map.getBlockMap()[checkX][checkY] == 0) { return buildPath(checkNode); }
                        }
                    }
                }
            }
            baseSearchNode.closeNode();
            if (openSearchNodes.size() <= 0) {
                break;
            }
        }
        return null;
    }

    /* Gives a list of locations that are within movement range of the initial
     * coordinates. This is an implementation of Dijkstra's Algorithm.
     */
    public ArrayList<OrderedPair> getCoordinatesInRange (int startX, int startY, int range, boolean ignoreMovementCost) {
        /* Reset nodes before calculation. */
        resetOldSearchNodes();

        // Convert range in to movement cost. Cost is 100 per movement point.
        int movementCostMax = range * 100;

        // The list that will hold all of the coordinates within movement range.
        ArrayList<OrderedPair> list = new ArrayList<OrderedPair>();

        openSearchNodes.clear();
        baseSearchNode = searchNodes[startX][startY];
        openSearchNodes.add(searchNodes[startX][startY]);
        searchNodes[startX][startY].openNode();
        searchNodes[startX][startY].resetNode();
        resettableSearchNodes.add(searchNodes[startX][startY]);

        boolean foundPath = false;
        while (!foundPath) {
            baseSearchNode = openSearchNodes.poll();

            int thisX = baseSearchNode.getX();
            int thisY = baseSearchNode.getY();
            for (int x = -1; x < 2; x++) {
                for (int y = -1; y < 2; y++) {
                    if (x == 0 && y == 0) {
                        continue; // Ignore self.
                    }
                    int checkX = thisX + x;
                    int checkY = thisY + y;
                    // Make sure we're in map bounds, assuming a padding around the map edges
                    if (checkX > map.getMapWidth() - 2 || checkX < 2 || checkY > map.getMapHeight() - 2 || checkY < 2) {
                        continue;
                    }
                    if (searchNodes[checkX][checkY].isResettable()) {
                        searchNodes[checkX][checkY].resetNode();
                    }

                    if (!searchNodes[checkX][checkY].isClosed()) {
                        resettableSearchNodes.add(searchNodes[checkX][checkY]);
                        SearchNode checkNode = searchNodes[checkX][checkY];

                        // Decide which G-Value to apply, based on diagonal movement or not.
                        int movementCost = 0;
                        int nodeMValue = 0;
                        // If flagged to ignore map movement costs, then set all tiles to cost 100.
                        if(ignoreMovementCost) {
                            nodeMValue = 100;
                        } else {
                            nodeMValue = checkNode.getM();
                        }

                        if (checkX > thisX && checkY > thisY || checkX < thisX && checkY < thisY || checkX > thisX && checkY < thisY || checkX < thisX && checkY > thisY) {
                            movementCost = (int) (nodeMValue + nodeMValue * 0.4);
                        } else {
                            movementCost = nodeMValue;
                        }

                        // Deal with node.
                        if (checkNode.isOpen()) {
                            // An open node keeps the cost of the route that first reached it.
                        } else {
                            // The limit is inclusive: a total cost exactly equal to
                            // movementCostMax is in range. A node over it stays unopened, so a
                            // cheaper route found later through another node can still reach it.
                            if (baseSearchNode.getG() + movementCost <= movementCostMax) {
                                checkNode.openNode();
                                checkNode.setG(baseSearchNode.getG() + movementCost);
                                openSearchNodes.add(checkNode);

                                // All good. Add to list.
                                list.add(OrderedPair.getOrderedPair(checkX, checkY));
                            }
                        }
                    }
                }
            }
            baseSearchNode.closeNode();
            if (openSearchNodes.size() <= 0) {
                break;
            }
        }

        return list;
    }

    // buildPath() - PathNode-based
    public ArrayList<OrderedPair> buildPath (PathNode node) {
        ArrayList<OrderedPair> returnedPath = new ArrayList<OrderedPair>();
        PathNode nextNode = node;
        OrderedPair nextPair = OrderedPair.getOrderedPair(node.getX(), node.getY());

        returnedPath.add(nextPair);
        while (nextNode.getParent() != null) {
            nextNode = nextNode.getParent();
            nextPair = OrderedPair.getOrderedPair(nextNode.getX(), nextNode.getY());
            returnedPath.add(nextPair);
        }
        return returnedPath;
    }

    // buildPath() - SearchNode-based
    public ArrayList<OrderedPair> buildPath (SearchNode node) {
        ArrayList<OrderedPair> returnedPath = new ArrayList<OrderedPair>();
        SearchNode nextNode = node;
        OrderedPair nextPair = OrderedPair.getOrderedPair(node.getX(), node.getY());

        returnedPath.add(nextPair);
        while (nextNode.getParent() != null) {
            nextNode = nextNode.getParent();
            nextPair = OrderedPair.getOrderedPair(nextNode.getX(), nextNode.getY());
            returnedPath.add(nextPair);
        }
        return returnedPath;
    }

    /**
     * Also clears each touched cell of searchMap, so searchMap only holds values from the current
     * search.
     */
    private void resetOldSearchNodes () {
        for (SearchNode s : resettableSearchNodes) {
            searchMap[s.getX()][s.getY()] = 0;
            s.flagResettable();
        }
        resettableSearchNodes.clear();
    }

    private void resetOldPathNodes () {
        for (PathNode p : resettablePathNodes) {
            p.flagResettable();
        }
        resettablePathNodes.clear();
    }

    /**
     * Linear scan; returns the first mob found on the tile, or null when none is there.
     */
    public MobBase mobFetch (ArrayList<MobBase> mobList, int x, int y) throws SlickException {
        for (int i = 0; i < mobList.size(); i++) {
            MobBase mob = mobList.get(i);
            if   (mob.getTileX() == x && mob.getTileY() == y) return mob;
        }
        return null;
    }
}
