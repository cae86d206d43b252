/*
 * Runs the main game state. Its constructor asks the base state to load the map, shadow, mob,
 * item, lighting, turn-control and transition modules. Update calls the console and then each
 * module in a fixed order. Render draws the world in layers under one scale, then draws the GUI
 * and the transition overlay. Keyboard handling moves the hero only while turn control is idle;
 * each move is followed by executeTurn(), so one step is one turn.
 */
package rtr.states;

import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.Input;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.state.StateBasedGame;

import rtr.SettingsParser;
import rtr.TurnControlModule;
import rtr.console.Console;
import rtr.mobs.MobBase;
import rtr.system.Game;
import rtr.system.ScaleControl;
import rtr.utilities.Utilities;

public class PlayState extends StateBase {
	
	public PlayState (int id) {
		
		super(id);
		
		gameMode = Game.GameMode.PLAY;
		
		loadFont = true;
		loadMap = true;
		loadShadow = true;
		loadMob = true;
		loadItem = true;
		loadLighting = true;
		loadTurnControl = true;
		loadTransition = true;
		
	}
	
	@Override
	protected void loadState() throws SlickException {
		
		super.loadState();
		
		// Only after the base class reports all modules loaded does the state leave the load
		// screen and start the transition in.
		if ( modulesLoaded == true ) {
			
			// Signal loading is finished
			loadingRequired = false;
			
			setGUI();
			
			transition.enter();
			
			endTimeTotal = System.currentTimeMillis();
			
			Console.out("TOTAL TIME: " + (endTimeTotal - startTimeTotal), true);
			
			currentLoad = "Starting...";
			
		}
		
	}
	
	@Override
    public void leave(GameContainer gc, StateBasedGame sbg) throws SlickException {
		
		// Only delegates, so leaving adds nothing beyond the base behaviour.
		super.leave(gc, sbg);
		
	}
	
	@Override
    public void render(GameContainer gc, StateBasedGame sbg, Graphics g) throws SlickException {
		
		super.render(gc, sbg, g);
		
		// Until loading finishes only the load screen is drawn, and none of the modules below are
		// touched.
		if ( loadingRequired == true ) {
			
			renderLoadScreen();
			
			return;
			
		}
		
        g.scale(ScaleControl.getScale(), ScaleControl.getScale());
        
        // A local switch: setting it to true wraps each render stage below in startTimer and
        // endTimer with the given label and cap.
        boolean profiling = false;
        int profilingCap = 2;
        
        
        if ( profiling == true ) Utilities.startTimer();
        // Render the map
        map.renderBottom();
        if ( profiling == true ) Utilities.endTimer("Map Bottom: ", profilingCap);
        
        if ( profiling == true ) Utilities.startTimer();
        // Render the shadow bottom layer
        shadow.renderBottom();
        if ( profiling == true ) Utilities.endTimer("Shadow Bottom: ", profilingCap);
        
        if ( profiling == true ) Utilities.startTimer();
        // Render the map top layer
        map.renderTop();
        if ( profiling == true ) Utilities.endTimer("Map Top: ", profilingCap);
        
        if ( profiling == true ) Utilities.startTimer();
        // Render the shadow top layer
        shadow.renderTop();
        if ( profiling == true ) Utilities.endTimer("Shadow Top: ", profilingCap);
        
        if ( profiling == true ) Utilities.startTimer();
        // Render the items
        item.render();
        if ( profiling == true ) Utilities.endTimer("Item: ", profilingCap);
        
        if ( profiling == true ) Utilities.startTimer();
        // Render the mobs
        mob.render(g);
        if ( profiling == true ) Utilities.endTimer("Mob: ", profilingCap);
        
        
        if ( profiling == true ) Utilities.startTimer();
        // Render the light map
        lighting.render(g);
        if ( profiling == true ) Utilities.endTimer("Lighting: ", profilingCap);
        
        if ( profiling == true ) Utilities.startTimer();
        // Render the turn control
        turnControl.render();
        if ( profiling == true ) Utilities.endTimer("Turn Control: ", profilingCap);
        
        if ( profiling == true ) Utilities.startTimer();
        if ( profiling == true ) Utilities.endTimer("Mob: ", profilingCap);
        
        
        // Clears the transform used for the world pass and reapplies only the scale, so the GUI
        // and the overlays are drawn in scaled screen space.
        g.resetTransform();
        g.scale(ScaleControl.getScale(), ScaleControl.getScale());

        renderGUI();
        
        // Runs after the GUI is drawn and before the transition overlay.
        screenShotListener();
        
        transition.render(g);
        
    }
    
    private void renderGUI() throws SlickException {
    	
    	// Hiding the GUI suppresses both the console banner and the debug text.
    	if ( hideGUI == true ) return;
    	
    	Console.renderBanner(g);
    	
        if ( debug == true ) {
        	
        	// Drawn at a y of 30, lower than the main menu's 0.
        	renderDebug(65, 30);
        	
        }
        
    }
    
