/**
 * Draws text with a bitmap font whose glyphs are SpriteAnimation frames, one frame per character
 * index after mapChar. getCharWidth and getCharHeight map a character and ask the font for its
 * glyph size, and every measuring and drawing method builds on them. drawText lays characters left
 * to right, drawAligned shifts the start point by the measured size, and drawWrapped inserts line
 * breaks to fit a width, then drawLines draws each line through drawAligned. charSpacing and
 * lineSpacing are read by both the measuring and the drawing code, so the setters change layout
 * and measurement together.
 */
public final class TextRenderer {
   /**
    * Extra pixels added after every character when drawing and when measuring; the constructor
    * starts it at the width of the space glyph.
    */
   private int charSpacing = 0;

   /**
    * Gap added after each line's 'H' height; the constructor starts it at the height of the space
    * glyph.
    */
   private int lineSpacing;
   private SpriteAnimation font = null;

   public TextRenderer(SpriteAnimation font) {
      this.font = font;
      // font is assigned first because both measurements read glyph sizes from it.
      this.charSpacing = this.getCharWidth(' ');
      this.lineSpacing = this.getCharHeight(' ');
   }

   /**
    * Splits on '\n' and passes each line to drawAligned with the same anchor. Each line is
    * therefore aligned on its own, and bottom or vCenter shifts each line by one line height, not
    * the whole block.
    */
   private void drawLines(Painter painter, String text, int x, int y, int anchor) {
      int start = 0;

      for(int end = 0; end != -1; start = end + 1) {
         String line;
         if((end = text.indexOf('\n', start)) != -1) {
            line = text.substring(start, end);
         } else {
            line = text.substring(start);
         }

         if(line.length() > 0) {
            this.drawAligned(painter, line, x, y, anchor);
         }

         // Empty lines are not drawn but still advance y. With an 'H' height of 8 and lineSpacing
         // 2, "a\n\nb" draws b at y+20.
         y += this.getCharHeight('H') + this.lineSpacing;
      }

   }

   public final void drawAligned(Painter painter, String text, int x, int y, int anchor) {
      // Measuring is skipped when none of these bits are set, because then x and y stay as given.
      if((anchor & (Painter.rightFlag | Painter.hCenterFlag | Painter.bottomFlag | Painter.vCenterFlag)) != 0) {
         int width = this.getTextWidth(text);
         int height = this.getTextHeight(text);
         if((anchor & Painter.rightFlag) != 0) {
            x -= width;
         } else if((anchor & Painter.hCenterFlag) != 0) {
            // Integer division: a width of 31 with hCenter gives x -= 15.
            x -= width / 2;
         }

         if((anchor & Painter.bottomFlag) != 0) {
            y -= height;
         } else if((anchor & Painter.vCenterFlag) != 0) {
            y -= height / 2;
         }
      }

      this.drawText(painter, text, x, y);
   }

   /**
    * Draws from the given top-left point with no anchoring. x advances by glyph width plus
    * charSpacing, so for "ab" with widths 4 and 5 and spacing 1, b is drawn at x+5.
    */
   public final void drawText(Painter painter, String text, int x, int y) {
      for(int index = 0; index < text.length(); ++index) {
         // Newlines are skipped here, so the characters of a multi-line string are drawn on one
         // row; drawLines does the line breaking.
         if(text.charAt(index) != 10) {
            char ch = text.charAt(index);
            int width = this.getCharWidth(ch);
            int frame = mapChar(ch);
            this.font.drawFrame(painter, frame, x, y);
            x = x + width + this.charSpacing;
         }
      }

   }

