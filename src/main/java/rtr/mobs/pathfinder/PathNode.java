/*
 * Holds one map tile's A* state: accumulated cost g, heuristic h, total f, entry cost m (100 by
 * default), open/closed flags and a parent link back toward the start. Nodes are built once per
 * tile and reused across searches. flagResettable only marks a node as stale, and resetNode wipes
 * it for a new goal and variance when a search next touches it. Ordering by f lets a PriorityQueue
 * yield the most promising node first.
 */
package rtr.mobs.pathfinder;

import java.util.Comparator;

import rtr.map.MapModule;
import rtr.states.StateBase;

public class PathNode implements Comparable<PathNode>, Comparator<PathNode> {
    MapModule map = StateBase.getMapModule();

    int 	hValue, gValue, fValue;
    int		mValue;
    int 	nodeX, nodeY;
    boolean open, closed, resettable;
    PathNode 	parent;

    public PathNode (int x, int y) {
        this.nodeX = x;
        this.nodeY = y;
        mValue = 100;
    }

    public void flagResettable () {
        resettable = true;
    }

    public boolean isResettable () {
        return resettable;
    }

    /**
     * Restores defaults and recomputes h for this goal. For example, dx=3 and dy=4 gives sqrt 5,
     * and with variance 50 h is 250. The cast truncates before the multiply, so dx=1 and dy=1
     * gives 1 × variance.
     */
    public void resetNode (int gX, int gY, int variance) {
        gValue = 0;
        fValue = 0;
        mValue = 100;
        int dx = gX - this.nodeX;
        int dy = gY - this.nodeY;

        // Truncated straight-line distance to the goal, multiplied by variance.
        hValue = (int) (Math.sqrt(((dx * dx) + (dy * dy)))) * variance;
        open = false;
        closed = false;
        parent = null;
        resettable = false;
    }

    public int getH () {
        return hValue;
    }

    public void setH (int h) {
        this.hValue = h;
    }

    public int getG () {
        return gValue;
    }

    public void setG (int g) {
        this.gValue = g;
    }

    public int getF () {
        return fValue;
    }

    public void setF (int f) {
        this.fValue = f;
    }

    /**
     * Call only after setG and after resetNode has set h, since the queue orders the node by the f
     * it holds when added.
     */
    public void calcF () {
        fValue = gValue + hValue;
    }

    public int getM () {
        return mValue;
    }

    public void setM (int m) {
        this.mValue = m;
    }


    public int getX () {
        return nodeX;
    }

    public int getY () {
        return nodeY;
    }

    public void openNode () {
        this.open = true;
        this.closed = false;
    }

    public void closeNode () {
        this.open = false;
        this.closed = true;
    }

    public boolean isOpen () {
        return open;
    }

    public boolean isClosed () {
        return closed;
    }

    public PathNode getParent () {
        return parent;
    }

    public void setParent (PathNode node) {
        this.parent = node;
    }

    /**
     * Subtracting f values puts lower f first, so poll returns the cheapest estimated route.
     */
    @Override
    public int compareTo(PathNode n) {
        return this.fValue - n.getF();
    }

    /**
     * Gives the same ordering as compareTo, with equal f values counted as ties.
     */
    @Override
    public int compare(PathNode n1, PathNode n2) {
        if (n1.getF() == n2.getF()) {
            return 0;
        } else {
            return n1.getF() - n2.getF();
        }
    }
}
