/**
 * A screen control drawn as a sprite, an image or a vertical strip of frames, with an optional
 * text label. The owner forwards pointer events and calls paint each frame. Pointer events are
 * tested against a bounds rectangle that is kept apart from the drawing position. A press followed
 * by a release inside the bounds sets clicked, which consumeClick reports once and clears; reset
 * clears both flags.
 */
final class Widget {

    private TextRenderer font = null;

    private int alignment = Painter.hCenterFlag;

    private ImageWrapper image = null;

    private ImageWrapper selectedImage = null;

    private ImageWrapper iconImage = null;

    private ImageWrapper backgroundImage = null;

    private int selectedIndex = -1;

    private boolean resizable = true;

    private ShuffleBag shuffleBag = null;

    public SpriteAnimation sprite = null;

    private int normalFrame = 0;

    private int pressedFrame = 0;

    /**
     * Frame of a sequence started by setPendingFrame, or -1 when none is playing.
     */
    private int pendingFrame = -1;

    private String text = "";

    private boolean focused = false;

    private boolean pressed = false;

    private boolean clicked = false;

    /**
     * Top-left drawing position; the hit area lives in the bounds fields.
     */
    private int posX, posY;

    public int width, height;

    public boolean visible = true;

    public boolean enabled = true;

    private boolean dragging = false;

    private int offset = 0;

    private float lastTouchX = -1;

    private float lastTouchY = -1;

    /**
     * Hit-test rectangle; it equals the drawn area unless expand has widened it.
     */
    private int boundsX, boundsY, boundsWidth, boundsHeight;

    /**
     * True when image is a vertical strip of equal frames: normal, pressed, then the one drawn
     * when not visible. height is then one frame.
     */
    private boolean usesFrames = false;

    private int spacing = 0;

    /**
     * Extra downward shift of the label below the widget's middle.
     */
    private int textGap = 8;

    public Widget() {

    }

    public Widget(int x, int y, int w, int h) {
        this.posX = x;
        this.posY = y;
        this.width = w;
        this.height = h;
        updateBounds();
    }

    public Widget(TextRenderer font, String text, int x, int y,
            boolean resizable) {
        this.font = font;
        this.text = text;
        this.posX = x;
        this.posY = y;
        // Adds 15 pixels of padding around the text.
        this.width = this.font.getTextWidth(text) + 15;
        this.height = this.font.getTextHeight(text) + 15;
        // A rect of the bounds that are used for coordinate tests
        setBounds(posX, posY, getWidth(), getHeight());

    }

    public Widget(ImageWrapper image, int x, int y, int count, boolean resizable) {
        try {
            // This widget represents a button which looks like an image with
            // text on it

            this.image = image;
            this.posX = x;
            this.posY = y;
            this.width = image.getWidth();
            // One frame's height: a 120-pixel image with count 3 gives 40. A count of 0 throws
            // inside the try and leaves the widget only partly set.
            this.height = image.getHeight() / count;
            setBounds(x, y, width, this.height);
            this.usesFrames = true;
        } catch (Exception e) {

        }

    }

