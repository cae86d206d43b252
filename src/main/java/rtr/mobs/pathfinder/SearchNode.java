/*
 * Keeps a tile's search state like PathNode but without a heuristic, so nodes are ordered by
 * accumulated cost g alone, in the style of Dijkstra. That suits searches with no single goal
 * tile, such as finding the nearest free tile or listing every tile within a cost budget. Reuse is
 * lazy: flagResettable marks a node, and resetNode clears it when a search next reaches it.
 */
package rtr.mobs.pathfinder;

import java.util.Comparator;

import rtr.map.MapModule;
import rtr.states.StateBase;

public class SearchNode implements Comparable<SearchNode>, Comparator<SearchNode> {
    MapModule map = StateBase.getMapModule();

    int 	gValue;
    int		mValue;
    int 	nodeX, nodeY;
    boolean open, closed, resettable;
    SearchNode 	parent;

    public SearchNode (int x, int y) {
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
     * Takes no goal because there is no heuristic. It resets m to 100 and clears cost, flags and
     * parent.
     */
    public void resetNode () {
        mValue = 100;
        gValue = 0;
        open = false;
        closed = false;
        parent = null;
        resettable = false;
    }

    public int getG () {
        return gValue;
    }

    public void setG (int g) {
        this.gValue = g;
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

    public SearchNode getParent () {
        return parent;
    }

    public void setParent (SearchNode node) {
        this.parent = node;
    }

    /**
     * Orders by g, e.g. g 140 against 100 gives 40, so the 100 node is polled first.
     */
    @Override
    public int compareTo(SearchNode n) {
        return this.gValue - n.getG();
    }

    @Override
    public int compare(SearchNode n1, SearchNode n2) {
        if (n1.getG() == n2.getG()) {
            return 0;
        } else {
            return n1.getG() - n2.getG();
        }
    }

}
