/*
 * Works out how brightly a light reaches the tiles around it by flooding outward from its tile,
 * cheapest path first, over a node grid shared with LightingModule and every other light. A
 * straight step costs 10 and a diagonal step costs 14. Entering a light-blocking tile adds 30, and
 * a diagonal step is refused when either tile beside that corner blocks light. The flood stops at
 * a cost of radius*10, and each reached tile stores intensity + radius - cost/10 in lightMap, a
 * square centred on the light. The map is built at construction and rebuilt whenever the position
 * changes.
 */
package rtr.lighting;

import java.util.Arrays;
import java.util.PriorityQueue;

import rtr.map.MapModule;
import rtr.states.StateBase;
import rtr.utilities.Utilities;

public class Light
{

	private MapModule map = StateBase.getMapModule();
	private LightingModule lighting = StateBase.getLightingModule();

	/**
	 * Size (2r+1) by (2r+1), indexed [dx + r][dy + r]; for r = 5 it is 11 by 11 with the light at
	 * [5][5], and tiles never reached stay 0.
	 */
	private byte[][] lightMap;
	private byte lightRadius;
	private byte lightIntensity;

	private int lightX;
	private int lightY;
	/**
	 * -1 unless given; update only counts it down.
	 */
	private int lightDuration;

	/**
	 * Polls the node with the lowest G first, using LightNode.compareTo.
	 */
	private PriorityQueue<LightNode> openLightNodes = new PriorityQueue<LightNode>();
	private LightNode baseLightNode;
	/**
	 * Fetched when the field is initialised, so the lighting module's nodes must exist before any
	 * Light is built.
	 */
	private LightNode[][] lightNodes = lighting.getLightNodes();

	public Light(int x, int y, byte r)
	{

		this(x, y, r, (byte) 1);

	}

	public Light(int x, int y, byte r, byte i)
	{

		this(x, y, r, i, -1);

	}

	public Light(int x, int y, byte r, byte i, int d)
	{

		lightMap = new byte[r * 2 + 1][r * 2 + 1];

		lightRadius = r;
		lightIntensity = i;

		lightX = x;
		lightY = y;
		lightDuration = d;

		generateLight();

	}

	/**
	 * Zeroing first stops tiles the new flood no longer reaches from keeping their old brightness.
	 */
	public void resetLight()
	{

		for (int i = 0; i < lightMap.length; i++)
		{

			Arrays.fill(lightMap[i], (byte) 0);

		}

		generateLight();

	}