   /**
    * Rebuilds the text in buffer with a '\n' inserted at the last space before the line would
    * overflow, then hands the result to drawLines. lineWidth holds glyph widths plus charSpacing
    * counted from lineStart.
    */
   public final void drawWrapped(Painter painter, String text, int x, int y, int maxWidth, int anchor) {
      StringBuffer buffer = new StringBuffer();
      int lineStart = 0;
      int lineWidth = 0;
      int lastSpace = 0;

      int index;
      for(index = 0; index < text.length(); ++index) {
         if(text.charAt(index) != 10) {
            int charWidth = this.getCharWidth(text.charAt(index));
            // A space that overflows is not a break point. It is counted and recorded as
            // lastSpace, so the break happens at the next non-space character. A line with no
            // space after its start has nowhere to break, so its word runs past maxWidth.
            if(lineWidth + charWidth > maxWidth && text.charAt(index) != 32 && lastSpace > lineStart) {
               // Example: maxWidth 20, glyph widths 4, charSpacing 1, text "ab cd". After "ab "
               // lineWidth is 15 and lastSpace is 2, and c raises it to 20. d would reach 24, so
               // "ab" is emitted, lineStart becomes 3, and lineWidth becomes getTextWidth("cd"),
               // which is 10.
               buffer.append(text.substring(lineStart, lastSpace));
               buffer.append('\n');
               // The space at lastSpace goes on neither line.
               lineStart = lastSpace + 1;
               // Measured over the carried-over word up to and including the current character,
               // because this path skips the increment in the else branch.
               lineWidth = this.getTextWidth(text.substring(lineStart, index + 1));
            } else {
               lineWidth = lineWidth + charWidth + this.charSpacing;
            }

            if(text.charAt(index) == 32) {
               lastSpace = index;
            }
         } else {
            buffer.append(text.substring(lineStart, index));
            buffer.append('\n');
            lineWidth = 0;
            lineStart = index + 1;
            // With lastSpace at 0, the test lastSpace > lineStart fails until a space appears in
            // the new line, so no space from before the newline is used as a break point.
            lastSpace = 0;
         }
      }

      // Adds the last line, which has no newline after it.
      buffer.append(text.substring(lineStart, index));
      text = buffer.toString();
      this.drawLines(painter, text, x, y, anchor);
   }

   /**
    * A string without '\n' returns just the 'H' height. With n newlines it returns (n+1) times
    * ('H' height plus lineSpacing), spacing after the last line included, so "a\nb" with height 8
    * and spacing 2 gives 20.
    */
   public final int getTextHeight(String text) {
      int height = 0;
      int start = 0;

      for(int end = 0; end != -1; start = end + 1) {
         if((end = text.indexOf('\n', start)) == -1 && start == 0) {
            return this.getCharHeight('H');
         }

         height += this.getCharHeight('H') + this.lineSpacing;
      }

      return height;
   }

   /**
    * Adds one charSpacing per non-newline character, after the last one too. "ab" with widths 4
    * and 5 and spacing 1 gives 11.
    */
   public final int getTextWidth(String text) {
      if(text == null) {
         return 0;
      } else {
         int width = 0;

         for(int index = 0; index < text.length(); ++index) {
            if(text.charAt(index) != 10) {
               width += this.getCharWidth(text.charAt(index));
               width += this.charSpacing;
            }
         }

         return width;
      }
   }

   /**
    * Only the width is put in the returned FloatValue. Painter.drawWrappedText reads value as a
    * word's width when it decides whether the word fits on the line.
    */
   public final FloatValue measure(String text) {
      FloatValue size = new FloatValue();
      size.value = this.getTextWidth(text);
      this.getCharHeight(mapChar('A'));
      return size;
   }

   public final void setCharSpacing(int charSpacing) {
      this.charSpacing = charSpacing;
   }

   public final void setLineSpacing(int lineSpacing) {
      this.lineSpacing = lineSpacing;
   }

   public final int getLineSpacing() {
      return this.lineSpacing;
   }

