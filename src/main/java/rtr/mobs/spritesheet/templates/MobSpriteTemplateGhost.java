/*
 * Configures the ghost sheet as five layers, with duration 300 for every animation except DEATH
 * and HIT, which get 125. DEATH, HIT and SLEEP are NO_LOOPING, DECAY is MANUAL_FRAMES and
 * NO_LOOPING, and HOLD is RANDOM_FRAMES. Unlike the other templates here, FACE gets no flag.
 */
package rtr.mobs.spritesheet.templates;

public class MobSpriteTemplateGhost extends MobSpriteTemplateBase {
	
	public MobSpriteTemplateGhost() {
		// Repeats the load that the base constructor already dispatched to. super.load resets the
		// flag lists first, so the flags are not duplicated.
		load();
	}
	
	public void load() {
		super.load();
		layers = 5;
		baseDuration = 300;
		
		// in the case of secondary animations not specified, inherit duration of walk
		for (MobAnimationConfig config : MobAnimationConfig.values()) {
			// Default for every animation; ATTACK, DRINK and DRINK_BOTTLE keep 300 from this loop.
			animationDurations.put(config, baseDuration);
		}
		animationDurations.put(MobAnimationConfig.INTERACT, baseDuration);
		animationDurations.put(MobAnimationConfig.CARRY, baseDuration);
		
		// base settings		
		/////// DEATH ///////
		animationFlags.get(MobAnimationConfig.DEATH).add(MobAnimationFlags.NO_LOOPING);
		// Replaces the 300 default with 125, the same value HIT gets below.
		animationDurations.put(MobAnimationConfig.DEATH, 125);
		/////// DECAY ///////
		animationFlags.get(MobAnimationConfig.DECAY).add(MobAnimationFlags.MANUAL_FRAMES);
		animationFlags.get(MobAnimationConfig.DECAY).add(MobAnimationFlags.NO_LOOPING);
		animationDurations.put(MobAnimationConfig.DECAY, baseDuration);
		/////// FACE ///////
		animationDurations.put(MobAnimationConfig.FACE, baseDuration);
		/////// FLEE ///////
		animationDurations.put(MobAnimationConfig.FLEE, baseDuration);
		/////// INTERACT ///////
		animationDurations.put(MobAnimationConfig.INTERACT_TOOL, baseDuration);
		/////// HIT ///////
		animationFlags.get(MobAnimationConfig.HIT).add(MobAnimationFlags.NO_LOOPING);
		animationDurations.put(MobAnimationConfig.HIT, 125);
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
