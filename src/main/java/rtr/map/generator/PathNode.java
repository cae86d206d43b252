/*
 * Holds one grid cell's state for a best-first path search: a distance heuristic and a step cost
 * summed into a score, open and closed flags, and a parent link for walking back along a found
 * path. Nodes order by that score.
 */
package rtr.map.generator;

import java.util.Comparator;

import rtr.map.MapModule;
import rtr.states.StateBase;

public class PathNode implements Comparable<PathNode>, Comparator<PathNode>
{
	MapModule map = StateBase.getMapModule();
	int hValue, gValue, fValue, nodeX, nodeY;
	
	/**
	 * resettable is set by flagResettable and cleared by resetNode.
	 */
	boolean open, closed, resettable;
	
	PathNode parent;
	
	public PathNode(int x, int y)
	{
		nodeX = x;
		nodeY = y;
	}
	
	public void flagResettable()
	{
		resettable = true;
	}
	
	public boolean isResettable()
	{
		return resettable;
	}
	
	/**
	 * Clears the search state and sets the heuristic to the truncated straight-line distance to
	 * the goal (gX, gY). For example, from (0,0) the goal (3,4) gives 5 and (1,1) gives 1.
	 */
	public void resetNode(int gX, int gY)
	{
		gValue = 0;
		fValue = 0;
		
		int dx = gX - nodeX;
		int dy = gY - nodeY;
		
		hValue = (int) Math.sqrt(dx * dx + dy * dy);
		
		open = false;
		closed = false;
		
		parent = null;
		
		resettable = false;
	}
	
	public int getH()
	{
		return hValue;
	}
	
	public void setH(int h)
	{
		hValue = h;
	}
	
	public int getG()
	{
		return gValue;
	}
	
	public void setG(int g)
	{
		gValue = g;
	}
	
	public int getF()
	{
		return fValue;
	}
	
	public void setF(int f)
	{
		fValue = f;
	}
	
	/**
	 * Call this after setG or resetNode so the score matches the current costs.
	 */
	public void calcF()
	{
		fValue = gValue + hValue;
	}
	
	public int getX()
	{
		return nodeX;
	}
	
	public int getY()
	{
		return nodeY;
	}
	
	public void openNode()
	{
		open = true;
		closed = false;
	}
	
	public void closeNode()
	{
		open = false;
		closed = true;
	}
	
	public boolean isOpen()
	{
		return open;
	}
	
	public boolean isClosed()
	{
		return closed;
	}
	
	public PathNode getParent()
	{
		return parent;
	}
	
	public void setParent(PathNode node)
	{
		parent = node;
	}
	
	/**
	 * A lower score sorts first, so a priority queue of nodes yields the lowest g+h.
	 */
	@Override
	public int compareTo(PathNode n)
	{
		return fValue - n.getF();
	}
	
	@Override
	public int compare(PathNode n1, PathNode n2)
	{
		if(n1.getF() == n2.getF())
			return 0;
		
		return n1.getF() - n2.getF();
	}
}
