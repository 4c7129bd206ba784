import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Thin wrapper over an lcdui Graphics. setGraphics must be called before any drawing call.
 */
public final class Painter {

   /**
    * Anchor bit flags, combined with |. They are read by TextRenderer and drawWrappedText. The
    * image calls pass them to Graphics, which gives hCenter, vCenter, right, top and bottom the
    * same values.
    */
   public static int hCenterFlag = 1;
   public static int vCenterFlag = 2;
   public static int baselineFlag = 4;
   public static int rightFlag = 8;
   public static int topFlag = 16;
   public static int bottomFlag = 32;
   private Graphics graphics = null;

   public Painter() {
   }

   public final void setClip(int x, int y, int width, int height) {
      this.graphics.setClip(x, y, width, height);
   }

   public final void setColor(int color) {
      this.graphics.setColor(color);
   }

   public final void fillRect(int x, int y, int width, int height) {
      this.graphics.fillRect(x, y, width, height);
   }

   public final void drawRect(int x, int y, int width, int height) {
      this.graphics.drawRect(x, y, width, height);
   }

   public final void drawText(TextRenderer font, String text, int x, int y, int anchor) {
      font.drawAligned(this, text, x, y, anchor);
   }

   /**
    * Splits the text on spaces and packs words while the running width stays below width. Each
    * word costs its measured width plus one space width.
    */
   public final void drawWrappedText(TextRenderer fontRenderer, String text, int x, int y, float width, int anchor) {
      if(text.length() == 0) {
         return;
      } else {
         String[] words = BinaryResources.splitOnChar(text, ' ');
         String currentLine = "";
         float lineWidth = 0.0F;
         float spaceWidth = fontRenderer.getCharWidth(32);
         float lineHeight = fontRenderer.getCharHeight(32);
         // Each space or newline ends at most one line, so this many lines always fit.
         int[] lineWidths = new int[text.length() + 2];
         int lineCounter = 0;
         Vector lineTokens = new Vector();

         // A trailing space leaves the last word null, and the words end there.
         for(int wordIndex = 0; wordIndex < words.length && words[wordIndex] != null; wordIndex++) {
            FloatValue wordSize = fontRenderer.measure(words[wordIndex]);
            String[] parts;
            // The comparison is strict, so a word that would exactly fill the width goes to the
            // next line.
            if(lineWidth + wordSize.value < width && words[wordIndex].indexOf(10) == -1) {
               currentLine = currentLine + words[wordIndex] + " ";
               lineWidth += wordSize.value + spaceWidth;
            } else if(words[wordIndex].indexOf(10) != -1) {
               // Each part before a newline ends a line. The last part starts the next line, and
               // after a trailing newline it is null and the next line starts empty.
               parts = BinaryResources.splitOnChar(words[wordIndex], '\n');
               for(int part = 0; part < parts.length - 1; ++part) {
                  String lineText = currentLine + parts[part] + " ";
                  lineWidth += fontRenderer.measure(parts[part]).value + spaceWidth;
                  lineWidths[lineCounter++] = (int)lineWidth;
                  lineTokens.addElement(lineText);
                  currentLine = "";
                  lineWidth = 0.0F;
               }
               if(parts[parts.length - 1] != null) {
                  currentLine = currentLine + parts[parts.length - 1] + " ";
                  lineWidth = fontRenderer.measure(parts[parts.length - 1]).value + spaceWidth;
               }
            } else {
               // The first word never flushes an empty line, even when it is too wide on its own.
               if(wordIndex > 0) {
                  lineWidths[lineCounter++] = (int)lineWidth;
                  lineTokens.addElement(currentLine);
               }

               currentLine = words[wordIndex] + " ";
               lineWidth = wordSize.value + spaceWidth;
            }
         }

         if(currentLine != "") {
            lineWidths[lineCounter++] = (int)lineWidth;
            lineTokens.addElement(currentLine);
         }

         // For example, 3 lines with a spacing of 2 and a space height of 10 give 36.
         int totalHeight = lineCounter * (fontRenderer.getLineSpacing() + (int)lineHeight);
         if((anchor & vCenterFlag) != 0) {
            y -= totalHeight / 2;
         }

         // If both vCenter and bottom are set, both shifts apply.
         if((anchor & bottomFlag) != 0) {
            y -= totalHeight;
         }

         for(int line = 0; line < lineCounter; ++line) {
            float offset = 0.0F;
            if((anchor & rightFlag) != 0) {
               offset = -lineWidths[line];
            } else if((anchor & hCenterFlag) != 0) {
               // Integer division happens before the float conversion. A line width of 15 gives an
               // offset of -7.
               offset = -lineWidths[line] / 2;
            }

            fontRenderer.drawText(this, (String)lineTokens.elementAt(line), x + (int)offset, y + line * (fontRenderer.getLineSpacing() + (int)lineHeight));
         }

      }
   }

   public final void setGraphics(Graphics graphics) {
      this.graphics = graphics;
   }

   public final void drawImage(ImageWrapper image, int x, int y, int anchor) {
      this.graphics.drawImage(image.getImage(), x, y, anchor);
   }

   public final void drawImageRegion(ImageWrapper image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor) {
      this.graphics.drawRegion(image.getImage(), srcX, srcY, width, height, transform, x, y, anchor);
   }

   public final int getClipX() {
      return this.graphics.getClipX();
   }

   public final int getClipY() {
      return this.graphics.getClipY();
   }

   public final int getClipWidth() {
      return this.graphics.getClipWidth();
   }

   public final int getClipHeight() {
      return this.graphics.getClipHeight();
   }

}
