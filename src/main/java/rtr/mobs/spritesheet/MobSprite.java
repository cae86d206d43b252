/*
 * Holds one mob's layered Slick animations and draws and advances whichever row is current. The
 * constructor turns the per-frame image lists into one Animation per row and layer, using the
 * template's durations and flags, then selects FACE_NORTH. setPosition and playAnimation point the
 * shared `animation` field at one row of animationMap. update, render and the frame setters then
 * all act on that row, keeping every layer on the same frame index. The render methods tint each
 * layer from caller colours plus status effects, writing into the per-layer colorOut slots on
 * every call.
 */
package rtr.mobs.spritesheet;

import java.util.ArrayList;
import java.util.HashMap;

import org.newdawn.slick.Animation;
import org.newdawn.slick.Color;
import org.newdawn.slick.Image;
import org.newdawn.slick.SlickException;

import rtr.map.MapModule;
import rtr.mobs.spritesheet.templates.MobSpriteTemplateBase;
import rtr.mobs.spritesheet.templates.MobSpriteTemplateBase.MobAnimationConfig;
import rtr.mobs.spritesheet.templates.MobSpriteTemplateBase.MobAnimationFlags;
import rtr.states.StateBase;
import rtr.utilities.Utilities;

public class MobSprite
{		
	/**
	 * Each ID is both the row index in animationMap and the tile row read by MobSpriteLoader. IDs
	 * run 0 to 59 in groups of four, in north, east, south, west order for each config.
	 * animationMap has values().length rows, so any new ID must stay below that count.
	 */
	public enum MobAnimationFrames
	{	
		WALK_NORTH(0, MobAnimationConfig.WALK),
		WALK_EAST(1, MobAnimationConfig.WALK),
		WALK_SOUTH(2, MobAnimationConfig.WALK),
		WALK_WEST(3, MobAnimationConfig.WALK),
		FACE_NORTH(4, MobAnimationConfig.FACE),
		FACE_EAST(5, MobAnimationConfig.FACE),
		FACE_SOUTH(6, MobAnimationConfig.FACE),
		FACE_WEST(7, MobAnimationConfig.FACE),
		DEATH_NORTH(8, MobAnimationConfig.DEATH),
		DEATH_EAST(9, MobAnimationConfig.DEATH),
		DEATH_SOUTH(10, MobAnimationConfig.DEATH),
		DEATH_WEST(11, MobAnimationConfig.DEATH),
		DECAY_NORTH(12, MobAnimationConfig.DECAY),
		DECAY_EAST(13, MobAnimationConfig.DECAY),
		DECAY_SOUTH(14, MobAnimationConfig.DECAY),
		DECAY_WEST(15, MobAnimationConfig.DECAY),
		ATTACK_NORTH(16, MobAnimationConfig.ATTACK),
		ATTACK_EAST(17, MobAnimationConfig.ATTACK),
		ATTACK_SOUTH(18, MobAnimationConfig.ATTACK),
		ATTACK_WEST(19, MobAnimationConfig.ATTACK),
		CARRY_NORTH(20, MobAnimationConfig.CARRY),
		CARRY_EAST(21, MobAnimationConfig.CARRY),
		CARRY_SOUTH(22, MobAnimationConfig.CARRY),
		CARRY_WEST(23, MobAnimationConfig.CARRY),
		HOLD_NORTH(24, MobAnimationConfig.HOLD),
		HOLD_EAST(25, MobAnimationConfig.HOLD),
		HOLD_SOUTH(26, MobAnimationConfig.HOLD),
		HOLD_WEST(27, MobAnimationConfig.HOLD),
		INTERACT_TOOL_NORTH(28, MobAnimationConfig.INTERACT_TOOL),
		INTERACT_TOOL_EAST(29, MobAnimationConfig.INTERACT_TOOL),
		INTERACT_TOOL_SOUTH(30, MobAnimationConfig.INTERACT_TOOL),
		INTERACT_TOOL_WEST(31, MobAnimationConfig.INTERACT_TOOL),
		INTERACT_NORTH(32, MobAnimationConfig.INTERACT),
		INTERACT_EAST(33, MobAnimationConfig.INTERACT),
		INTERACT_SOUTH(34, MobAnimationConfig.INTERACT),
		INTERACT_WEST(35, MobAnimationConfig.INTERACT),
		HIT_NORTH(36, MobAnimationConfig.HIT),
		HIT_EAST(37, MobAnimationConfig.HIT),
		HIT_SOUTH(38, MobAnimationConfig.HIT),
		HIT_WEST(39, MobAnimationConfig.HIT),
		SLEEP_NORTH(40, MobAnimationConfig.SLEEP),
		SLEEP_EAST(41, MobAnimationConfig.SLEEP),
		SLEEP_SOUTH(42, MobAnimationConfig.SLEEP),
		SLEEP_WEST(43, MobAnimationConfig.SLEEP),
		FLEE_NORTH(44, MobAnimationConfig.FLEE),
		FLEE_EAST(45,MobAnimationConfig.FLEE),
		FLEE_SOUTH(46,MobAnimationConfig.FLEE),
		FLEE_WEST(47,MobAnimationConfig.FLEE),
		EAT_NORTH(48, MobAnimationConfig.EAT),
		EAT_EAST(49, MobAnimationConfig.EAT),
		EAT_SOUTH(50, MobAnimationConfig.EAT),
		EAT_WEST(51, MobAnimationConfig.EAT),
		DRINK_NORTH(52, MobAnimationConfig.DRINK),
		DRINK_EAST(53, MobAnimationConfig.DRINK),
		DRINK_SOUTH(54, MobAnimationConfig.DRINK),
		DRINK_WEST(55, MobAnimationConfig.DRINK),
		DRINK_BOTTLE_NORTH(56, MobAnimationConfig.DRINK_BOTTLE),
		DRINK_BOTTLE_EAST(57, MobAnimationConfig.DRINK_BOTTLE),
		DRINK_BOTTLE_SOUTH(58, MobAnimationConfig.DRINK_BOTTLE),
		DRINK_BOTTLE_WEST(59, MobAnimationConfig.DRINK_BOTTLE);
		
