/*
 * Owns all live mobs: it creates them, keeps them in a draw and update list plus an ID map, and
 * runs their turns. New and removed mobs are queued in mobAdd and mobRemove and applied only at
 * the start of update(), so the lists do not change while they are iterated. A turn runs
 * updateTurnProcess, where non-hero mobs choose moves, then updateTurnExecute, which reports true
 * once every mob is COMPLETE. updateTurnCleanup then rebuilds the tile occupancy grid. Each frame,
 * mobs are sorted by vertical pixel position before drawing.
 */
package rtr.mobs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Properties;

import org.newdawn.slick.Color;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.SlickException;

import rtr.ModuleBase;
import rtr.mobs.MobBase.MobCommand;
import rtr.mobs.MobBase.MobGender;
import rtr.mobs.MobBase.MobType;
import rtr.mobs.pathfinder.PathFinder;
import rtr.mobs.spritesheet.MobSprite;
import rtr.mobs.spritesheet.MobSpriteLoader;
import rtr.states.StateBase;
import rtr.utilities.ArrayFillUtil;
import rtr.utilities.Utilities;

public class MobModule extends ModuleBase {
	private MobSpriteLoader mobSpriteLoader;
	private ArrayList<MobBase> mobArray = new ArrayList<MobBase>();
	private HashMap<Integer, MobBase> mobMaster = new HashMap<Integer, MobBase>();
	private MobBase hero;
	private ArrayList<MobBase> mobRemove = new ArrayList<MobBase>();
	private ArrayList<MobBase> mobAdd = new ArrayList<MobBase>();
	private int mobID;
	/**
	 * Occupancy grid indexed [tileX][tileY]: 1 where a mob stood at the last cleanup, 0 elsewhere.
	 */
	private byte[][] mobPositionMap;
	private PathFinder pathFinder;

	@Override
	public void initModule(StateBase cS) throws SlickException {
		super.initModule(cS);
		// Helpers and the grid are built only on the first init, so the grid keeps the map size
		// seen then.
		if (pathFinder == null) {
			pathFinder = new PathFinder();
		}
		if (mobSpriteLoader == null) {
			mobSpriteLoader = new MobSpriteLoader();
		}
		if (mobPositionMap == null) {
			mobPositionMap = new byte[map.getMapWidth()][map.getMapHeight()];
		}
		this.initLoad();
	}

	@Override
	public void resetModule() throws SlickException {
		super.resetModule();
		mobArray.clear();
		mobMaster.clear();
		mobRemove.clear();
		mobAdd.clear();
		// Restarting the counter means the first mob after a reset gets ID 0 again.
		mobID = 0;
		ArrayFillUtil.fill(mobPositionMap, (byte) 0);
	}

	@Override
	protected void loadPlay() throws SlickException {

		// Hero
		int randomX = 32 + Utilities.randomInt(map.getMapWidth() - 64);
		int randomY = 32 + Utilities.randomInt(map.getMapHeight() - 64);
		// Spawn spots start 32 tiles in from the low edges and are redrawn until the block map
		// cell there is not 1.
		while (map.getBlockMap()[randomX][randomY] == 1) {
			randomX = 32 + Utilities.randomInt(map.getMapWidth() - 64);
			randomY = 32 + Utilities.randomInt(map.getMapHeight() - 64);
		}
		// Like every mob, the hero is only queued in mobAdd and joins mobArray after the next
		// update().
		hero = newMob(randomX, randomY, MobType.HERO);

		// Zombies
		for (int x = 0; x < 64; x++) {
			randomX = 32 + Utilities.randomInt(map.getMapWidth() - 64);
			randomY = 32 + Utilities.randomInt(map.getMapHeight() - 64);
			while (map.getBlockMap()[randomX][randomY] == 1) {
				randomX = 32 + Utilities.randomInt(map.getMapWidth() - 64);
				randomY = 32 + Utilities.randomInt(map.getMapHeight() - 64);
			}
			// newMob builds each mob through the same MobBase constructor; in this code, zombies
			// differ from the hero only by the dark grey in layer 2.
			MobBase m = newMob(randomX, randomY, MobType.ZOMBIE);
			m.colorLayers[2] = new Color(50, 50, 50);
		}
		
	}

	@Override
	protected void newPlay() throws SlickException {
	}

