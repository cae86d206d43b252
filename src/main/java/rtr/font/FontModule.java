package rtr.font;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.lwjgl.opengl.GL11;
import org.newdawn.slick.AngelCodeFont;
import org.newdawn.slick.Color;
import org.newdawn.slick.Font;
import org.newdawn.slick.SlickException;

import rtr.ModuleBase;
import rtr.states.StateBase;

/**
 * Draws text with Slick's default font. A colour code, "$" with a three letter colour and a shade
 * digit (1 bright, 0 dim) such as "$GRE1", is not drawn and colours the text after it; "~" starts a
 * new line. Text is drawn in the caller's current transform.
 */
public class FontModule extends ModuleBase {

   public enum FontType {
      HEADER,
      BODY;
   }
   
   /**
    * Only "$" followed by three capital letters and one digit counts as a code; any other "$" is
    * drawn as text.
    */
   private static final Pattern COLOR_CODE = Pattern.compile("\\$([A-Z]{3})(\\d)");
   
   private static final HashMap<String, Color> COLORS = new HashMap<String, Color>();
   
   static {
      COLORS.put("WHI", Color.white);
      COLORS.put("GRE", Color.green);
      COLORS.put("BLU", new Color(90, 140, 255));
      COLORS.put("CYA", Color.cyan);
      COLORS.put("YEL", Color.yellow);
      COLORS.put("PIN", Color.pink);
   }
   
   private Font font;
   
   @Override
   public void initModule(StateBase state) throws SlickException {
      super.initModule(state);
      
      // The font is kept across repeated initModule calls, so the sheet is loaded once per module.
      if (font == null) {
         font = new AngelCodeFont("org/newdawn/slick/data/defaultfont.fnt", "org/newdawn/slick/data/defaultfont.png");
      }
   }
   
   public void drawString(float x, float y, String text, FontType type, int size) {
      drawString(x, y, text, type, size, false);
   }
   
   /**
    * Size 0 is the smallest text; each step up draws it larger, and a header is half again as large
    * as body text of the same size. Centred text is centred line by line on x.
    */
   public void drawString(float x, float y, String text, FontType type, int size, boolean centred) {
      // Scale grows by 1/8 per size step: size 0 gives 0.25, size 2 gives 0.5, and a size 2 header
      // gives 0.75.
      float scale = (size + 2) / 8f;
      if (type == FontType.HEADER) {
         scale *= 1.5f;
      }
      
      // Push and pop keep this translate and scale out of the caller's transform.
      GL11.glPushMatrix();
      GL11.glTranslatef(x, y, 0);
      GL11.glScalef(scale, scale, 1);
      
      // The colour is declared outside the line loop, so it carries over a "~"; a new line keeps
      // the last colour until its own code.
      Color color = Color.white;
      float lineY = 0;
      
      // A limit of -1 keeps empty strings, so "a~~b" still leaves a blank line between a and b.
      for (String line : text.split("~", -1)) {
         float lineX = 0;
         if (centred) {
            // The width is measured with the codes stripped and in unscaled font units, since the
            // matrix applies the scale.
            lineX = -font.getWidth(COLOR_CODE.matcher(line).replaceAll("")) / 2f;
         }
         
         Matcher code = COLOR_CODE.matcher(line);
         int start = 0;
         while (true) {
            boolean found = code.find();
            String part = line.substring(start, found ? code.start() : line.length());
            
            font.drawString(lineX, lineY, part, color);
            lineX += font.getWidth(part);
            
            if (!found) {
               break;
            }
            // Any shade digit other than 0 gives the full colour.
            color = getColor(code.group(1), code.group(2));
            start = code.end();
         }
         
         lineY += font.getLineHeight();
      }
      
      GL11.glPopMatrix();
   }
   
   /** Unknown colours are white; shade 0 is the dim form of the colour.*/
   private Color getColor(String name, String shade) {
      Color color = COLORS.getOrDefault(name, Color.white);
      if (shade.equals("0")) {
         return color.darker(0.35f);
      }
      return color;
   }
}