   // Maps code points above 255 to font frame indices; unknown ones become '?'.
   private static int mapChar(int ch) {
      // Code points of 255 or less come back unchanged as frame indices. The range 7840 to 7929
      // maps in order onto 299 to 388, so 7840 becomes 299.
      if(ch > 255) {
         switch(ch) {
         case 225:
            ch = 272;
            break;
         case 258:
            ch = 289;
            break;
         case 259:
            ch = 290;
            break;
         case 272:
            ch = 291;
            break;
         case 273:
            ch = 292;
            break;
         case 296:
            ch = 293;
            break;
         case 297:
            ch = 294;
            break;
         case 360:
            ch = 295;
            break;
         case 361:
            ch = 296;
            break;
         case 416:
            ch = 287;
            break;
         case 417:
            ch = 288;
            break;
         case 431:
            ch = 297;
            break;
         case 432:
            ch = 298;
            break;
         case 7840:
            ch = 299;
            break;
         case 7841:
            ch = 300;
            break;
         case 7842:
            ch = 301;
            break;
         case 7843:
            ch = 302;
            break;
         case 7844:
            ch = 303;
            break;
         case 7845:
            ch = 304;
            break;
         case 7846:
            ch = 305;
            break;
         case 7847:
            ch = 306;
            break;
         case 7848:
            ch = 307;
            break;
         case 7849:
            ch = 308;
            break;
         case 7850:
            ch = 309;
            break;
         case 7851:
            ch = 310;
            break;
         case 7852:
            ch = 311;
            break;
         case 7853:
            ch = 312;
            break;
         case 7854:
            ch = 313;
            break;
         case 7855:
            ch = 314;
            break;
         case 7856:
            ch = 315;
            break;
         case 7857:
            ch = 316;
            break;
         case 7858:
            ch = 317;
            break;
         case 7859:
            ch = 318;
            break;
         case 7860:
            ch = 319;
            break;
         case 7861:
            ch = 320;
            break;
         case 7862:
            ch = 321;
            break;
         case 7863:
            ch = 322;
            break;
         case 7864:
            ch = 323;
            break;
         case 7865:
            ch = 324;
            break;
         case 7866:
            ch = 325;
            break;
         case 7867:
            ch = 326;
            break;
         case 7868:
            ch = 327;
            break;
         case 7869:
            ch = 328;
            break;
         case 7870:
            ch = 329;
            break;
         case 7871:
            ch = 330;
            break;
         case 7872:
            ch = 331;
            break;
         case 7873:
            ch = 332;
            break;
         case 7874:
            ch = 333;
            break;
         case 7875:
            ch = 334;
            break;
         case 7876:
            ch = 335;
            break;
         case 7877:
            ch = 336;
            break;
         case 7878:
            ch = 337;
            break;
         case 7879:
            ch = 338;
            break;
         case 7880:
            ch = 339;
            break;
         case 7881:
            ch = 340;
            break;
         case 7882:
            ch = 341;
            break;
         case 7883:
            ch = 342;
            break;
         case 7884:
            ch = 343;
            break;
         case 7885:
            ch = 344;
            break;
         case 7886:
            ch = 345;
            break;
         case 7887:
            ch = 346;
            break;
         case 7888:
            ch = 347;
            break;
         case 7889:
            ch = 348;
            break;
         case 7890:
            ch = 349;
            break;
         case 7891:
            ch = 350;
            break;
         case 7892:
            ch = 351;
            break;
         case 7893:
            ch = 352;
            break;
         case 7894:
            ch = 353;
            break;
         case 7895:
            ch = 354;
            break;
         case 7896:
            ch = 355;
            break;
         case 7897:
            ch = 356;
            break;
         case 7898:
            ch = 357;
            break;
         case 7899:
            ch = 358;
            break;
         case 7900:
            ch = 359;
            break;
         case 7901:
            ch = 360;
            break;
         case 7902:
            ch = 361;
            break;
         case 7903:
            ch = 362;
            break;
         case 7904:
            ch = 363;
            break;
         case 7905:
            ch = 364;
            break;
         case 7906:
            ch = 365;
            break;
         case 7907:
            ch = 366;
            break;
         case 7908:
            ch = 367;
            break;
         case 7909:
            ch = 368;
            break;
         case 7910:
            ch = 369;
            break;
         case 7911:
            ch = 370;
            break;
         case 7912:
            ch = 371;
            break;
         case 7913:
            ch = 372;
            break;
         case 7914:
            ch = 373;
            break;
         case 7915:
            ch = 374;
            break;
         case 7916:
            ch = 375;
            break;
         case 7917:
            ch = 376;
            break;
         case 7918:
            ch = 377;
            break;
         case 7919:
            ch = 378;
            break;
         case 7920:
            ch = 379;
            break;
         case 7921:
            ch = 380;
            break;
         case 7922:
            ch = 381;
            break;
         case 7923:
            ch = 382;
            break;
         case 7924:
            ch = 383;
            break;
         case 7925:
            ch = 384;
            break;
         case 7926:
            ch = 385;
            break;
         case 7927:
            ch = 386;
            break;
         case 7928:
            ch = 387;
            break;
         case 7929:
            ch = 388;
            break;
         default:
            ch = 63;
         }
      }

      return ch;
   }

   public final int getCharWidth(int ch) {
      // Carriage return and newline get zero width and are not looked up in the font.
      if(ch != 10 && ch != 13) {
         ch = mapChar(ch);
         // A width of -1 from the font means there is no glyph at this index. It is logged and
         // counted as zero width, so measuring and drawing carry on.
         if(this.font.getWidth(ch, 0) == -1) {
            BinaryResources.log("Can\'t find the character: " + ch);
            return 0;
         } else {
            return this.font.getWidth(ch, 0);
         }
      } else {
         return 0;
      }
   }

   public final int getCharHeight(int ch) {
      if(ch != 10 && ch != 13) {
         ch = mapChar(ch);
         // Uses the same missing-glyph rule as getCharWidth, applied to the height.
         if(this.font.getHeight(ch, 0) == -1) {
            BinaryResources.log("Can\'t find the character: " + (char)ch);
            return 0;
         } else {
            return this.font.getHeight(ch, 0);
         }
      } else {
         return 0;
      }
   }
}
