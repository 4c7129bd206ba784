/*
 * Checks drawing pixel by pixel: each test paints onto a fresh black image and asserts which
 * points turned white, because the font and the test pictures draw only in white. The font is
 * built once, from pack entries 0 and 1, after the emulator boot that Image needs; that boot also
 * waits until the game's own loop has loaded the same pack. The widget test needs no image and
 * only drives the pointer handlers and consumeClick.
 */
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * SpriteAnimation, TextRenderer, Painter and Widget, drawn on black images. The shipped font draws
 * every glyph as a white 5x7 box, and the space width 5 is also the gap after each glyph.
 */
public class DrawingTest {

    private static TextRenderer font;

    private final Painter painter = new Painter();

    private Image image;

    @BeforeClass
    public static void loadFont() throws InterruptedException {
        Emulator.boot();
        // Entry 0 must be loaded before readEntry returns its parts: part 0 is the font text and
        // part 1 its PNG.
        BinaryResources.loadEntry(0, false);
        font = new TextRenderer(SpriteAnimation.load(BinaryResources.readEntry(0, false),
                BinaryResources.readEntry(1, false)));
    }

    private void blank(int width, int height) {
        image = Image.createImage(width, height);
        Graphics graphics = image.getGraphics();
        // A mutable image starts white, so it is painted black first; otherwise lit would find
        // every pixel white.
        graphics.setColor(0);
        graphics.fillRect(0, 0, width, height);
        painter.setGraphics(graphics);
    }

    /** A black PNG with a white top-left pixel. */
    private static ImageWrapper picture(int width, int height) throws IOException {
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // The single white pixel marks the region's top-left corner, so where it lands shows where
        // the region was placed.
        picture.setRGB(0, 0, 0xFFFFFF);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        return new ImageWrapper(png.toByteArray());
    }

