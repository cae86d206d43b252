/*
 * Holds the animation settings for a mob sprite sheet: a layer count, a flag list per animation
 * and a duration per animation. Subclasses fill these by overriding load.
 */
package rtr.mobs.spritesheet.templates;

import java.util.ArrayList;
import java.util.HashMap;

public class MobSpriteTemplateBase {
	
	public enum MobAnimationConfig { WALK, FACE, DEATH, DECAY, ATTACK, CARRY, HOLD, INTERACT_TOOL,
		INTERACT, HIT, SLEEP, FLEE, EAT, DRINK, DRINK_BOTTLE };
	public enum MobAnimationFlags { RANDOM_FRAMES, NO_LOOPING, MANUAL_FRAMES };
	
	protected int layers;
	protected HashMap<MobAnimationConfig, ArrayList<MobAnimationFlags>> animationFlags = new HashMap<>();
	protected HashMap<MobAnimationConfig, Integer> animationDurations = new HashMap<>();
	protected int baseDuration;
	
	/**
	 * Calls load by dynamic dispatch, so a subclass's load runs here before that subclass's
	 * constructor body.
	 */
	public MobSpriteTemplateBase() {
		load();
	}
	
	/**
	 * Puts a new empty list for every animation, replacing any earlier one, so get(config).add
	 * never meets null. It does not fill animationDurations.
	 */
	public void load() {
		for (MobAnimationConfig config : MobAnimationConfig.values()) {
			animationFlags.put(config, new ArrayList<MobAnimationFlags>());
		}
	}
	
	public HashMap<MobAnimationConfig, ArrayList<MobAnimationFlags>> getAnimationFlags() {
		return animationFlags;
	}
	
	public HashMap<MobAnimationConfig, Integer> getAnimationDurations() {
		return animationDurations;	
	}
	
	public int getLayers() {
		return layers;
	}
	
}
