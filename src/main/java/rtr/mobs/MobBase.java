/*
 * Models one mob on the tile map. It keeps a tile position and a pixel position, a sprite with six
 * tint layers, and a light that follows its tile. Each turn is a small state machine on
 * mobCommand. processTurn or commandMove sets MOVE when the neighbouring block is open. Each
 * executeTurn call then moves one pixel until a whole tile is covered and marks COMPLETE, and
 * completeTurn returns the mob to IDLE. The map and mob modules are read from StateBase when the
 * object is built, so they must exist before any mob is created.
 */
package rtr.mobs;

import org.newdawn.slick.Color;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.SlickException;

import rtr.font.FontModule;
import rtr.lighting.Light;
import rtr.map.MapModule;
import rtr.mobs.spritesheet.MobSprite;
import rtr.mobs.spritesheet.MobSprite.MobAnimationFrames;
import rtr.states.StateBase;
import rtr.system.ScaleControl;
import rtr.utilities.Utilities;

public class MobBase {
    protected MapModule map = StateBase.getMapModule();
    protected MobModule mob = StateBase.getMobModule();
    protected FontModule font = StateBase.getFontModule();
    
    protected int mobID;
    protected int tileX, tileY;
    protected float mobX, mobY;
    protected MobType mobType;
    protected MobGroup mobGroup;
    protected MobGender mobGender;

    protected MobCommand mobCommand;
    protected MobDirection mobCommandDirection;
    
    protected MobSprite sprite;
    protected byte lightRadius;
    protected byte lightIntensity;
    protected Light light;
    
    
    /**
     * Six tint colours passed to the sprite renderer. All start white, and the constructor then
     * overrides the first four, so layers 4 and 5 stay white.
     */
    protected Color[] colorLayers = new Color[6];

    
    public byte getLightRadius() {
	return lightRadius;
    }

    
    public byte getLightIntensity() {
	return lightIntensity;
    }

    
    public Light getLight() {
	return light;
    }

    
    public Color[] getColorLayers() {
    	return colorLayers;
    }

    
    public MobBase(int id, int x, int y) throws SlickException {
		mobID = id;
		tileX = x;
		tileY = y;
		// Pixel position starts at the tile's top-left corner; tile (3, 2) with 16-pixel tiles
		// gives (48, 32).
		mobX = x * map.getTileWidth();
		mobY = y * map.getTileHeight();
		for (int c = 0; c < colorLayers.length; c++) {
			colorLayers[c] = new Color(0xFFFFFFFF);
		}
		// Every mob built here starts as a male, friendly hero. The sprite sheet is chosen from
		// these values, so they must be set before createMobSpriteSheet runs.
		mobType = MobType.HERO;
		mobGroup = MobGroup.FRIENDLY;
		mobGender = MobGender.MALE;
		mobCommand = MobCommand.IDLE;
		sprite = mob.createMobSpriteSheet(mobType, mobGender);

		lightRadius = 4;
		lightIntensity = 16;
		// The light is placed by tile, not by pixel, and is only moved again in tileUpdate once a
		// step finishes.
		light = new Light(tileX, tileY, lightRadius, lightIntensity);

		colorLayers[0] = new Color(0xFFE5A073);
		colorLayers[1] = new Color(0xFFA7856A);
		colorLayers[2] = new Color(0xFF040886);
		colorLayers[3] = new Color(0xFF007076);
    }
    
	public void render(Graphics g) throws SlickException {
		int displayWidth = ScaleControl.getWidth();
		int displayHeight = ScaleControl.getHeight();
		float mapX = map.getMapX();
		float mapY = map.getMapY();

		// only draw mobs that are on or near the screen
		if (mobX + mapX > -10 && mobX + mapX < displayWidth + 10
				&& mobY + mapY > -10 && mobY + mapY < displayHeight + 10) {
			// Screen position is pixel position plus the map scroll offset. The 10-pixel margin
			// still draws mobs that are partly off screen, and the sprite is drawn 5 pixels higher
			// than its pixel position.
			sprite.render(mobX + mapX, mobY + mapY - 5, 0, colorLayers, 1.0f, false, false, false, false, true);
		}
	}
    
