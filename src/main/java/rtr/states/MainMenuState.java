/*
 * Runs the title-screen state. The map is placed near its centre and then drifts on its own. Each
 * update bends a per-axis velocity back when the view nears an edge and otherwise speeds it up,
 * capped at 3 per update. Rendering shows the load screen until loading finishes, then loading
 * pillars, optional debug text and the transition overlay. Keyboard handling covers full screen,
 * screenshot and debug toggles.
 */
package rtr.states;

import org.lwjgl.input.Keyboard;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.state.StateBasedGame;

import rtr.SettingsParser;
import rtr.console.Console;
import rtr.system.Game;
import rtr.system.ScaleControl;
import rtr.utilities.Utilities;

public class MainMenuState extends StateBase {
		
	/**
	 * The difference of two random draws, so the first drift on each axis can go either way.
	 */
	private float floatVelX = Utilities.randomFloat() - Utilities.randomFloat();
	private float floatVelY = Utilities.randomFloat() - Utilities.randomFloat();

	private String keyName;
	private boolean keyChange;
	
	public MainMenuState (int id) {
		
		super(id);
		
		gameMode = Game.GameMode.MAIN_MENU;
		
		loadFont = true;
		loadMap = true;
		loadItem = true;
		loadTransition = true;
		
	}
		
	@Override
	protected void loadState() throws SlickException {
				
		super.loadState();
		
		if ( modulesLoaded == true ) {
						
			int randomX = Utilities.randomInt(-127, 127);
			int randomY = Utilities.randomInt(-127, 127);
			
			// Centres the map by using minus half its full size, plus a random offset; for
			// example, a full width of 4096 and randomX of 30 gives x = -2048 + 30 = -2018.
			map.setMapPosition(((map.getMapFullWidth() / 2) * -1) + randomX, ((map.getMapFullHeight() / 2) * -1) + randomY);
			
			// Turn debugging off and signal loading is finished
			debug = false;
			// Clearing this lets render and update leave the load-screen path on the next frame.
			loadingRequired = false;
			
			setGUI();
			
			transition.enter();
						
			endTimeTotal = System.currentTimeMillis();
			
			Console.out("TOTAL TIME: " + (endTimeTotal - startTimeTotal), true);
			
			currentLoad = "Starting...";
			
		}
		
	}
	
	@Override
    public void render(GameContainer gc, StateBasedGame sbg, Graphics g) throws SlickException {
		
		super.render(gc, sbg, g);
		
		if ( loadingRequired == true ) {
			
			renderLoadScreen();
			
			return;
			
		}
		
        g.scale(ScaleControl.getScale(), ScaleControl.getScale());
        
        // Clears any transform left by the pass above and reapplies only the scale for the overlay
        // drawing that follows.
        g.resetTransform();
        g.scale(ScaleControl.getScale(), ScaleControl.getScale());
        
        // Each pillar is pushed 96 pixels beyond its screen edge, the left one to x = -96 and the
        // right one to the width minus its own width plus 96.
        loadingPillar.draw(96 * -1, 0);
		loadingPillar.draw(ScaleControl.getWidth() - loadingPillar.getWidth() + 96, 0);

        if ( debug == true ) {
        	
        	renderDebug(65, 0);
        	
        }
        
        screenShotListener();
        
        transition.render(g);
        
    }
    
    @Override
    public void update(GameContainer gc, StateBasedGame sbg, int delta) throws SlickException {
		
    	// Run the super class
    	super.update(gc, sbg, delta);
    	    	
    	// Check to see if loading is required
    	if ( loadingRequired == true ) return;
    	
    	// Update the map
    	map.update();
    	 		    	
    	// Record whether an edge rule set the velocity this frame, so the free acceleration below
    	// is skipped on that axis.
    	boolean noX = false;
    	boolean noY = false;
    	
    	// Each axis has its own else-if chain, so an X edge and a Y edge can both push back in one
    	// frame.
    	if ( (map.getMapX() * -1) < map.getMapWidth() ) {
    		
    		// The map position is negated here, so lowering the velocity moves mapX further
    		// negative and pushes the negated value back up past getMapWidth().
    		floatVelX -= 0.01f;
    		noX = true;
    		
    	} else if (  (map.getMapX() * -1) > (map.getMapFullWidth() - ScaleControl.getWidth() - (ScaleControl.getWidth() / 2)) ) {
    		
    		// The limit is full width minus one and a half screen widths; with 4000 and 800 that
    		// is 4000 - 800 - 400 = 2800.
    		floatVelX += 0.01f;
    		noX = true;
    		
    	}
    	
    	if ( (map.getMapY() * -1) < map.getMapHeight() ) {
    		
    		floatVelY -= 0.01f;
    		noY = true;
        	
    	} else if ( (map.getMapY() * -1) > (map.getMapFullHeight() - ScaleControl.getHeight() - (ScaleControl.getHeight() / 2)) ) {
    		
    		floatVelY += 0.01f;
    		noY = true;
        	
    	}
    	
    	// Away from the edges, speed grows by 0.01 in the current direction; a velocity of exactly
    	// 0 counts as positive.
    	if ( noX == false ) {
    		
    		if ( floatVelX < 0 ) {
        		
        		floatVelX -= 0.01f;
        		
        	} else {
        	    		
        		floatVelX += 0.01f;
        		
        	}
        	    		
    	}
    	
    	if ( noY == false ) {
    		
    		if ( floatVelY < 0 ) {
        		
        		floatVelY -= 0.01f;
        		
        	} else {
        	    		
        		floatVelY += 0.01f;
        		
        	}
        	    		
    	}
    	
    	// Both axes are clamped to the range -3 to 3.
    	if ( floatVelX < -3 ) {
    		
    		floatVelX = -3;
    		
    	}
    	
    	
    	if ( floatVelX > 3 ) {
    		
    		floatVelX = 3;
    		
    	}
    	
    	if ( floatVelY < -3 ) {
    		
    		floatVelY = -3;
    		
    	}
    	
    	
    	if ( floatVelY > 3 ) {
    		
    		floatVelY = 3;
    		
    	}
    	
    	// Drift the map by the velocity.
    	map.setMapPosition(map.getMapX() + floatVelX, map.getMapY() + floatVelY);
    	    	
    }
    
    @Override
    protected void controlsKeyboard() throws SlickException {
			    
    	// Input is ignored while the transition holds the lockout.
    	if ( transition.getControlLockout() == true ) return;
    	
    	 // Toggle full screen and restore input
        if ( input.isKeyPressed(SettingsParser.getKeyFullScreen()) == true ) {
        	
        	toggleFullScreen();
        	
        	setGUI();
        	
        	// The pressed keys are cleared and the method returns, so no other binding acts on the
        	// same frame as the full-screen switch.
        	input.clearKeyPressedRecord();
        	
        	return;
        	
        }
        
        
        if ( input.isKeyPressed(SettingsParser.getKeyScreenShot()) == true ) {
        	
        	takeScreenShot = true;
        	
        }
        	
    	
    	// Show and hide debugging information
        if ( input.isKeyPressed(SettingsParser.getKeyDebug()) == true ) {
        	
        	debug = !debug;
        	
        }
        
        
        // While keyChange is set, input is paused and cleared on each call. It stays that way
        // until LWJGL reports the current keyboard event as a key-down, which ends the mode and
        // resumes input.
        if ( keyChange == true ) {
        	
        	input.pause();
        	
        	input.clearKeyPressedRecord();
        	
        	if ( Keyboard.getEventKeyState() == true ) {
        		
        		keyChange = false;
        		
        		input.resume();
        		
        	}
        	
        	return;
        	
        }
        
    }
		
}