    private boolean lit(int x, int y) {
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, x, y, 1, 1);
        // Alpha is masked off so only the colour decides, and nothing but pure white counts.
        return (pixel[0] & 0xFFFFFF) == 0xFFFFFF;
    }

    private int firstLitX() {
        // Columns form the outer loop, so the result is the leftmost column with any white pixel,
        // or -1 when none has one.
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                if (lit(x, y)) {
                    return x;
                }
            }
        }
        return -1;
    }

    @Test
    public void textIsMeasuredAndWrappedAtASpace() {
        // Each glyph takes its 5-pixel box plus the 5-pixel gap, so "ab" is 2 × 10 = 20 and "abc"
        // is 30.
        assertEquals(20, font.getTextWidth("ab"));
        assertEquals(30, (int) font.measure("abc").value);
        assertEquals(7, font.getTextHeight("a"));
        assertEquals(28, font.getTextHeight("a\nb"));

        blank(200, 40);
        // At width 60, "aaa" covers x 0 to 24, and the 120-wide next word cannot follow it, so
        // that word starts a second line at y 14; row 7 lies in the gap under the 7-high glyphs.
        font.drawWrapped(painter, "aaa bbbbbbbbbbbb", 0, 0, 60, 0);
        assertTrue(lit(20, 0));
        assertFalse(lit(40, 0));
        assertFalse(lit(0, 7));
        assertTrue(lit(0, 14));
        // The twelfth b sits at 11 × 10 = 110: a word wider than the limit is kept whole and runs
        // past it.
        assertTrue(lit(110, 14));
    }

    @Test
    public void painterPlacesTextLinesAndImageRegions() throws IOException {
        blank(320, 40);
        painter.drawWrappedText(font, "ab cd", 20, 0, 300f, 0);
        // Flag 0 anchors at the left, so the first glyph starts exactly at x 20.
        assertEquals(20, firstLitX());

        // Each line is "xy " (25 wide), right-aligned at 100, one line every 14 pixels.
        blank(320, 60);
        painter.drawWrappedText(font, "ab\ncd\nef\n gh ", 100, 0, 300f, Painter.rightFlag);
        assertTrue(lit(75, 0));
        assertTrue(lit(75, 28));
        assertTrue(lit(75, 42));
        // Row 42 holds the fourth line, " gh "; white at 75 but not at 70 means its g starts in
        // the same column as the other lines.
        assertFalse(lit(70, 42));

        blank(20, 20);
        painter.drawImageRegion(picture(3, 1), 0, 0, 3, 1, Sprite.TRANS_NONE, 11, 10,
                Painter.hCenterFlag | Painter.topFlag);
        // Centring 3 pixels on x 11 gives a left edge of 11 - 3 / 2 = 10 in integer division, and
        // the top anchor keeps it at y 10.
        assertTrue(lit(10, 10));

        blank(320, 40);
        painter.drawText(font, "ab", 100, 10, Painter.hCenterFlag);
        // "ab" is 20 wide, so centring it on 100 starts it at 90.
        assertEquals(90, firstLitX());
    }

    @Test
    public void spriteStepsLastTheirTicksAndLoopsEnd() {
        // Two frames of one 2x2 part, the second 3 pixels right; one sequence of both, 2 ticks each.
        // A third frame has no parts.
        String text = "1\npart\n1\n0,0,0,0,2,2\n3\n1\n0,0,0,0,0,0,0,0,0\n1\n0,3,0,0,0,0,0,0,0\n0\n"
                + "1\n2\n0,2,0,0,0,0,0,0,0,0\n1,2,0,0,0,0,0,0,0,0\n";
        SpriteAnimation sprite = SpriteAnimation.load(text.getBytes(), BinaryResources.readEntry(1, false));
        // The only part of frame 0 is 2 high; frame 2 has no parts and reports -1.
        assertEquals(2, sprite.getHeight(0, 0));
        assertEquals(-1, sprite.getHeight(2, 0));
        blank(20, 20);
        sprite.drawFrame(painter, 1, 10, 10);
        assertTrue(lit(13, 10));
        // Frame 1 drawn at 10,10 puts its part at x 13 and nothing at the anchor.
        assertFalse(lit(10, 10));

        // Copied before any advance, so it starts from the first step while the original is
        // stepped.
        SpriteAnimation looping = sprite.copy();
        sprite.advance(0);
        sprite.advance(0);
        blank(20, 20);
        // After two advances the first step still shows frame 0.
        sprite.drawSequence(painter, 0, 0, 0);
        assertTrue(lit(0, 0));
        // The third advance switches to frame 1, whose part sits 3 pixels right.
        sprite.advance(0);
        blank(20, 20);
        sprite.drawSequence(painter, 0, 0, 0);
        assertFalse(lit(0, 0));
        assertTrue(lit(3, 0));
        sprite.advance(0);
        assertFalse(sprite.isFinished());
        sprite.advance(0);
        // With argument 0 the sequence finishes on the fifth advance, not the fourth.
        assertTrue(sprite.isFinished());

        for (int i = 0; i < 8; i++) {
            looping.advance(1);
        }
        // With argument 1 it runs longer: still unfinished after eight advances, finished after
        // the ninth.
        assertFalse(looping.isFinished());
        looping.advance(1);
        assertTrue(looping.isFinished());
    }

    @Test
    public void widgetClicksOnlyOnAReleaseInside() throws IOException {
        Widget widget = new Widget(0, 0, 40, 20);
        widget.pointerPressed(10, 10);
        widget.pointerReleased(10, 10);
        assertTrue(widget.consumeClick());
        // A click is reported once, because consumeClick clears it.
        assertFalse(widget.consumeClick());

        widget.pointerPressed(10, 10);
        widget.pointerReleased(50, 10);
        // Releasing outside the bounds cancels the press.
        assertFalse(widget.consumeClick());

        widget.pointerPressed(10, 10);
        // Leaving and re-entering during a drag does not cancel the press; the release inside
        // still counts.
        widget.pointerDragged(50, 10);
        widget.pointerDragged(12, 10);
        widget.pointerReleased(12, 10);
        assertTrue(widget.consumeClick());

        widget.setVisible(false);
        widget.pointerPressed(10, 10);
        widget.pointerReleased(10, 10);
        widget.setVisible(true);
        // A hidden widget ignores the press and the release, and showing it again brings back no
        // click.
        assertFalse(widget.consumeClick());

        // A strip of three 10x10 frames, grown by 2: the touch area is y -2 to 12.
        Widget strip = new Widget(picture(10, 30), 0, 0, 3, false);
        // Three frames in a 30-high picture make each frame 10 high, so y 20 lies outside even the
        // grown area and y 11 inside.
        strip.expand(2);
        strip.pointerPressed(5, 20);
        strip.pointerReleased(5, 20);
        assertFalse(strip.consumeClick());
        strip.pointerPressed(5, 11);
        strip.pointerReleased(5, 11);
        assertTrue(strip.consumeClick());
    }
}