	private void generateLight()
	{

		// When Utilities.isOutOfBounds(250, 250, lightX, lightY) holds, this returns with lightMap
		// unchanged.
		if (Utilities.isOutOfBounds(250, 250, lightX, lightY))
		{

			return;

		}

		// The node grid is shared by all lights and keeps G and the open and closed flags from
		// earlier floods; the lighting module's resetOldLightNodes runs before this flood reads
		// any node.
		lighting.resetOldLightNodes();
		openLightNodes.clear();

		baseLightNode = lightNodes[lightX][lightY];
		openLightNodes.add(lightNodes[lightX][lightY]);

		// resetNode runs after openNode and clears the open flag, so the start node is queued with
		// G 0 and neither open nor closed; it is closed after its first poll.
		lightNodes[lightX][lightY].openNode();
		lightNodes[lightX][lightY].resetNode();
		lighting.getResettableLightNodes().add(lightNodes[lightX][lightY]);
		// The light's own tile, at cost 0, is the brightest.
		lightMap[lightRadius][lightRadius] = (byte) (lightIntensity + lightRadius);

		int thisX;
		int thisY;

		int checkX;
		int checkY;

		int movementCost;

		LightNode checkNode;

		// Example: r = 5 gives 50, so four straight steps (G 40) are lit and a fifth (G 50) is cut
		// off.
		int movementCostMax = lightRadius * 10;

		while (openLightNodes.size() > 0)
		{

			baseLightNode = openLightNodes.poll();

			thisX = baseLightNode.getX();
			thisY = baseLightNode.getY();

			for (int x = -1; x < 2; x++)
			{

				for (int y = -1; y < 2; y++)
				{

					if (x == 0 && y == 0)
					{

						continue;

					}

					checkX = thisX + x;
					checkY = thisY + y;

					// Neighbours with a coordinate above 250 or below 2 are skipped, so the flood
					// never indexes outside that band.
					if (checkX > 250 || checkX < 2 || checkY > 250 || checkY < 2)
					{

						continue;

					}

					// A node flagged with flagResettable is cleared when it is first reached,
					// before its closed flag is read.
					if (lightNodes[checkX][checkY].isResettable())
					{

						lightNodes[checkX][checkY].resetNode();

					}

					if (lightNodes[checkX][checkY].isClosed())
					{

						continue;

					}

					lighting.getResettableLightNodes().add(lightNodes[checkX][checkY]);

					// From (10,10) to (11,11), the step is refused if (10,11) or (11,10) blocks
					// light, so light cannot squeeze between two blocking tiles that touch at a
					// corner.
					if ((checkX > thisX && checkY > thisY && (map.getLightBlockMap()[checkX - 1][checkY] > 0 || map.getLightBlockMap()[checkX][checkY - 1] > 0)) || (checkX < thisX && checkY < thisY && (map.getLightBlockMap()[checkX + 1][checkY] > 0 || map.getLightBlockMap()[checkX][checkY + 1] > 0)) || (checkX > thisX && checkY < thisY && (map.getLightBlockMap()[checkX - 1][checkY] > 0 || map.getLightBlockMap()[checkX][checkY + 1] > 0)) || (checkX < thisX && checkY > thisY && (map.getLightBlockMap()[checkX + 1][checkY] > 0 || map.getLightBlockMap()[checkX][checkY - 1] > 0)))
					{

						continue;

					}

					checkNode = lightNodes[checkX][checkY];

					movementCost = 0;

					// A blocking tile can still be lit, but stepping into it costs more: a
					// straight step into one costs 40.
					if (map.getLightBlockMap()[checkX][checkY] > 0)
					{

						movementCost += 30;

					}

					if ((checkX > thisX && checkY > thisY) || (checkX < thisX && checkY < thisY) || (checkX > thisX && checkY < thisY) || (checkX < thisX && checkY > thisY))
					{

						movementCost += 14;

					}
					else
					{

						movementCost += 10;

					}

					// A node already queued keeps the G it got first, because setG is only reached
					// for nodes not yet open.
					if (checkNode.isOpen())
					{

						continue;

					}

					checkNode.setG(baseLightNode.getG() + movementCost);

					if (checkNode.getG() >= movementCostMax)
					{

						continue;

					}

					checkNode.openNode();
					openLightNodes.add(checkNode);
					// Integer division: with intensity 1 and radius 5, one diagonal step (G 14)
					// stores 1 + 5 - 1 = 5.
					lightMap[checkX - lightX + lightRadius][checkY - lightY + lightRadius] = (byte) (lightIntensity + lightRadius - (checkNode.getG() / 10));

				}

			}

			// Closing the node stops any later neighbour check from queueing it again.
			baseLightNode.closeNode();

		}

	}

