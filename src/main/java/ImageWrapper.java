/*
 * Wraps a MIDP Image decoded from encoded image bytes and reports its size. The public no-argument
 * constructor only counts instances and leaves the image null.
 */
import javax.microedition.lcdui.Image;

public final class ImageWrapper {

    private Image image = null;

    private static int instanceCount = 0;

    public ImageWrapper() {
        instanceCount++;
    }

    ImageWrapper(byte[] data) {
        image = Image.createImage(data, 0, data.length);
    }

    public final int getWidth() {
        return image.getWidth();
    }

    public final int getHeight() {
        return image.getHeight();
    }

    public final Image getImage() {
        return image;
    }
}