		private final int mobAnimID;
		private final MobAnimationConfig mobAnimConfig;
		
		MobAnimationFrames(int mobAction, MobAnimationConfig mobAnimConfig)
		{
			this.mobAnimID = mobAction;
			this.mobAnimConfig = mobAnimConfig;
		}
		
		public int getID()
		{
			return this.mobAnimID;
		}
		
		public MobAnimationConfig getConfig()
		{
			return this.mobAnimConfig;
		}
	}
	
	/**
	 * Fetched from StateBase when the sprite is built; its tile width and height set every drawn
	 * size.
	 */
	private MapModule map = StateBase.getMapModule();
	
	/**
	 * Points at one row of animationMap rather than a copy, so restarting or stepping through it
	 * changes the stored animations. It stays null until the constructor's setPosition call.
	 */
	private Animation[] animation;
	
	private int sheetHeight = MobAnimationFrames.values().length;
	
	private Animation[][] animationMap = new Animation[sheetHeight][];
	
	/**
	 * Only configs flagged RANDOM_FRAMES get an entry; setPosition copies the value into
	 * randomFramesChance.
	 */
	private HashMap<MobAnimationFrames, Integer> animationRandom = new HashMap<MobAnimationFrames, Integer>();

	private int layers;
	
	private boolean randomFrames;
	private boolean playingAnimation;
	
	/**
	 * update jumps to a random frame only when Utilities.randomInt(randomFramesChance) returns 0.
	 */
	private int randomFramesChance = 1000;
	
	Color[] colorOut;
	
