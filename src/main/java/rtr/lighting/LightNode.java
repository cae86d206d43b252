/*
 * Holds one tile's search state for the light flood: the path cost G, the open and closed flags,
 * and a resettable flag. Ordering by G lets a PriorityQueue hand out the cheapest node first.
 */
package rtr.lighting;

import java.util.Comparator;

import rtr.map.MapModule;
import rtr.states.StateBase;

public class LightNode implements Comparable<LightNode>, Comparator<LightNode>
{

	MapModule map = StateBase.getMapModule();

	int gValue;

	int nodeX;
	int nodeY;

	boolean open;
	boolean closed;
	boolean resettable;
	
	/**
	 * A new node starts with G 0 and all three flags false.
	 */
	public LightNode(int x, int y)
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
	 * Puts the node back in its new state, so a later flood can reach it again.
	 */
	public void resetNode()
	{

		gValue = 0;

		open = false;
		closed = false;
		resettable = false;

	}

	public int getG()
	{

		return gValue;

	}

	public void setG(int g)
	{

		gValue = g;

	}

	public int getX()
	{

		return nodeX;

	}

	public int getY()
	{

		return nodeY;

	}

	/**
	 * openNode and closeNode each clear the other flag, so a node is open, closed or neither,
	 * never both.
	 */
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

	/**
	 * A negative result means this node is cheaper, so the queue polls it sooner.
	 */
	public int compareTo(LightNode n)
	{

		return gValue - n.getG();

	}

	/**
	 * For differing costs the result is n1's G minus n2's G, the same order as compareTo.
	 */
	public int compare(LightNode n1, LightNode n2)
	{

		if (n1.getG() == n2.getG())

		{

			return n1.getG();

		}

		return n1.getG() - n2.getG();

	}

}
