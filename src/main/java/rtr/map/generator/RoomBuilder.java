/*
 * Loads every numbered room image from the resources, turns each into a grid of cell kinds by
 * matching pixel colors, and stores it in one randomly chosen orientation. The constructor does
 * all this work once, and getRandomRoom only picks from the stored grids, so a room keeps its
 * orientation for the builder's whole life. Grids are indexed [x][y], like image pixel coordinates
 * before reorientation.
 */
package rtr.map.generator;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.newdawn.slick.Color;
import org.newdawn.slick.Image;
import org.newdawn.slick.SlickException;

import rtr.ImageLoader;
import rtr.utilities.Utilities;

public class RoomBuilder
{
	/**
	 * Cell kinds, each keyed by the exact pixel color that marks it in a room image.
	 */
	public static enum RawRoomData
	{
		IGNORE(new Color(100, 0, 100)),
		OPEN(new Color(0, 0, 0)),
		FOOD_ALWAYS_HIGH(new Color(0, 250, 0)),
		FOOD_UP_TO_HIGH(new Color(0, 200, 0)),
		FOOD_UP_TO_MEDIUM(new Color(0, 150, 0)),
		FOOD_UP_TO_LOW(new Color(0, 100, 0)),
		TREASURE_ALWAYS_HIGH(new Color(250, 250, 0)),
		TREASURE_UP_TO_HIGH(new Color(200, 200, 0)),
		TREASURE_UP_TO_MEDIUM(new Color(150, 150, 0)),
		TREASURE_UP_TO_LOW(new Color(100, 100, 0)),
		ITEM_ALWAYS_HIGH(new Color(0, 0, 250)),
		ITEM_UP_TO_HIGH(new Color(0, 0, 200)),
		ITEM_UP_TO_MEDIUM(new Color(0, 0, 150)),
		ITEM_UP_TO_LOW(new Color(0, 0, 100)),
		WALL(new Color(250, 250, 250)),
		DOOR(new Color(0, 150, 150)),
		WAYPOINT(new Color(250, 0, 250)),
		CONNECTION(new Color(0, 250, 250));
		
		private final Color color;
		
		RawRoomData(Color c)
		{
			this.color = c;
		}
		
		public Color getColor()
		{
			return this.color;
		}
	}
	
	private ArrayList<Image> rooms;
	private ArrayList<RawRoomData[][]> roomsList;
	
	public RoomBuilder() throws SlickException
	{
		rooms = new ArrayList<Image>();
		roomsList = new ArrayList<RawRoomData[][]>();
		
		int count = 1;
		
		// Probes 1.png, 2.png and so on in order, and stops at the first number with no resource,
		// so a gap in the numbering hides every later image. Each probe stream is closed, and the
		// image itself is loaded separately.
		InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("res/rooms/1.png");
		
		while(in != null)
		{
			rooms.add(ImageLoader.getImage("res/rooms/" + count + ".png"));
			
			count++;
			
			try
			{
				in.close();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
			
			in = Thread.currentThread().getContextClassLoader().getResourceAsStream("res/rooms/" + count + ".png");
		}
		
		for(Image room : rooms)
		{
			RawRoomData[][] rawData = new RawRoomData[room.getWidth()][room.getHeight()];
			
			for(int x = 0; x < room.getWidth(); x++)
			{
				for(int y = 0; y < room.getHeight(); y++)
				{
					Color pixel = room.getColor(x, y);
					
					// Matches the whole color exactly, and a pixel matching no kind leaves its
					// cell null.
					for(RawRoomData t : RawRoomData.values())
					{
						if(pixel.equals(t.getColor()))
						{
							rawData[x][y] = t;
							
							break;
						}
					}
				}
			}
			
			// Pixel reads for this image are finished, so its cached pixel data is dropped.
			room.flushPixelData();
			
			RawRoomData[][] processedRoom = null;
			
			// Picks one of eight layouts: the unchanged grid, three mirrorings, and four that swap
			// axes. Swapping axes turns a width-by-height room into height-by-width, so a 5x3 room
			// becomes 3x5.
			switch(Utilities.randomInt(8))
			{
			case 0: // Flip x
				processedRoom = new RawRoomData[room.getWidth()][room.getHeight()];
				
				for(int x = 0; x < room.getWidth(); x++)
				{
					// Reuses rawData's column arrays instead of copying cells, so the freshly
					// allocated columns are replaced.
					processedRoom[x] = rawData[room.getWidth() - 1 - x];
				}
				break;
			case 1:	// Flip x and y
				processedRoom = new RawRoomData[room.getWidth()][room.getHeight()];
				
				for(int x = 0; x < room.getWidth(); x++)
				{
					for(int y = 0; y < room.getHeight(); y++)
					{
						processedRoom[x][y] = rawData[room.getWidth() - 1 - x][room.getHeight() - 1 - y];
					}
				}
				break;
			case 2: // Flip y
				processedRoom = new RawRoomData[room.getWidth()][room.getHeight()];
				
				for(int x = 0; x < room.getWidth(); x++)
				{
					for(int y = 0; y < room.getHeight(); y++)
					{
						processedRoom[x][y] = rawData[x][room.getHeight() - 1 - y];
					}
				}
				break;
			case 3: // Flip diag down
				processedRoom = new RawRoomData[room.getHeight()][room.getWidth()];
				
				for(int x = 0; x < room.getWidth(); x++)
				{
					for(int y = 0; y < room.getHeight(); y++)
					{
						// Transposes the grid, so cell (x, y) moves to (y, x).
						processedRoom[y][x] = rawData[x][y];
					}
				}
				break;
			case 4: // Flip y flip diag down
				processedRoom = new RawRoomData[room.getHeight()][room.getWidth()];
				
				for(int x = 0; x < room.getWidth(); x++)
				{
					for(int y = 0; y < room.getHeight(); y++)
					{
						processedRoom[y][x] = rawData[x][room.getHeight() - 1 - y];
					}
				}
				break;
			case 5: // Flip x flip diag down
				processedRoom = new RawRoomData[room.getHeight()][room.getWidth()];
				
				for(int x = 0; x < room.getWidth(); x++)
				{
					for(int y = 0; y < room.getHeight(); y++)
					{
						processedRoom[y][x] = rawData[room.getWidth() - 1 - x][y];
					}
				}
				break;
			case 6: // Flip x and y flip diag down
				processedRoom = new RawRoomData[room.getHeight()][room.getWidth()];
				
				for(int x = 0; x < room.getWidth(); x++)
				{
					for(int y = 0; y < room.getHeight(); y++)
					{
						processedRoom[y][x] = rawData[room.getWidth() - 1 - x][room.getHeight() - 1 - y];
					}
				}
				break;
			case 7:
				processedRoom = rawData;
				break;
			}
			
			roomsList.add(processedRoom);
		}
	}
	
	/**
	 * Returns a stored grid itself, not a copy, so a caller's changes persist in later picks.
	 */
	public RawRoomData[][] getRandomRoom()
	{
		return roomsList.get(Utilities.randomInt(roomsList.size()));
	}
}
