import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.microemu.device.DeviceFactory;

import static org.junit.Assert.assertTrue;

/**
 * Boots the MIDlet once in MicroEmulator's Headless, inside the test JVM, with an in-memory record
 * store; Image and RecordStore need it. Reads images' pixels.
 */
final class Emulator {

    private static boolean booted = false;

    /**
     * Returns once the canvas has loaded its font and painted, so no test loads a pack or a sprite
     * while the game does: the loop paints white glyphs on black, and a new display image is all
     * white.
     */
    static synchronized void boot() throws InterruptedException {
        if (!booted) {
            org.microemu.app.Headless.main(new String[] {
                    "--rms", "memory", "--appclassloader", "system", "WhoWantsToBeAMillionaire" });
            booted = true;
        }
        waitUntil(() -> {
            Image screen = DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
            return count(screen, 0xFFFFFF) > 0 && count(screen, 0) > 0;
        });
    }

    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    static int[] pixels(Image image) {
        int[] rgb = new int[image.getWidth() * image.getHeight()];
        image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return rgb;
    }

    /** How many pixels of the image have the colour rgb; none while there is no image. */
    static int count(Image image, int rgb) {
        int found = 0;
        for (int pixel : image == null ? new int[0] : pixels(image)) {
            found += (pixel & 0xFFFFFF) == rgb ? 1 : 0;
        }
        return found;
    }
}
