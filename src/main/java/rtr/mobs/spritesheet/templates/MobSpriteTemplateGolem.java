/*
 * Configures the golem sheet as four layers, with every animation at duration 125. This matches
 * the headless template exactly, and the skeleton template apart from its two layers. DEATH, HIT
 * and SLEEP get NO_LOOPING, DECAY gets MANUAL_FRAMES and NO_LOOPING, and FACE and HOLD get
 * RANDOM_FRAMES.
 */
package rtr.mobs.spritesheet.templates;

public class MobSpriteTemplateGolem extends MobSpriteTemplateBase {
	
	public MobSpriteTemplateGolem() {
		// Runs load a second time after the base constructor's dispatched call. Each run starts
		// from new empty flag lists and overwrites every duration, so the end state matches a
		// single run.
		load();
	}
	
	public void load() {
		super.load();
		layers = 4;
		baseDuration = 125;
		
		// in the case of secondary animations not specified, inherit duration of walk
		for (MobAnimationConfig config : MobAnimationConfig.values()) {
			// Fills all fifteen animations with 125; the later puts for named animations store
			// this same number.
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
