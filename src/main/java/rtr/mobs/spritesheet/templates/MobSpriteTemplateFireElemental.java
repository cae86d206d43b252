/*
 * Configures the fire elemental sheet as four layers, with every animation at duration 75. DEATH,
 * HIT and SLEEP get NO_LOOPING, DECAY gets MANUAL_FRAMES and NO_LOOPING, and FACE and HOLD get
 * RANDOM_FRAMES. The remaining animations carry no flags.
 */
package rtr.mobs.spritesheet.templates;

public class MobSpriteTemplateFireElemental extends MobSpriteTemplateBase {
	
	public MobSpriteTemplateFireElemental() {
		// The base constructor has already run this load by dispatch. Running it again gives the
		// same state, because super.load swaps in fresh empty flag lists, so no flag is added
		// twice.
		load();
	}
	
	public void load() {
		super.load();
		layers = 4;
		baseDuration = 75;
		
		// in the case of secondary animations not specified, inherit duration of walk
		for (MobAnimationConfig config : MobAnimationConfig.values()) {
			// Seeds every enum value with 75, so ATTACK, DRINK and DRINK_BOTTLE, which are not set
			// below, still map to 75 rather than null.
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
