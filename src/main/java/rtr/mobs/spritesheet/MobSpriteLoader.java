/*
 * Cuts the composite mob image, once, into frame arrays keyed by mob type, gender, animation row
 * and layer. It pairs those arrays with a matching template when it builds MobSprite instances.
 * The constructor loads mobs.png, registers HERO and ZOMBIE templates for NONE, MALE and FEMALE,
 * then calls loadMob with each one's block offset. Templates must be registered first, since
 * loadMob reads its layer count from them. buildSpriteSheet regenerates mobs.png from
 * baseMobsSheet.png by pulling out marker-coloured layers into separate greyscale blocks.
 */
package rtr.mobs.spritesheet;

import java.util.ArrayList;
import java.util.HashMap;

import org.newdawn.slick.Color;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.Image;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.SpriteSheet;
import org.newdawn.slick.imageout.ImageOut;

import rtr.ImageLoader;
import rtr.map.MapModule;
import rtr.mobs.MobBase.MobGender;
import rtr.mobs.MobBase.MobType;
import rtr.mobs.spritesheet.MobSprite.MobAnimationFrames;
import rtr.mobs.spritesheet.templates.MobSpriteTemplateBase;
import rtr.mobs.spritesheet.templates.MobSpriteTemplateVillager;
import rtr.mobs.spritesheet.templates.MobSpriteTemplateZombie;
import rtr.states.StateBase;

public class MobSpriteLoader
{
	private MapModule map = StateBase.getMapModule();
	
	private Image mobBaseSpriteSheet;
	
	/**
	 * Height of the base sheet in tile rows. Its first row holds the layer marker pixels, which
	 * buildSpriteSheet drops, leaving ANIMATION_COUNT - 1 rows.
	 */
	private static final int ANIMATION_COUNT = 61;
	
	/**
	 * Frames per animation row, so one layer block is this many tiles wide.
	 */
	private static final int ANIMATION_FRAMES = 8;
	/**
	 * Nested as type, then gender, then animation row; each list holds, per layer index, the 8
	 * frame images.
	 */
	private HashMap<MobType, HashMap<MobGender, HashMap<MobAnimationFrames, ArrayList<Image[]>>>> spriteSheets = new HashMap<MobType, HashMap<MobGender, HashMap<MobAnimationFrames, ArrayList<Image[]>>>>();
	
	private HashMap<MobType, HashMap<MobGender, MobSpriteTemplateBase>> spriteTemplates = new HashMap<MobType, HashMap<MobGender, MobSpriteTemplateBase>>();
	
	/**
	 * Construct MobSpriteLoader that preprocesses all required sheets for induvidual mobs to save processing power during spawning.
	 * @throws SlickException 
	 */
	
	public MobSpriteLoader() throws SlickException
	{
		if (mobBaseSpriteSheet == null)
		{
			this.mobBaseSpriteSheet =  ImageLoader.getImage("res/mobs/mobs.png");
		}
		
		// Set templates for various mobs here
		spriteTemplates.put(MobType.HERO, new HashMap<MobGender, MobSpriteTemplateBase>());
		// Each gender gets its own template instance.
		spriteTemplates.get(MobType.HERO).put(MobGender.NONE, new MobSpriteTemplateVillager());
		spriteTemplates.get(MobType.HERO).put(MobGender.MALE, new MobSpriteTemplateVillager());
		spriteTemplates.get(MobType.HERO).put(MobGender.FEMALE, new MobSpriteTemplateVillager());
		
		spriteTemplates.put(MobType.ZOMBIE, new HashMap<MobGender, MobSpriteTemplateBase>());
		spriteTemplates.get(MobType.ZOMBIE).put(MobGender.NONE, new MobSpriteTemplateZombie());
		spriteTemplates.get(MobType.ZOMBIE).put(MobGender.MALE, new MobSpriteTemplateZombie());
		spriteTemplates.get(MobType.ZOMBIE).put(MobGender.FEMALE, new MobSpriteTemplateZombie());

		// The last argument counts blocks, each 8 tiles wide. FEMALE hero at 5 starts at
		// 5*8*tileWidth, which is 640 px for 16-pixel tiles.
		loadMob(MobType.HERO, MobGender.NONE, 0);
		loadMob(MobType.HERO, MobGender.MALE, 0);
		loadMob(MobType.HERO, MobGender.FEMALE, 5);
		
		loadMob(MobType.ZOMBIE, MobGender.NONE, 15);
		loadMob(MobType.ZOMBIE, MobGender.MALE, 15);
		loadMob(MobType.ZOMBIE, MobGender.FEMALE, 21);
	}
	
