/*
 * Holds an integer (x, y) pair. One shared instance for each point from (0,0) to (255,255) is
 * built when the class loads, and getOrderedPair returns those instances. Because of this, two
 * lookups of the same point give the same object.
 */
package rtr.utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class OrderedPair {
	private static OrderedPair[][] orderedPairMap;
	private int x;
	private int y;
	
	public OrderedPair(int x, int y){
		this.x=x;
		this.y=y;
	}
	
	//Store Ordered Pairs for tiles
	private static void initOrderedPairs(){
		orderedPairMap = new OrderedPair[256][256];
		
		for(int x=0;x<256;x++){
			for(int y=0;y<256;y++){
				orderedPairMap[x][y]=new OrderedPair(x,y);
			}
		}
	}
	
	static{
		initOrderedPairs();
	}
	
	public static OrderedPair getOrderedPair(int x, int y){
		// When Utilities.isOutOfBounds reports the point outside the 256 by 256 grid, null is
		// returned instead of an instance.
		if(Utilities.isOutOfBounds(256, 256, x, y)){
			return null;
		}
		
		return orderedPairMap[x][y];
	}
	
	/** Sorts the list by squared distance from the given tile, nearest first.*/
	public static ArrayList<OrderedPair> sortPairsDistance(final int tileX, final int tileY, ArrayList<OrderedPair> list){
		Collections.sort(list, new Comparator<OrderedPair>() {
		    public int compare(final OrderedPair m1, final OrderedPair m2) {
		    	int dx1 = m1.getX()-tileX;
		    	int dy1 = m1.getY()-tileY;
		    	// Squared distance avoids a square root. For example, with tile (2,3) and pair
		    	// (5,7), dx is 3 and dy is 4, giving 9+16=25.
		    	int hValue1 = dx1*dx1+dy1*dy1;
		    	
		    	int dx2 = m2.getX()-tileX;
		    	int dy2 = m2.getY()-tileY;
		    	int hValue2 = dx2*dx2+dy2*dy2;
		    	if(m1==m2){
		    		return 0;
		    	}
		    	else{
		    		// Pairs at equal distance compare as 0, and Collections.sort is stable, so
		    		// those pairs keep their order in the list.
		    		return hValue1-hValue2;
		    	}
		    }
		});
		// The list passed in is sorted in place and that same list is returned.
		return list;
	}
	
	//------------------------
	//   Getters and Setters 
	//------------------------
	public int getX(){
		return x;
	}
	public int getY(){
		return y;
	}
	/**
	 * Changing a cached pair changes it for every holder, and its cache slot then no longer
	 * matches its coordinates.
	 */
	public void setX(int x){
		this.x=x;
	}
	public void setY(int y){
		this.y=y;
	}
}
