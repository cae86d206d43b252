package rtr.mobs.spritesheet.templates;

/**
 * Sprite template for the villager: five layers and a 60 ms base duration, with a longer face
 * animation and a non-looping walk.
 */
public class MobSpriteTemplateVillager extends MobSpriteTemplateBase {

	public MobSpriteTemplateVillager() {
		load();
	}
	
	@Override
	public void load() {
	
		// Runs before the overrides below so they are applied on top of the base settings rather
		// than replaced by them.
		super.load();
		
		layers = 5;
				
		baseDuration = 60;
		
		// Set all of the animation durations
		for (MobAnimationConfig config : MobAnimationConfig.values()) {
			// Default for every configuration; only FACE is given a different value further down.
			animationDurations.put(config, baseDuration);
		}	
		
		animationDurations.put(MobAnimationConfig.INTERACT, baseDuration);
		
		animationDurations.put(MobAnimationConfig.CARRY, baseDuration);
		
		// Death does not loop
		animationFlags.get(MobAnimationConfig.DEATH).add(MobAnimationFlags.NO_LOOPING);
		animationDurations.put(MobAnimationConfig.DEATH, baseDuration);
		
		// Decay frames are set manually and not looped
		animationFlags.get(MobAnimationConfig.DECAY).add(MobAnimationFlags.MANUAL_FRAMES);
		animationFlags.get(MobAnimationConfig.DECAY).add(MobAnimationFlags.NO_LOOPING);
		animationDurations.put(MobAnimationConfig.DECAY, baseDuration);
		
		// Face uses random frames with a long duration
		animationFlags.get(MobAnimationConfig.FACE).add(MobAnimationFlags.RANDOM_FRAMES);	
		// Face holds each randomly chosen frame for 5000 ms, which is about 83 times the 60 ms
		// base.
		animationDurations.put(MobAnimationConfig.FACE, 5000);
		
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
		
		// Walk does not loop
		animationFlags.get(MobAnimationConfig.WALK).add(MobAnimationFlags.NO_LOOPING);
		animationDurations.put(MobAnimationConfig.WALK, baseDuration);
		
		animationDurations.put(MobAnimationConfig.EAT, baseDuration);
	
	}
	
}