    @Override
    public void update(GameContainer gc, StateBasedGame sbg, int delta) throws SlickException {
		
    	// Run the super class
    	super.update(gc, sbg, delta);
    	    	
    	// Check to see if loading is required
    	if ( loadingRequired == true ) return;
    	
    	// The console updates before any module, and only after loading is done.
    	Console.update();
    	
    	boolean profiling = false;
    	int profilingCap = 0;
    	
    	if ( profiling == true ) Utilities.startTimer();
    	// Update the map
    	map.update();
    	if ( profiling == true ) Utilities.endTimer("Map: ", profilingCap);
    	 		
    	if ( profiling == true ) Utilities.startTimer();
    	// Update the items
    	item.update();
    	if ( profiling == true ) Utilities.endTimer("Map: ", profilingCap);
    	
    	if ( profiling == true ) Utilities.startTimer();
    	// Update the mobs
    	mob.update();
    	if ( profiling == true ) Utilities.endTimer("Mob: ", profilingCap);
    	
    	if ( profiling == true ) Utilities.startTimer();
    	// Update the lighting
    	lighting.update();
    	if ( profiling == true ) Utilities.endTimer("Lighting: ", profilingCap);
    	
    	if ( profiling == true ) Utilities.startTimer();
    	// Update turn control
    	turnControl.update();
    	if ( profiling == true ) Utilities.endTimer("Turn Control: ", profilingCap);
    	
    }
    
    @Override
    protected void controlsKeyboard() throws SlickException {
    	// Pressed keys are cleared during the lockout, so keys hit mid-transition do not fire once
    	// it ends.
    	if ( transition.getControlLockout() == true ) {	
    		input.clearKeyPressedRecord();
    		return;
    	}
    	
    	// Generate a new map
    	if ( input.isKeyPressed(Input.KEY_F1) == true ) {
        	
        	map.generateMap();
        	
        }
    	
    	// F2 takes a screen shot, or writes the map while left shift is held
    	if ( input.isKeyPressed(Input.KEY_F2) == true ) {
        	// Holding left shift decides whether F2 writes the map or takes a screenshot.
        	if ( input.isKeyDown(Input.KEY_LSHIFT) == true ) {
	        	mapWriter();
        	} else {
        		takeScreenShot = true;
        	}
        }
        
    	 // Toggle full screen and restore input
        if ( input.isKeyPressed(SettingsParser.getKeyFullScreen()) == true ) {
        	
        	toggleFullScreen();
        	
        	setGUI();
        	
        	input.clearKeyPressedRecord();
        	
        	// Returns so that movement, debug and GUI toggles do not also act on this call.
        	return;
        	
        }
        
        // Movement is accepted only while the turn state is IDLE. Because isKeyDown checks held
        // keys, holding a direction moves again each time the state returns to IDLE.
        if ( turnControl.getCurrentTurnState() == TurnControlModule.TurnState.IDLE ) {        
	        MobBase hero = mob.getHero();
	        	
	        // Only one direction is taken per call, in the order north, south, west, east. For
	        // example, holding up and left at once moves north.
	        if ( input.isKeyDown(SettingsParser.getKeyUp()) == true || input.isKeyDown(Input.KEY_UP) == true || input.isControllerUp(6) == true  ) {
					        		
	        	hero.commandMove(MobBase.MobDirection.NORTH);
	        	
	        	// Starts the turn right after the hero has its command.
	        	turnControl.executeTurn();
	        		        		
	        } else if ( input.isKeyDown(SettingsParser.getKeyDown()) == true || input.isKeyDown(Input.KEY_DOWN) == true || input.isControllerDown(6) == true ) {
	        		        		
	        	hero.commandMove(MobBase.MobDirection.SOUTH);
	        	
	        	turnControl.executeTurn();
	        		
	        } else if ( input.isKeyDown(SettingsParser.getKeyLeft()) == true || input.isKeyDown(Input.KEY_LEFT) == true || input.isControllerLeft(6) == true ) {
	        	
	        	hero.commandMove(MobBase.MobDirection.WEST);
	        		        		
	        	turnControl.executeTurn();
	        	        		        	
	        } else if ( input.isKeyDown(SettingsParser.getKeyRight()) == true || input.isKeyDown(Input.KEY_RIGHT) == true || input.isControllerRight(6) == true ) {
	        	
	        	hero.commandMove(MobBase.MobDirection.EAST);
	        		        		
	        	turnControl.executeTurn();
	        		
	        }
	        
        }
		        	    	
       	// Show and hide debugging information
        if ( input.isKeyPressed(SettingsParser.getKeyDebug()) == true ) {
        	
        	debug = !debug;
        	
        }
        
        // Toggles the flag that renderGUI checks before drawing.
        if ( input.isKeyPressed(SettingsParser.getKeyHideGUI()) == true ) {
        	
        	hideGUI = !hideGUI;
        	
        }
        
    }
    			
}
