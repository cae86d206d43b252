/*
 * Base for game modules. initModule records the given state and its game mode, and copies each
 * shared module reference from StateBase's static getters into fields, so subclasses can reach one
 * another. initLoad dispatches by mode to loadPlay or loadMainMenu, and both defaults end in
 * newPlay; subclasses override these hooks. resetModule clears only the two flags and keeps the
 * references.
 */
package rtr;

import org.newdawn.slick.SlickException;

import rtr.font.FontModule;
import rtr.item.ItemModule;
import rtr.lighting.LightingModule;
import rtr.map.MapModule;
import rtr.mobs.MobModule;
import rtr.states.StateBase;
import rtr.system.Game;

public class ModuleBase {
   protected boolean initialized;
   protected boolean synced;
   
   protected StateBase currentState;
   protected Game.GameMode gameMode;
   
   protected FontModule font;
   protected MapModule map;
   protected ShadowModule shadow;
   protected MobModule mob;
   protected ItemModule item;
   protected LightingModule lighting;
   protected TurnControlModule turnControl;
   protected TransitionModule transition;
   
   protected boolean debug = false;
   
   public void initModule(StateBase state) throws SlickException {
      initialized = true;
      
      // With a null state, currentState and gameMode keep their earlier values, while the module
      // references are still refreshed.
      if (state != null) {
         currentState = state;
         gameMode = state.getGameMode();
      }
      
      font = StateBase.getFontModule();
      map = StateBase.getMapModule();
      shadow = StateBase.getShadowModule();
      mob = StateBase.getMobModule();
      item = StateBase.getItemModule();
      lighting = StateBase.getLightingModule();
      turnControl = StateBase.getTurnControlModule();
      transition = StateBase.getTransitionModule();
   }

   public void resetModule() throws SlickException {
      initialized = false;
      synced = false;
   }
   
   protected void initLoad() throws SlickException {
      // Any mode other than PLAY or MAIN_MENU loads nothing.
      if (gameMode == Game.GameMode.PLAY) {
         loadPlay();
      } else if (gameMode == Game.GameMode.MAIN_MENU) {
         loadMainMenu();
      }
   }
   
   protected void loadPlay() throws SlickException {
      newPlay();
   }
   
   /**
    * Empty by default, so a subclass that overrides no hook gets no setup in either mode.
    */
   protected void newPlay() throws SlickException {
      
   }
   
   protected void loadMainMenu() throws SlickException {
      newMainMenu();
   }
   
   protected void newMainMenu() throws SlickException {
      newPlay();
   }
   
   public boolean isInitialized() {
      return initialized;
   }
   
   public boolean isSynced() {
      return synced;
   }
}