	public void updateConstant() throws SlickException {
		sprite.update();
	}

	/**
	 * Sets MOVE only when the target cell in the block map is 0; otherwise the current command and
	 * direction are left as they were. Tile coordinates are used directly as neighbour indices, so
	 * the cell on that side must be inside the array.
	 */
	public void commandMove(MobDirection direction) {
		switch (direction) {
		case NORTH:
			// if there is not a solid block above
			if (map.getBlockMap()[tileX][tileY - 1] == 0) {
				mobCommandDirection = direction;
				mobCommand = MobCommand.MOVE;
			}
			break;
		case EAST:
			// if there is not a solid block to the right
			if (map.getBlockMap()[tileX + 1][tileY] == 0) {
				mobCommandDirection = direction;
				mobCommand = MobCommand.MOVE;
			}
			break;
		case SOUTH:
			// if there is not a solid block below
			if (map.getBlockMap()[tileX][tileY + 1] == 0) {
				mobCommandDirection = direction;
				mobCommand = MobCommand.MOVE;
			}
			break;
		case WEST:
			// if there is not a solid block to the left
			if (map.getBlockMap()[tileX - 1][tileY] == 0) {
				mobCommandDirection = direction;
				mobCommand = MobCommand.MOVE;
			}
			break;
		}
	}
	
	public void processTurn() {
		// Picks one of four directions at random, and commandMove repeats the block check. A
		// blocked pick leaves the command as it was, which is IDLE after completeTurn, so
		// executeTurn completes it at once.
		int d = Utilities.randomInt(4);
		switch (d) {
		case 0: //north
			// if there is not a solid block above
			if (map.getBlockMap()[tileX][tileY - 1] == 0) {
				commandMove(MobDirection.NORTH);
			}
			break;
		case 1: //south
			// if there is not a solid block below
			if (map.getBlockMap()[tileX][tileY + 1] == 0) {
				commandMove(MobDirection.SOUTH);
			}
			break;
		case 2: //east
			// if there is not a solid block to the right
			if (map.getBlockMap()[tileX + 1][tileY] == 0) {
				commandMove(MobDirection.EAST);
			}
			break;
		case 3: //west
			// if there is not a solid block to the left
			if (map.getBlockMap()[tileX - 1][tileY] == 0) {
				commandMove(MobDirection.WEST);
			}
			break;
		}
	}
	
	/**
	 * A MOVE mob advances one step per call until move reports a full tile, and an IDLE mob
	 * becomes COMPLETE immediately. COMPLETE, ATTACK and OPEN are left unchanged, so extra calls
	 * after completion do nothing.
	 */
	public void executeTurn() {
		boolean completed = false;
		
		if (mobCommand == MobCommand.MOVE) {
			completed = move(mobCommandDirection);
		}
		if (completed || mobCommand == MobCommand.IDLE) {
			mobCommand = MobCommand.COMPLETE;
		}
	}
	
	public void completeTurn() {
		mobCommand = MobCommand.IDLE;
	}
	
	public MobCommand getCommandState() {
		return mobCommand;
	}
	
	
	public float getMobX() {
		return mobX;
	}

	
	public float getMobY() {
		return mobY;
	}

	public void setMobX(float x) {
		// Values above fullWidth - 2 * tileWidth are capped there, and values at or below 1 jump
		// to one tile width. Values in between, even below one tile, are kept. With 16-pixel tiles
		// and a 1024-pixel map, 2000 becomes 992 and 0.5 becomes 16.
		if ( x > (map.getMapFullWidth() - (map.getTileWidth() * 2))) {
			mobX = (map.getMapFullWidth() - (map.getTileWidth() * 2));
		}
		else if (x <= 1) {
			mobX = map.getTileWidth();
		}
		else {
			mobX = x;
		}
	}

	public void setMobY(float y) {
		// Same clamping as setMobX, using the map height and the tile height.
		if (y > (map.getMapFullHeight() - (map.getTileHeight() * 2))) {
			mobY = (map.getMapFullHeight() - (map.getTileHeight() * 2));
		}
		else if (y <= 1) {
			mobY = map.getTileHeight();
		}
		else {
			mobY = y;
		}
	}

	
	public int getTileX() {
		return tileX;
	}

	
	public int getTileY() {
		return tileY;
	}

	
	public int getID() {
		return mobID;
	}