    public Widget(SpriteAnimation sprite, int repeatCount, int backNum,
            int x, int y) {
        try {
            this.sprite = sprite;
            this.normalFrame = 0;
            // Sprite frame 0 is drawn at rest and frame 3 while pressed; the size comes from frame
            // 0.
            this.pressedFrame = 3;
            this.posX = x;
            this.posY = y;
            this.width = sprite.getWidth(0, 0);
            this.height = sprite.getHeight(0, 0);

            updateBounds();
        } catch (Exception e) {
        }
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final void markClicked(boolean clicked) {
        this.clicked = clicked;
    }

    public final void setPendingFrame(int pendingFrame) {
        this.sprite.reset();
        this.sprite.setFrame(pendingFrame);
        this.pendingFrame = pendingFrame;
    }

    public final void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    public final void setPosition(int newX, int newY) {
        // Bounds that match the position simply move with it; widened bounds shift by the same
        // delta, so the margin stays. With position (10, 10), bounds (5, 5) and setPosition(20,
        // 30), the bounds become (15, 25).
        if ((posX == boundsX) && (posY == boundsY)) {
            boundsX = newX;
            boundsY = newY;
        } else {
            boundsX += newX - posX;
            boundsY += newY - posY;
        }
        posX = newX;
        posY = newY;
    }

    public final void expand(int pixels) {
        // Grows the hit area by pixels on every side of the drawn area, so repeated calls do not
        // add up: a 40x20 widget at (10, 10) with expand(4) gets bounds (6, 6), 48x28.
        setBounds(posX - pixels, posY - pixels, getWidth() + (pixels << 1),
                getHeight() + (pixels << 1));
    }

    public final void setText(String newText) {
        this.text = newText;
    }

    public final void setTextStyle(TextRenderer font, int alignment) {
        this.font = font;
        this.alignment = alignment;
    }

    public final String getText() {
        return text;
    }

    public final void setImage(ImageWrapper image) {
        this.image = image;
    }

    private int getHeight() {
        // When an image is set, its size overrides width and height, except that a strip keeps
        // its one frame height.
        if (image == null || usesFrames) {
            return height;
        }

        return image.getHeight();
    }

    private int getWidth() {
        // An image's width always wins; strip frames share the full image width.
        if (image == null) {
            return width;
        }

        return image.getWidth();
    }

    private void updateBounds() {
        setBounds(posX, posY, getWidth(), getHeight());

    }

    private void setBounds(int boundsX, int boundsY, int boundsWidth,
            int boundsHeight) {
        this.boundsX = boundsX;
        this.boundsY = boundsY;
        this.boundsWidth = boundsWidth;
        this.boundsHeight = boundsHeight;
    }

    public final boolean consumeClick() {
        // invisible stuff can't be clicked
        if (!visible) {
            return false;
        }

        // Clicked is cleared here so each click is reported once.
        if (clicked) {
            clicked = false;
            if (!visible) {
                return false;
            }
            return true;
        }

        return false;
    }

    public final void paint(Painter painter) {
        // Invisible widgets still paint; only disabled ones are skipped.
        if (!enabled) {
            return;
        }

        // Image 'button pressed' or normal depending on the pressed state
        if (sprite != null) {
            // Pressed shows the pressed frame even while a sequence is pending.
            if (pressed) {
                sprite.drawFrame(painter, pressedFrame, posX, posY);

            } else {
                // The sequence steps on each paint until the sprite reports it finished, and
                // normal frames then resume.
                if (pendingFrame != -1) {
                    sprite.drawSequence(painter, posX, posY, 0);
                    sprite.advance(0);
                    if (sprite.isFinished()) {
                        pendingFrame = -1;
                    }

                } else {
                    sprite.drawFrame(painter, normalFrame, posX, posY);
                }

            }

        } else if (image != null) {
            if (usesFrames) {

                // this trick makes sure one can cut a part from the original
                // image
                int prevX = painter.getClipX();
                int prevY = painter.getClipY();
                int prevWidth = painter.getClipWidth();
                int prevHeight = painter.getClipHeight();
                // The clip shows one frame of the strip at the widget. Pressed draws the image
                // height pixels higher, and invisible draws it twice as high; with height 40 and
                // pressed, image rows 40 to 79 fall in the clip.
                painter.setClip(posX, posY, width, height);
                painter.drawImage(image, posX, this.visible ? (pressed ? posY
                        - height
                        : posY)
                        : posY - (height << 1), 0);
                // Restores the caller's clip so later drawing is not cut.
                painter.setClip(prevX, prevY, prevWidth, prevHeight);

            } else {
                painter.drawImage(image, posX, posY, 0);
            }

        }

        // If there is a label draw it
        if (text != "") {
            int textX = 0;
            // Centre alignment uses the middle as x; baselineFlag indents 15 pixels from the left
            // edge and rightFlag 15 pixels from the right edge.
            if (alignment == Painter.hCenterFlag) {
                textX = posX + (width >> 1);
            } else if (alignment == Painter.baselineFlag) {
                textX = posX + 15;
            } else if (alignment == Painter.rightFlag) {
                textX = posX + width - 15;
            }
            if (image == null) {
                // The label sits textGap below the middle and drops one more pixel while pressed.
                // The wrap width is the full width, or half of it plus 30 for baselineFlag: 200
                // gives 130.
                font.drawWrapped(
                        painter,
                        text,
                        textX,
                        posY
                                + (height >> 1)
                                + textGap
                                + ((pressed && visible) ? 1
                                        : 0),

                        alignment == Painter.baselineFlag ? ((width >> 1) + 30)
                                : width,
                        alignment | Painter.vCenterFlag);
            } else {
                font.drawWrapped(
                        painter,
                        text,
                        textX,
                        posY
                                + (height >> 1)
                                + textGap
                                + ((pressed && visible) ? 1
                                        : 0),

                        alignment == Painter.baselineFlag ? ((width >> 1) + 30)
                                : width,
                        alignment | Painter.vCenterFlag);
            }

        }
    }

    public final void pointerPressed(int ex, int ey) {

        if (!visible) {
            return;
        }
        if (!enabled) {
            return;
        }
        // Strict comparisons leave out edge pixels: bounds at x 10 with width 50 accept ex from 11
        // to 59.
        if ((ex > boundsX) && (ex < boundsX + boundsWidth)) {
            if ((ey > boundsY) && (ey < boundsY + boundsHeight)) {

                pressed = true;
            }
        }
    }

    public final void pointerReleased(int ex, int ey) {
        if (!visible) {
            return;
        }
        if (!enabled) {
            return;
        }
        if (ex > boundsX && ex < boundsX + boundsWidth) {
            // A click needs both the press and the release inside the bounds; pressed is cleared
            // in every case.
            if (ey > boundsY && ey < boundsY + boundsHeight && pressed) {
                pressed = false;
                clicked = true;
            }
        }
        pressed = false;
    }

    public final void pointerDragged(int ex, int ey) {

        if (!visible) {
            return;
        }

        // Dragging out of the bounds releases the press and dragging back in restores it, so a
        // release after returning still clicks.
        if ((ex > boundsX) && (ex < boundsX + boundsWidth)) {
            if ((ey > boundsY) && (ey < boundsY + boundsHeight)) {
                pressed = true;
                return;
            }
        }
        pressed = false;
    }

    public final void reset() {

        pressed = false;
        clicked = false;
    }
}
