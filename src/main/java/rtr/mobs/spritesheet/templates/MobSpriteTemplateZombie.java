/*
 * Sets up the animation template for a six-layer mob. After the base setup it gives every
 * animation a duration of 125, then marks DEATH, DECAY, HIT and SLEEP as non-looping, DECAY as
 * manual-frame, and FACE and HOLD as random-frame. The constructor calls load(), so a new instance
 * is already configured.
 */
package rtr.mobs.spritesheet.templates;

public class MobSpriteTemplateZombie extends MobSpriteTemplateBase {

	public MobSpriteTemplateZombie() {
		load();
	}
	
	@Override
	public void load() {
	
		// Runs before the values below so they are written over whatever the base setup leaves.
		super.load();
		
		layers = 6;
				
		baseDuration = 125;
		
		// Set all of the animation durations
		for (MobAnimationConfig config : MobAnimationConfig.values()) {
			// Gives every animation an entry at 125; the later puts restate it and are where a
			// single animation's duration would be changed.
			animationDurations.put(config, baseDuration);
		}	
		
		animationDurations.put(MobAnimationConfig.INTERACT, baseDuration);
		
		animationDurations.put(MobAnimationConfig.CARRY, baseDuration);
		
		// Death does not loop
		animationFlags.get(MobAnimationConfig.DEATH).add(MobAnimationFlags.NO_LOOPING);
		animationDurations.put(MobAnimationConfig.DEATH, baseDuration);
		
		// Decay frames are set manually and not looped
		animationFlags.get(MobAnimationConfig.DECAY).add(MobAnimationFlags.MANUAL_FRAMES);
		// Each add needs super.load() to have created a flag set for DECAY.
		animationFlags.get(MobAnimationConfig.DECAY).add(MobAnimationFlags.NO_LOOPING);
		animationDurations.put(MobAnimationConfig.DECAY, baseDuration);
		
		// Face uses random frames
		animationFlags.get(MobAnimationConfig.FACE).add(MobAnimationFlags.RANDOM_FRAMES);	
		animationDurations.put(MobAnimationConfig.FACE, baseDuration);
		
		animationDurations.put(MobAnimationConfig.FLEE, baseDuration);
		
		animationDurations.put(MobAnimationConfig.INTERACT_TOOL, baseDuration);
		
		// Hit does not loop
		animationFlags.get(MobAnimationConfig.HIT).add(MobAnimationFlags.NO_LOOPING);
		animationDurations.put(MobAnimationConfig.HIT, baseDuration);
		
		// Hold uses random frames
		animationFlags.get(MobAnimationConfig.HOLD).add(MobAnimationFlags.RANDOM_FRAMES);
		animationDurations.put(MobAnimationConfig.HOLD, baseDuration);
		
		// Sleep does not loop
		animationFlags.get(MobAnimationConfig.SLEEP).add(MobAnimationFlags.NO_LOOPING);
		animationDurations.put(MobAnimationConfig.SLEEP, baseDuration);
		
		animationDurations.put(MobAnimationConfig.WALK, baseDuration);
		
		animationDurations.put(MobAnimationConfig.EAT, baseDuration);
	
	}
	
}