	/**
	 * Same flood as generateLight, except that it flags every node in x and y from lightX - r up
	 * to lightX + r - 1 with flagResettable instead of calling resetOldLightNodes, and it adds
	 * nothing to the lighting module's resettable list.
	 */
	private void generateLight2()
	{

		if (Utilities.isOutOfBounds(250, 250, lightX, lightY))
		{

			return;

		}

		for (int x = lightX - lightRadius; x < lightX + lightRadius; x++)
		{

			for (int y = lightY - lightRadius; y < lightY + lightRadius; y++)
			{

				if (x > 250 || x < 2 || y > 250 || y < 2)
				{

					continue;

				}

				lightNodes[x][y].flagResettable();

			}

		}

		openLightNodes.clear();

		baseLightNode = lightNodes[lightX][lightY];
		openLightNodes.add(lightNodes[lightX][lightY]);

		lightNodes[lightX][lightY].openNode();
		lightNodes[lightX][lightY].resetNode();
		lightMap[lightRadius][lightRadius] = (byte) (lightIntensity + lightRadius);

		int thisX;
		int thisY;

		int checkX;
		int checkY;

		int movementCost;

		LightNode checkNode;

		int movementCostMax = lightRadius * 10;

		while (openLightNodes.size() > 0)
		{

			baseLightNode = openLightNodes.poll();

			thisX = baseLightNode.getX();
			thisY = baseLightNode.getY();

			for (int x = -1; x < 2; x++)
			{

				for (int y = -1; y < 2; y++)
				{

					if (x == 0 && y == 0)
					{

						continue;

					}

					checkX = thisX + x;
					checkY = thisY + y;

					if (checkX > 250 || checkX < 2 || checkY > 250 || checkY < 2)
					{

						continue;

					}

					if (lightNodes[checkX][checkY].isResettable())
					{

						lightNodes[checkX][checkY].resetNode();

					}

					if (lightNodes[checkX][checkY].isClosed())
					{

						continue;

					}

					if ((checkX > thisX && checkY > thisY && (map.getLightBlockMap()[checkX - 1][checkY] > 0 || map.getLightBlockMap()[checkX][checkY - 1] > 0)) || (checkX < thisX && checkY < thisY && (map.getLightBlockMap()[checkX + 1][checkY] > 0 || map.getLightBlockMap()[checkX][checkY + 1] > 0)) || (checkX > thisX && checkY < thisY && (map.getLightBlockMap()[checkX - 1][checkY] > 0 || map.getLightBlockMap()[checkX][checkY + 1] > 0)) || (checkX < thisX && checkY > thisY && (map.getLightBlockMap()[checkX + 1][checkY] > 0 || map.getLightBlockMap()[checkX][checkY - 1] > 0)))
					{

						continue;

					}

					checkNode = lightNodes[checkX][checkY];

					movementCost = 0;

					if (map.getLightBlockMap()[checkX][checkY] > 0)
					{

						movementCost += 30;

					}

					if ((checkX > thisX && checkY > thisY) || (checkX < thisX && checkY < thisY) || (checkX > thisX && checkY < thisY) || (checkX < thisX && checkY > thisY))
					{

						movementCost += 14;

					}
					else
					{

						movementCost += 10;

					}

					if (checkNode.isOpen())
					{

						continue;

					}

					checkNode.setG(baseLightNode.getG() + movementCost);

					if (checkNode.getG() >= movementCostMax)
					{

						continue;

					}

					checkNode.openNode();
					openLightNodes.add(checkNode);
					lightMap[checkX - lightX + lightRadius][checkY - lightY + lightRadius] = (byte) (lightIntensity + lightRadius - (checkNode.getG() / 10));

				}

			}

			baseLightNode.closeNode();

		}

	}

	/**
	 * Only counts down; it never rebuilds or clears the light map.
	 */
	public void update()
	{

		lightDuration--;

	}

	public byte[][] getLightMap()
	{

		return lightMap;
	}

	public int getLightX()
	{

		return lightX;

	}

	/**
	 * Rebuilds the map only when the coordinate changes, so setting the same value costs nothing.
	 */
	public void setLightX(int x)
	{

		if (lightX != x)
		{

			lightX = x;

			resetLight();
			generateLight();

		}

	}

	public int getLightY()
	{

		return lightY;

	}

	public void setLightY(int y)
	{

		if (lightY != y)
		{

			lightY = y;

			resetLight();
			generateLight();

		}

	}

	/**
	 * Returns the radius.
	 */
	public int getLightAmount()
	{

		return lightRadius;

	}

	public int getLightDuration()
	{

		return lightDuration;

	}

}
