/*
 * Caches Slick images by path in a static map, so each path is loaded once and the same Image is
 * shared by every caller. Nearest-neighbour filtering is set when an image is first loaded.
 * Unloading destroys the texture and drops the entry, and reload chains the two.
 */
package rtr;

import java.util.HashMap;

import org.newdawn.slick.Image;
import org.newdawn.slick.SlickException;

public class ImageLoader {

   private static HashMap<String, Image> imagesList = new HashMap<String, Image>();
   
   public ImageLoader() {
      
   }
   
   /**
    * A cached image is returned as it is, and its filter is not set again.
    */
   public static Image getImage(String path) throws SlickException {
      
      if (imagesList.containsKey(path)) {
         return imagesList.get(path);
      }
      
      Image newImage = new Image(path);
      newImage.setFilter(Image.FILTER_NEAREST);
      imagesList.put(path, newImage);
      
      return imagesList.get(path);
   }
   
   public static void unloadImage(String path) throws SlickException {
      imagesList.get(path).destroy();
      imagesList.remove(path);
   }
   
   public static int getTotalImages() throws SlickException {
      return imagesList.size();
   }

   public static void reload(String path) throws SlickException {
      unloadImage(path);
      getImage(path);
   }

}
