/*
 * Configures the headless sheet as four layers, with every animation at duration 125. DEATH, HIT
 * and SLEEP are marked NO_LOOPING, DECAY is MANUAL_FRAMES plus NO_LOOPING, and FACE and HOLD are
 * RANDOM_FRAMES. ATTACK, CARRY, INTERACT, INTERACT_TOOL, FLEE, WALK, EAT and both drink animations
 * have empty flag lists.
 */
package rtr.mobs.spritesheet.templates;

public class MobSpriteTemplateHeadless extends MobSpriteTemplateBase {
	
	public MobSpriteTemplateHeadless() {
		// Second call to load after the one dispatched from the base constructor. super.load
		// replaces each flag list, so the lists end with one copy of each flag.
		load();
	}
	
	public void load() {
		super.load();
		layers = 4;
		baseDuration = 125;
		
		// in the case of secondary animations not specified, inherit duration of walk
		for (MobAnimationConfig config : MobAnimationConfig.values()) {
			// Gives all fifteen animations a duration, so a lookup for any enum value returns 125
			// and never null.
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
		// DECAY is the only animation with two flags; its list holds MANUAL_FRAMES then
		// NO_LOOPING, in the order of these add calls.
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
