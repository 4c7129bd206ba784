/*
 * Drives the running MIDlet in the emulator and checks the canvas on display, that it survives a
 * pause and restart, and that sound and key-table changes reach the record store and load back.
 */
import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The MIDlet as MicroEmulator starts it: the hand-over, the canvas, its settings and key table. */
public class GameTest {

    @BeforeClass
    public static void start() throws InterruptedException {
        Emulator.boot();
    }

    @Test
    public void startHandsOverAndShowsTheCanvas() {
        // Emulator.boot() has already seen the canvas's loop paint the font.
        assertTrue(VservManager.startMainApp);
        Display display = Display.getDisplay(WhoWantsToBeAMillionaire.instance);
        assertSame(MillionaireCanvas.getInstance(), display.getCurrent());
    }

    @Test
    public void pauseDestroyAndResumeKeepTheCanvas() throws InterruptedException {
        WhoWantsToBeAMillionaire midlet = WhoWantsToBeAMillionaire.instance;
        midlet.pauseApp();
        midlet.destroyApp(true);
        midlet.startApp();
        // Gives the restart time to act before the display is checked.
        Thread.sleep(200);
        assertSame(MillionaireCanvas.getInstance(), Display.getDisplay(midlet).getCurrent());
    }

    @Test
    public void tapOnSoundFlipsAndSavesIt() throws InterruptedException {
        boolean before = GameData.soundOn;
        MillionaireCanvas canvas = MillionaireCanvas.getInstance();
        // The point lies inside the sound button placed at 40,60; the game loop then flips the
        // setting and saves it.
        canvas.pointerPressed(60, 70);
        canvas.pointerReleased(60, 70);
        Emulator.waitUntil(() -> GameData.soundOn != before);
        Thread.sleep(300);
        // The extra wait lets saveSettings finish, and restoring the old value before loading
        // proves the flipped value came from the store.
        GameData.soundOn = before;
        new SettingsStore().loadSettings();
        assertEquals(!before, GameData.soundOn);
    }

    @Test
    public void keyTableIsSavedAndLoaded() {
        for (int i = 0; i < 15; i++) {
            // Values 1 to 43 differ from the zeros written next, so a load that did nothing would
            // fail.
            GameData.keys[i].setValue((short) (i * 3 + 1));
        }
        SettingsStore.saveTable();
        for (int i = 0; i < 15; i++) {
            GameData.keys[i].setValue((short) 0);
        }
        new SettingsStore().loadTable();
        for (int i = 0; i < 15; i++) {
            assertEquals(i * 3 + 1, GameData.keys[i].getValue());
        }
    }
}