	private void buildSpriteSheet() throws SlickException
	{
		Image mobBase = ImageLoader.getImage("res/mobs/baseMobsSheet.png");
		// Each cell is one whole block of 8 tiles by ANIMATION_COUNT tiles, so the horizontal
		// count is the number of source blocks.
		SpriteSheet sheet = new SpriteSheet(mobBase, ANIMATION_FRAMES*map.getTileWidth(), ANIMATION_COUNT*map.getTileHeight());
		
		// Layers per block are counted along the block's top pixel row, left to right, up to the
		// first transparent pixel. The totals across all blocks set the output width.
		int layerCount = 0;
		for (int x = 0; x < sheet.getHorizontalCount(); x++)
		{
			Image out = sheet.getSprite(x, 0);
			
			for (int l = 0; l < map.getTileWidth(); l++)
			{
				Color check = out.getColor(l, 0);
				
				if (check.a > 0)
				{
					layerCount++;
				}
				else
				{
					break;
				}
			}
		}
		
		int shiftX = ANIMATION_FRAMES*map.getTileWidth();
		int shiftY = ((ANIMATION_COUNT - 1)*map.getTileHeight());
		// The output holds one 8-tile-wide block per layer found and drops the marker row from the
		// height.
		Image unparsedSheet = new Image(shiftX*layerCount, shiftY);
		int drawLayer = 0;
		Graphics g = unparsedSheet.getGraphics();
		for (int s = 0; s < sheet.getHorizontalCount(); s++)
		{
			System.out.println(drawLayer);
			Image currentSheet = sheet.getSprite(s, 0);
			
			for (int l = 0; l < map.getTileWidth(); l++)
			{
				Color layerCheckColor = currentSheet.getColor(l, 0);
				
				// A transparent marker pixel means there are no more layers.
				
				if (layerCheckColor.a == 0)
				{
					break;
				}
				
				// An opaque pixel at y 15 in this marker column keeps that layer's original
				// colours instead of converting them to greyscale.
				Color dontColorCheck = currentSheet.getColor(l, 15);
				
				boolean dontColor = false;
				
				if (dontColorCheck.a > 0)
				{
					dontColor = true;
				}
				
				int colorLayer = 0;
				
				
				// Going down column l, each opaque marker colour names one source colour. Every
				// pixel below the marker row that exactly matches it is copied into this layer's
				// block. The scan stops at the first transparent marker.
				while (layerCheckColor.a > 0)
				{				
					for (int w = 0; w < currentSheet.getWidth(); w++)
					{
						for (int h = map.getTileHeight(); h < currentSheet.getHeight(); h++)
						{
							Color currentSheetColor = currentSheet.getColor(w, h);
							
							if (currentSheetColor.equals(layerCheckColor))
							{
								// Convert to greyscale using the strongest channel
								if (!dontColor)
								{
									// Copies the strongest channel into the other two, so (0.8,
									// 0.3, 0.1) becomes (0.8, 0.8, 0.8). Ties favour red, then
									// green. Alpha is left unchanged.
									if (currentSheetColor.r >= currentSheetColor.b && currentSheetColor.r >= currentSheetColor.g)
									{
										// Red
										currentSheetColor.b = currentSheetColor.r;
										currentSheetColor.g = currentSheetColor.r;
									}
									else if (currentSheetColor.g >= currentSheetColor.r && currentSheetColor.g >= currentSheetColor.b)
									{
										// Green
										currentSheetColor.r = currentSheetColor.g;
										currentSheetColor.b = currentSheetColor.g;
									}
									else if (currentSheetColor.b >= currentSheetColor.r && currentSheetColor.b >= currentSheetColor.g)
									{
										// Blue
										currentSheetColor.r = currentSheetColor.b;
										currentSheetColor.g = currentSheetColor.b;
									}
								}
								g.setColor(currentSheetColor);
								// Subtracting one tile height shifts the pixel up past the dropped
								// marker row. The x offset places it in this layer's block.
								g.fillRect(w+(drawLayer*shiftX), h-map.getTileHeight(), 1, 1);
							}
						}
					}
					colorLayer++;
					
					layerCheckColor = currentSheet.getColor(l, colorLayer);
				}
				drawLayer ++;
			}
		}
		
		ImageOut.write(unparsedSheet, "src/res/mobs/mobs.png", true);
		
		g.flush();
		
		// Reloads the written file as the base sheet; nearest filtering keeps pixels sharp when
		// scaled.
		this.mobBaseSpriteSheet = new Image("src/res/mobs/mobs.png");
		this.mobBaseSpriteSheet.setFilter(Image.FILTER_NEAREST);
	}
	
