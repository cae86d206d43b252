/*
 * Configures the skeleton sheet as two layers, with every animation at duration 125. DEATH, HIT
 * and SLEEP receive NO_LOOPING, DECAY receives MANUAL_FRAMES and NO_LOOPING, and FACE and HOLD
 * receive RANDOM_FRAMES. Apart from the layer count, these settings equal the golem and headless
 * templates.
 */
package rtr.mobs.spritesheet.templates;

public class MobSpriteTemplateSkeleton extends MobSpriteTemplateBase {
	
	public MobSpriteTemplateSkeleton() {
		// load also ran earlier through the base constructor's dispatch. Because super.load puts
		// new empty flag lists and every duration is overwritten, this second pass leaves the same
		// values as one pass.
		load();
	}
	
	public void load() {
		super.load();
		layers = 2;
		baseDuration = 125;
		
		// in the case of secondary animations not specified, inherit duration of walk
		for (MobAnimationConfig config : MobAnimationConfig.values()) {
			// Default of 125 for each animation. ATTACK, DRINK and DRINK_BOTTLE get no put of
			// their own below, so this is their only value.
			animationDurations.put(config, baseDuration);
		}
		animationDurations.put(MobAnimationConfig.INTERACT, baseDuration);
		animationDurations.put(MobAnimationConfig.CARRY, baseDuration);
		
		// base settings
		/////// DEATH ///////
		animationFlags.get(MobAnimationConfig.DEATH).add(MobAnimationFlags.NO_LOOPING);
		animationDurations.put(MobAnimationConfig.DEATH, baseDuration);
		/////// DECAY ///////
		animationFlags.get(MobAnimationConfig.DECAY).add(MobAnimationFlags.MANUAL_FRAMES);
		animationFlags.get(MobAnimationConfig.DECAY).add(MobAnimationFlags.NO_LOOPING);
		animationDurations.put(MobAnimationConfig.DECAY, baseDuration);
		/////// FACE ///////
		animationFlags.get(MobAnimationConfig.FACE).add(MobAnimationFlags.RANDOM_FRAMES);
		animationDurations.put(MobAnimationConfig.FACE, baseDuration);
		/////// FLEE ///////
		animationDurations.put(MobAnimationConfig.FLEE, baseDuration);
		/////// INTERACT ///////
		animationDurations.put(MobAnimationConfig.INTERACT_TOOL, baseDuration);
		/////// HIT ///////
		animationFlags.get(MobAnimationConfig.HIT).add(MobAnimationFlags.NO_LOOPING);
		animationDurations.put(MobAnimationConfig.HIT, baseDuration);
		/////// HOLD ///////
		animationFlags.get(MobAnimationConfig.HOLD).add(MobAnimationFlags.RANDOM_FRAMES);
		animationDurations.put(MobAnimationConfig.HOLD, baseDuration);
		/////// SLEEP ///////
		animationFlags.get(MobAnimationConfig.SLEEP).add(MobAnimationFlags.NO_LOOPING);
		animationDurations.put(MobAnimationConfig.SLEEP, baseDuration);
		/////// WALK ///////
		animationDurations.put(MobAnimationConfig.WALK, baseDuration);
		/////// EAT ///////
		animationDurations.put(MobAnimationConfig.EAT, baseDuration);
	}
	
}