	/**
	 * Advances 1 pixel per call and shows the walking frame. Completion is measured from the pixel
	 * corner of the starting tile, because tileX and tileY only change when the step ends.
	 * Starting at tileX 5 with 16-pixel tiles (mobX 80), the sixteenth eastward call reaches 96,
	 * the gap hits 16, and the mob switches to its facing frame.
	 */
	private boolean move(MobDirection direction) {
		float speed = 1.0f;
		switch (direction) {
		case NORTH:
			sprite.setPosition(MobAnimationFrames.WALK_NORTH);
			mobY -= speed;
			break;
		case EAST:
			sprite.setPosition(MobAnimationFrames.WALK_EAST);
			mobX += speed;
			break;
		case SOUTH:
			sprite.setPosition(MobAnimationFrames.WALK_SOUTH);
			mobY += speed;
			break;
		case WEST:
			sprite.setPosition(MobAnimationFrames.WALK_WEST);
			mobX -= speed;
			break;
		}
		
		// the move is finished once the mob has travelled a full tile
		if (Math.abs(mobX - (tileX * map.getTileWidth())) >= map.getTileWidth()
				|| Math.abs(mobY - (tileY * map.getTileHeight())) >= map.getTileHeight()) {
			switch (direction) {
			case NORTH:
				sprite.setPosition(MobAnimationFrames.FACE_NORTH);
				break;
			case EAST:
				sprite.setPosition(MobAnimationFrames.FACE_EAST);
				break;
			case SOUTH:
				sprite.setPosition(MobAnimationFrames.FACE_SOUTH);
				break;
			case WEST:
				sprite.setPosition(MobAnimationFrames.FACE_WEST);
				break;
			}
			tileUpdate();
			return true;
		}
		
		return false;
	}

	/**
	 * Drops the fractional pixels and derives the new tile. tileY adds half a tile width before
	 * dividing, so a y within half a tile of the next row counts as that row. With 16-pixel tiles,
	 * mobX 96 gives tileX 6, and mobY 96 gives (96 + 8) / 16 = 6.
	 */
	private void tileUpdate() {
		mobX = (int) mobX;
		mobY = (int) mobY;
		tileX = (int) mobX / map.getTileWidth();
		tileY = (int) (mobY + (map.getTileWidth() / 2)) / map.getTileHeight();
		light.setLightX(tileX);
		light.setLightY(tileY);
	}
	
	public MobType getMobType() {
		return mobType;
	}

	public MobGroup getMobGroup() {
		return mobGroup;
	}

	public enum MobDirection {
		NORTH, EAST, SOUTH, WEST;
	}
	
	
	/**
	 * The one-argument constructor uses the same text for both the singular and the plural name.
	 */
	public enum MobType {
		HERO("Hero", "Heroes"), ZOMBIE("Zombie", "Zombies");
		private final String mobTypeText;
		private final String mobTypeTextPlural;

		private MobType(String text, String textPlural) {
			this.mobTypeText = text;
			this.mobTypeTextPlural = textPlural;
		}
		
		private MobType(String text) {
			this.mobTypeText = text;
			this.mobTypeTextPlural = text;
		}

		public String getText() {
			return this.mobTypeText;
		}
		
		public String getTextPlural() {
			return this.mobTypeTextPlural;
		}
	}

	public enum MobGroup {
		FRIENDLY, HOSTILE
	}

	public enum MobGender {
		/**
		 * Each gender carries a fixed code string, which getGenderColor returns unchanged.
		 */
		MALE("$CYA1"), FEMALE("$PIN1"),	NONE("$WHI0");
		private final String mobGenderColor;
		
		private MobGender(String color) {
			this.mobGenderColor = color;
		}
		
		public String getGenderColor() {
			return this.mobGenderColor;
		}
	}

	/**
	 * commandMove sets MOVE, executeTurn sets COMPLETE and completeTurn resets to IDLE. No method
	 * in this class sets or handles ATTACK or OPEN.
	 */
	public enum MobCommand {
		MOVE, ATTACK, OPEN, IDLE, COMPLETE
	}
	
}