	/**
	 * Construct MobSprite with sprite rows defined.
	 */
	public MobSprite(HashMap<MobAnimationFrames,ArrayList<Image[]>> sheet, MobSpriteTemplateBase template) throws SlickException
	{
		// The sheet must hold at least this many image arrays per frame, or get(l) below throws.
		this.layers = template.getLayers();
			
		this.colorOut = new Color[this.layers];
		for (int l = 0; l < layers; l++)
		{
			colorOut[l] = new Color(0,0,0);
		}
		
		for (int x = 0; x < sheetHeight; x++)
		{
			animationMap[x] = new Animation[layers];
		}
		
		for (MobAnimationFrames animationFrame : MobAnimationFrames.values())
		{
			int row = animationFrame.getID();
			MobAnimationConfig config = animationFrame.getConfig();
			
			// Create base MobSprite animations here
			for (int l = 0; l < layers; l++)
			{
				// Every constant needs an entry in the sheet. Auto update is switched off right
				// after creation, so frames advance only through update's fixed 32 ms step or the
				// frame setters.
				animationMap[row][l] = new Animation(sheet.get(animationFrame).get(l), template.getAnimationDurations().get(config), true);
				animationMap[row][l].setAutoUpdate(false);
	
				// Flags are looked up per config, so all four directions of a config behave alike.
				if (template.getAnimationFlags().get(config).contains(MobAnimationFlags.NO_LOOPING))
				{
					animationMap[row][l].setLooping(false);
				}
				
				// The row is stopped here at construction.
				if (template.getAnimationFlags().get(config).contains(MobAnimationFlags.MANUAL_FRAMES))
				{
					animationMap[row][l].stop();
				}
				
				if (template.getAnimationFlags().get(config).contains(MobAnimationFlags.RANDOM_FRAMES))
				{
					animationMap[row][l].stop();
					// This is written once per layer with the same key, which leaves a single
					// entry.
					animationRandom.put(animationFrame, 1000);
				}
			}
		}
		
		// The selection must happen before any render or update, since both dereference
		// `animation`. Because `animation` is still null, the reference check in setPosition
		// always passes here.
		setPosition(MobAnimationFrames.FACE_NORTH);
	}
	
	
	/**
	 * Render character sprite.
	 * 
	 * spriteX				X position to render sprite
	 * spriteY				Y position to render sprite
	 * alpha				Opacity (0 to 1)
	 * colorLayers			Color of each sprite layer
	 * drawEmbedded			Draw only pixels in tile handle in rendering.
	 * @throws SlickException 
	 */
	public void render(float spriteX, float spriteY, int depth, Color[] colorLayers, float alpha, boolean isCold, boolean isHot, boolean isPoisoned, boolean isBlighted, boolean drawEmbedded) throws SlickException
	{
		// colorLayers must have at least `layers` entries. Status tints add 0.5 to channels
		// without clamping: a base of (0.2, 0.2, 0.2) that is cold and poisoned becomes (0.2, 0.7,
		// 1.2).
		for (int l = 0; l < this.layers; l++)
		{
			this.colorOut[l].r = colorLayers[l].r;
			this.colorOut[l].g = colorLayers[l].g;
			this.colorOut[l].b = colorLayers[l].b;
			
			colorOut[l].a = alpha;
			
			if (isCold)
			{
				colorOut[l].b += 0.5;
				colorOut[l].g += 0.5;
			}
			
			if (isHot)
			{
				colorOut[l].r += 0.5;
			}
			
			if (isPoisoned)
			{
				colorOut[l].g += 0.5;
			}
			
			if (isBlighted)
			{
				// darker(0.7f) scales r, g and b by 0.3, so r 0.8 becomes 0.24. It returns a new
				// Color, which replaces this slot's object.
				colorOut[l] = colorOut[l].darker(0.7f);
				
			}
			
			if (drawEmbedded)
			{
				// drawEmbedded skips texture binding, so the caller must already be inside the
				// sheet image's startUse and endUse.
				Image frame = animation[l].getCurrentFrame();
				
				// A depth above zero first draws a translucent white underlay one pixel taller. On
				// this path the sprite is pushed down by depth while its bottom edge stays at the
				// tile edge. With 16-pixel tiles and depth 4, it covers spriteY+4 to spriteY+16.
				if (depth > 0)
				{
					frame.drawEmbedded(spriteX, spriteY + depth, spriteX + map.getTileWidth(), spriteY + map.getTileHeight() + 1, 0, 0, frame.getWidth(), frame.getHeight(), new Color(255,255,255,100));
				}
				
				frame.drawEmbedded(spriteX, spriteY + depth, spriteX + map.getTileWidth(), spriteY + map.getTileHeight(), 0, 0, frame.getWidth(), frame.getHeight(), colorOut[l]);
			}
			else
			{
				// Here the sprite stays at spriteY and loses height instead: with 16-pixel tiles
				// and depth 4, it is 12 high with a 13-high underlay.
				if (depth > 0)
				{
					animation[l].draw(spriteX, spriteY, map.getTileWidth(), map.getTileHeight() - depth + 1, new Color(255,255,255,100));
				}
				animation[l].draw(spriteX, spriteY, map.getTileWidth(), map.getTileHeight() - depth, colorOut[l]);
			}
		}
	}
	
