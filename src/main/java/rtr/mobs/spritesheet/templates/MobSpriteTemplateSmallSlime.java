/*
 * Sets up the animation template for a one-layer mob. After the base setup it gives every
 * animation a duration of 175, then adds looping and frame-selection flags to some of them. The
 * constructor calls load() right away, so a new instance is already configured.
 */
package rtr.mobs.spritesheet.templates;

public class MobSpriteTemplateSmallSlime extends MobSpriteTemplateBase {

	public MobSpriteTemplateSmallSlime() {
		load();
	}
	
	@Override
	public void load() {
	
		// Runs first so the base template's setup is in place before this template writes its own
		// values over it.
		super.load();
		
		layers = 1;
				
		baseDuration = 175;
		
		// Set all of the animation durations
		for (MobAnimationConfig config : MobAnimationConfig.values()) {
			// Gives every animation an entry first; the later puts repeat 175 and are where one
			// animation's duration would change.
			animationDurations.put(config, baseDuration);
		}	
		
		animationDurations.put(MobAnimationConfig.INTERACT, baseDuration);
		
		animationDurations.put(MobAnimationConfig.CARRY, baseDuration);
		
		// Death does not loop
		animationFlags.get(MobAnimationConfig.DEATH).add(MobAnimationFlags.NO_LOOPING);
		animationDurations.put(MobAnimationConfig.DEATH, baseDuration);
		
		// Decay frames are set manually and not looped
		animationFlags.get(MobAnimationConfig.DECAY).add(MobAnimationFlags.MANUAL_FRAMES);
		// DECAY gets two flags; each get(...).add(...) needs super.load() to have made a flag set
		// for that animation.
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