	public void initLoadSync() throws SlickException {
		synced = true;
	}

	public Properties getPlayProperties() {
		return new Properties();
	}

	public void render(Graphics g) throws SlickException {
		// draw mobs from top to bottom so lower ones overlap higher ones
		Collections.sort(mobArray, new Comparator<MobBase>() {
			// Ascending integer y, so mobs lower on screen are drawn later and cover those above.
			// Equal values keep their earlier order because Collections.sort is stable.
			public int compare(MobBase m1, MobBase m2) {
				if (m1 == m2) {
					return 0;
				} else {
					return (int) m1.getMobY() - (int) m2.getMobY();
				}
			}
		});
		if (mobArray.size() > 0) {
			// All mob draws sit between startUse and endUse on the shared base sheet; both are
			// skipped when the list is empty.
			mobSpriteLoader.getBaseSpriteSheet().startUse();
			for (MobBase m : mobArray) {
				m.render(g);
			}
			mobSpriteLoader.getBaseSpriteSheet().endUse();
		}
	}

	public void update() throws SlickException {
		// Queued changes are applied before iterating, so mobs queued during the last frame start
		// updating now.
		updateMobArrays();
		for (MobBase m : mobArray) {
			m.updateConstant();
		}
	}
	
	
	public boolean updateTurnProcess() {
		for (MobBase m : mobArray) {
			// The hero picks no random move; its command has to be set through commandMove.
			if (m != hero) {
				m.processTurn();
			}
		}
		return true;
	}
	
	public boolean updateTurnExecute() {
		boolean turnComplete = true;
		// Each mob steps once per call. A false result means at least one mob is still moving or
		// holds a command other than COMPLETE.
		for (MobBase m : mobArray) {
			m.executeTurn();
		}
		for (MobBase m : mobArray) {
			if (m.getCommandState() != MobCommand.COMPLETE) {
				turnComplete = false;
				break;
			}
		}
		return turnComplete;
	}
	
	public boolean updateTurnCleanup() {
		// The grid is rebuilt from each mob's current tile, which clears cells from earlier turns.
		// Two mobs on one tile still leave a single 1.
		for (int i = 0; i < mobPositionMap.length; i++) {
			Arrays.fill(mobPositionMap[i], (byte) 0);
		}
		for (MobBase m : mobArray) {
			mobPositionMap[m.getTileX()][m.getTileY()] = 1;
		}
		return true;
	}

	private void updateMobArrays() {
		// Removals run before additions, so a mob queued for both in the same frame ends up in the
		// lists.
		if (mobRemove.size() > 0) {
			for (int e = 0; e < mobRemove.size(); e++) {
				mobArray.remove(mobRemove.get(e));
				mobMaster.remove(mobRemove.get(e).getID());
			}
			mobRemove.clear();
		}
		if (mobAdd.size() > 0) {
			for (int e = 0; e < mobAdd.size(); e++) {
				mobArray.add(mobAdd.get(e));
				mobMaster.put(mobAdd.get(e).getID(), mobAdd.get(e));
			}
			mobAdd.clear();
		}
	}

	public MobBase newMob(int x, int y, MobType type) throws SlickException {
		int nextID = getNextID();
		MobBase mob = new MobBase(nextID, x, y);
		mobAdd.add(mob);
		return mob;
	}
	
	public void removeMob(MobBase m) {
		mobRemove.add(m);
	}

	public MobSprite createMobSpriteSheet(MobType mobType, MobGender mobGender) throws SlickException {
		return mobSpriteLoader.createNewMobSprite(mobType, mobGender);
	}

	/**
	 * Returns the live grid, so holders see each later cleanup's changes.
	 */
	public byte[][] getMobPositionData() {
		return mobPositionMap;
	}

	/**
	 * Post-increment: returns the current counter, so IDs run 0, 1, 2 and so on from the last
	 * reset.
	 */
	public int getNextID() {
		int ID = mobID;
		mobID++;
		return ID;
	}

	public ArrayList<MobBase> getMobArray() {
		return mobArray;
	}

	public HashMap<Integer, MobBase> getMobHashMap() {
		return mobMaster;
	}

	public MobBase getHero() {
		return hero;
	}
	
	public PathFinder getPathfinder() {
		return pathFinder;
	}



}
