/*
 * Drives fade transitions between game states by drawing a black overlay on each render call, with
 * its alpha stepped by FADE_SPEED. startTransition fades out toward a new state while drawing the
 * loading logo and pillars. When the fade-out ends, the module clears recorded input, sets the
 * current state through Game and enters it in the StateBasedGame, or exits the container when the
 * target is null. enter starts the matching fade-in from full black. While either fade runs,
 * controlLockout is true.
 */
package rtr;

import org.newdawn.slick.Color;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.Image;
import org.newdawn.slick.Input;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.state.StateBasedGame;

import rtr.states.StateBase;
import rtr.system.Game;
import rtr.system.ScaleControl;
import rtr.system.ShutdownHook;

public class TransitionModule extends ModuleBase {

   private static final int FADE_SPEED = 10;
   
   private GameContainer gc;
   private StateBasedGame sbg; 
   /**
    * fadeAmount runs between 0 and 300 during a fade, and the overlay and image colours are
    * rebuilt from it on each step.
    */
   private Color fade = new Color(0, 0, 0, 255);
   private boolean fadeIn = false;
   private boolean fadeOut = false;
   private boolean fadeOutComplete = false;
   private int fadeAmount = 0;
   private boolean controlLockout = false;
   private StateBase state;
   
   protected Image loadingLogo;
   protected Image loadingPillar;
   
   private Input input;
   
   public TransitionModule () {
      
   }
   
   public void initModule(StateBase cS, GameContainer gc, StateBasedGame sbg, Input input) throws SlickException {
      super.initModule(cS);
      
      loadingLogo = ImageLoader.getImage("res/logo.png");
      loadingPillar = ImageLoader.getImage("res/pillar.png");
      
      this.gc = gc;
      this.sbg = sbg;
      this.input = input;
   }
   
   @Override
   public void resetModule() throws SlickException {
      super.resetModule();
   }
   
   public void enter() {
      // Starting at 300 with a step of 10, the fade-in takes 30 render calls to reach 0.
      fadeAmount = 300;
      fadeIn = true;
   }
   
   public void startTransition(StateBase newState) {
      // A fade-in still running would cancel the fade-out step for step, so it stops here.
      fadeIn = false;
      fadeOut = true;
      state = newState;
   }
   
   public void render(Graphics g) {
      int displayWidth = ScaleControl.getWidth();
      int displayHeight = ScaleControl.getHeight();
      
      g.setColor(fade);   
      // The overlay reaches 16 pixels past each edge of the view.
      g.fillRect(-16, -16, displayWidth + 32, displayHeight + 32);
      
      if (fadeOut) {
         controlLockout = true;
         fadeAmount += FADE_SPEED;
         fade = new Color(0, 0, 0, fadeAmount);
         Color imageFade = new Color(255, 255, 255, fadeAmount);
         
         // The loading art is skipped when the target is the splash state or null, which means
         // exit.
         if (state != null && state != Game.getSplashState()) {
            loadingLogo.draw(ScaleControl.getWidth() / 2 - loadingLogo.getWidth() / 2, (ScaleControl.getHeight() / 2) - 110 - loadingLogo.getHeight() / 2, imageFade);
            loadingPillar.draw(-96, 0, imageFade);
            loadingPillar.draw(ScaleControl.getWidth() - loadingPillar.getWidth() + 96, 0, imageFade);
         }
      }
      
      // From 0 the fade-out takes 30 calls to reach 300; started in the middle of a fade-in, it
      // continues from the current amount.
      if (fadeOut && fadeAmount >= 300) {
         fadeOut = false;
         fadeOutComplete = true;
      }
      
      if (fadeIn) {
         controlLockout = true;
         fadeAmount -= FADE_SPEED;
         fade = new Color(0, 0, 0, fadeAmount);
         Color imageFade = new Color(255, 255, 255, fadeAmount);
         
         if (gameMode != Game.GameMode.SPLASH) {
            loadingLogo.draw(ScaleControl.getWidth() / 2 - loadingLogo.getWidth() / 2, (ScaleControl.getHeight() / 2) - 110 - loadingLogo.getHeight() / 2, imageFade);
            loadingPillar.draw(-96, 0, imageFade);
            loadingPillar.draw(ScaleControl.getWidth() - loadingPillar.getWidth() + 96, 0, imageFade);
         }
      }
      
      if (fadeIn && fadeAmount <= 0) {
         controlLockout = false;
         fadeIn = false;
         fadeAmount = 0;
      }
      
      // This runs in the same call that finished the fade-out. fade keeps its last colour, so the
      // screen stays black until enter starts a fade-in.
      if (fadeOutComplete) {
         fadeOutComplete = false;
         fadeAmount = 0;
         controlLockout = false;
         
         if (state == null) {
            ShutdownHook.setSafeShutdown(true);
            gc.exit();
         } else {
            // Pressed records are cleared so a press made during the transition does not carry
            // into the new state.
            input.clearControlPressedRecord();
            input.clearKeyPressedRecord();
            input.clearMousePressedRecord();
            Game.setCS(state);
            sbg.enterState(state.getID());
         }
      }
   }

   public boolean getControlLockout() {
      return controlLockout;
   }

}
