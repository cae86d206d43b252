/*
 * Deletes tile images from six folders under src/res/maps. A file goes if its name contains
 * terrainMaster, if every pixel is fully transparent, or if it cannot be loaded as an image.
 */
package rtr.utilities;

import java.io.File;

import org.newdawn.slick.Image;
import org.newdawn.slick.SlickException;

public class ImageScrubber {
	/** Searches through the tile set directories and removes any invalid
	 * or blank tile images.*/
	public static void scrubMapSheets(){
		scrub(new File("src/res/maps/base").listFiles());
		scrub(new File("src/res/maps/collision").listFiles());
		scrub(new File("src/res/maps/data").listFiles());
		scrub(new File("src/res/maps/depth").listFiles());
		scrub(new File("src/res/maps/particle").listFiles());
		scrub(new File("src/res/maps/shadow").listFiles());
	}
	
	private static void scrub(File[] children){
		for(File file : children) {
			if(file.isFile()){
				if(file.getName().contains("terrainMaster")){
					System.out.println("Found illegal image: " + file.getName());
					file.delete();
					// deleteOnExit also marks the file, so a file that delete could not remove is
					// tried again when the JVM exits.
					file.deleteOnExit();
				}
				else if(isBlankImage(file)){
					System.out.println("Found blank image: " + file.getName());
					file.delete();
					file.deleteOnExit();
				};
   			}
		}
	}
	
	/**
	 * Columns are scanned one by one, and the first pixel with alpha above zero proves the image
	 * is not blank. The image is destroyed on both paths, freeing it before the method returns.
	 */
	private static boolean isBlankImage(File file){
		Image image;
		try {
			image = new Image(file.getAbsolutePath());
			int width = image.getWidth();
			int height = image.getHeight();
			for(int w=0;w<width;w++){
				for(int h=0;h<height;h++){
					if(image.getColor(w, h).getAlpha()>0){
						image.destroy();
						return false;
					}
				}
			}
			image.destroy();
			return true;
		}
		catch (SlickException e){
			// A file that fails to load counts as blank, so non-image files in these folders are
			// deleted too.
			return true;
		}
	}
}
