/*
 * Steps one turn through the mob module as a small state machine driven by update. executeTurn
 * moves to PROCESS, which runs once and moves to EXECUTE. EXECUTE repeats until the mob module
 * reports done, then CLEANUP repeats until done, after which the turn count rises and the state
 * returns to IDLE. render shows the count.
 */
package rtr;

import org.newdawn.slick.SlickException;

import rtr.font.FontModule;
import rtr.states.StateBase;

public class TurnControlModule extends ModuleBase {

   private int turnCount;
   
   private TurnState currentTurnState = TurnState.IDLE;
   
   public enum TurnState {
      PROCESS,
      EXECUTE,
      CLEANUP,
      IDLE;
   }

   public TurnControlModule() {
      
   }
   
   @Override
   public void initModule(StateBase cS) throws SlickException {
      super.initModule(cS);
      initLoad();
   }
   
   @Override
   public void resetModule() throws SlickException {
      super.resetModule();
      
      // Only the count is reset here; the turn state keeps its value.
      turnCount = 0;
   }
   
   /**
    * Both play hooks are empty, so the initLoad call in initModule sets nothing up.
    */
   @Override
   protected void loadPlay() throws SlickException {

   }
   
   @Override
   protected void newPlay() throws SlickException {

   }
   
   public void render() throws SlickException {
      font.drawString(25, 25, "Turns: " + turnCount, FontModule.FontType.BODY, 0);
   }
   
   public void update() throws SlickException {
      switch (currentTurnState) {
         case PROCESS: updateProcess();
            break;
         case EXECUTE: updateExecute();
            break;
         case CLEANUP: updateCleanup();
            break;
         case IDLE: updateIdle();
            break;
      }
   }
   
   //process steps
   public void executeTurn() {
      currentTurnState = TurnState.PROCESS;
   }
   
   private void updateProcess() throws SlickException {
      mob.updateTurnProcess();
      currentTurnState = TurnState.EXECUTE;
   }
   
   //execute steps; once finished, cleanup runs in the same update
   private void updateExecute() throws SlickException {
      // If cleanup is not done in that call, update keeps calling it through the CLEANUP state.
      if (mob.updateTurnExecute()) {
         currentTurnState = TurnState.CLEANUP;
         updateCleanup();
      }
   }
   
   //cleanup steps
   private void updateCleanup() throws SlickException {
      if (mob.updateTurnCleanup()) {
         currentTurnState = TurnState.IDLE;
         turnCount++;
      }
   }
   
   private void updateIdle() throws SlickException {
      
   }
   
   public TurnState getCurrentTurnState() {
      return currentTurnState;
   }
}