	/**
	 * Uses the same tinting and depth handling as the non-embedded branch of render, without the
	 * embedded path.
	 */
	public void renderMapWriter(float spriteX, float spriteY, int depth, Color[] colorLayers, float alpha, boolean isCold, boolean isHot, boolean isPoisoned, boolean isBlighted)
	{
		for (int l = 0; l < this.layers; l++)
		{
			this.colorOut[l].r = colorLayers[l].r;
			this.colorOut[l].g = colorLayers[l].g;
			this.colorOut[l].b = colorLayers[l].b;
			
			colorOut[l].a = alpha;
			
			if (isCold)
			{
				colorOut[l].b += 0.5;
				colorOut[l].g += 0.5;
			}
			
			if (isHot)
			{
				colorOut[l].r += 0.5;
			}
			
			if (isPoisoned)
			{
				colorOut[l].g += 0.5;
			}
			
			if (isBlighted)
			{
				colorOut[l] = colorOut[l].darker(0.7f);
			}
					
			if (depth > 0)
			{
				animation[l].draw(spriteX, spriteY, map.getTileWidth(), map.getTileHeight() - depth + 1, new Color(255,255,255,100));
			}
			animation[l].draw(spriteX, spriteY, map.getTileWidth(), map.getTileHeight() - depth, colorOut[l]);
		}
	}
	
	/**
	 * Update sprite animations.
	 * @throws SlickException 
	 */
	
	public void update() throws SlickException
	{
		// The random jump is tried before the 32 ms advance, so the chosen frame may move on in
		// the same call.
		if (randomFrames && Utilities.randomInt(randomFramesChance) == 0)
		{
			randomFrame();
		}
		for (int l = 0; l < this.layers; l++)
		{
			// A fixed 32 ms delta is passed regardless of real elapsed time.
			animation[l].update(32);
		}
	}
	
	
	/**
	 * Plays a specific MobAnimationFrames animation
	 */
	
	public void playAnimation(MobAnimationFrames animationFrame)
	{
		// Unlike setPosition, this restarts the row even when it is already current. It leaves the
		// random-frame settings from the last setPosition in place.
		animation = animationMap[animationFrame.getID()];
		for (int l = 0; l < this.layers; l++)
		{
			animationMap[animationFrame.getID()][l].restart();
		}
		
		playingAnimation = true;
	}
	
	/**
	 * Changes the animation to a specified position.
	 * */
	
	public void setPosition(MobAnimationFrames position)
	{		
		// Reference comparison makes repeated calls with the same position a no-op, so calling
		// this every tick doesn't keep resetting frame 0.
		if (this.animation != animationMap[position.getID()])
		{
			this.animation = animationMap[position.getID()];
			
			for (int l = 0; l < this.layers; l++)
			{
				this.animation[l].restart();
			}
			// A position with no entry in animationRandom turns random frames off and resets the
			// chance to 1000.
			if (animationRandom.get(position) != null)
			{
				this.randomFrames = true;
				this.randomFramesChance = animationRandom.get(position);
			}
			else
			{
				this.randomFrames = false;
				this.randomFramesChance = 1000;
			}
		}
	}
	
	/**
	 * Sets a random frame in the animation.
	 */
	
	public void randomFrame()
	{
		// The index is drawn from layer 0's frame count and applied to all layers, so layers need
		// equal frame counts. The loader gives each one 8.
		int randomFrame = Utilities.randomInt(this.animation[0].getFrameCount());
		for (int l = 0; l < this.layers; l++)
		{
			this.animation[l].setCurrentFrame(randomFrame);
		}
	}
	
	/**
	 * Sets the current frame in the animation.
	 */
	
	public void setFrame(int frame)
	{
		for (int l = 0; l < this.layers; l++)
		{
			animation[l].setCurrentFrame(frame);
		}
	}
	
	/**
	 * Sets the next frame in an animation.
	 */
	
	public void nextFrame()
	{
		// There is no wrap: with 8 frames, a call at frame 7 does nothing.
		if (animation[0].getFrame() + 1 < animation[0].getFrameCount())
		{
			for (int l = 0; l < this.layers; l++)
			{
				animation[l].setCurrentFrame(animation[l].getFrame() + 1);
			}
		}
	}
	
	/**
	 * Sprite width
	 */
	
	public int getSpriteWidth()
	{
		// Reads frame 0 of layer 0, which the loader cuts at one tile's size.
		return animation[0].getImage(0).getWidth();
	}
	
	/**
	 * Sprite height.
	 */
	
	public int getSpriteHeight()
	{
		return animation[0].getImage(0).getHeight();
	}
}