	private void loadMob(MobType type, MobGender gender, int posX)
	{
		// Throws if no template was registered for this type and gender.
		int layers = spriteTemplates.get(type).get(gender).getLayers();
		
		posX = posX*map.getTileWidth()*ANIMATION_FRAMES;
		int posY = 0;
		
		// Crops one layer's block per layer starting at the given offset, then splits it into
		// single-tile cells.
		SpriteSheet sheet = new SpriteSheet(mobBaseSpriteSheet.getSubImage(posX, posY, layers*(ANIMATION_FRAMES*map.getTileWidth()), ANIMATION_COUNT*map.getTileHeight()), map.getTileWidth(), map.getTileHeight());
		
		HashMap<MobSprite.MobAnimationFrames, ArrayList<Image[]>> processedOut = new HashMap<MobSprite.MobAnimationFrames, ArrayList<Image[]>>();
		
		for (MobAnimationFrames animationFrame : MobAnimationFrames.values())
		{
			int row = animationFrame.getID();
			
			processedOut.put(animationFrame, new ArrayList<Image[]>());
			
			for (int l = 0; l < layers; l++)
			{
				// Layer l occupies tile columns l*8 to l*8+7, so layer 2 reads columns 16 to 23.
				int offSet = l*ANIMATION_FRAMES;
				
				Image[] animationImages =
				{
					sheet.getSprite(0 + offSet, row),
					sheet.getSprite(1 + offSet, row),
					sheet.getSprite(2 + offSet, row),
					sheet.getSprite(3 + offSet, row),
					sheet.getSprite(4 + offSet, row),
					sheet.getSprite(5 + offSet, row),
					sheet.getSprite(6 + offSet, row),
					sheet.getSprite(7 + offSet, row)
				};
				processedOut.get(animationFrame).add(animationImages);
			}
		}
		
		// The gender map for a type is created the first time that type is loaded.
		if (spriteSheets.get(type) == null)
		{
			spriteSheets.put(type, new HashMap<MobGender, HashMap<MobAnimationFrames, ArrayList<Image[]>>>());
		}
		
		spriteSheets.get(type).put(gender, processedOut);
	}
	
	/**
	 * Get base sprite sheet for mobs.
	 * @throws SlickException 
	 */
	
	public Image getBaseSpriteSheet() throws SlickException
	{		
		// Returns mobs.png as loaded, or the rebuilt sheet if buildSpriteSheet has run.
		return mobBaseSpriteSheet;
	}
	
	/**
	 * Create a new MobSprite for the given mob type and gender, falling back to the NONE gender sheet.
	 * @throws SlickException 
	 */
	
	public MobSprite createNewMobSprite(MobType type, MobGender gender) throws SlickException
	{
		// Only HERO and ZOMBIE have an inner map; any other type makes get(type) return null and
		// this line throws. A gender without a sheet falls back to NONE's sheet and template.
		if (spriteSheets.get(type).get(gender) != null)
		{
			return new MobSprite(spriteSheets.get(type).get(gender), spriteTemplates.get(type).get(gender));
		}
		else
		{	
			return new MobSprite(spriteSheets.get(type).get(MobGender.NONE), spriteTemplates.get(type).get(MobGender.NONE));
		}
	}
}
