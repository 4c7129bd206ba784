import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game screen and its loop. run() loads the settings, the key table and the font pack once,
 * then turns clicks on the sound and exit buttons into actions and repaints.
 */
public final class MillionaireCanvas extends Canvas implements Runnable {

    public static WhoWantsToBeAMillionaire midlet;

    private static MillionaireCanvas instance = null;

    private final Painter painter = new Painter();

    private TextRenderer font = null;

    private Widget soundButton = null;

    // Written last by run(), so paint and the pointer handlers see a finished screen once it is set.
    private volatile Widget exitButton = null;

    private boolean started = false;

    public static synchronized MillionaireCanvas getInstance() {
        if (instance == null) {
            instance = new MillionaireCanvas();
        }
        return instance;
    }

    public void run() {
        // startMainApp runs again on each resume: only the first run loads and loops.
        synchronized (this) {
            if (started) {
                return;
            }
            started = true;
        }
        SettingsStore settings = new SettingsStore();
        settings.loadSettings();
        settings.loadTable();
        BinaryResources.loadEntry(0, false);
        font = new TextRenderer(SpriteAnimation.load(BinaryResources.readEntry(0, false),
                BinaryResources.readEntry(1, false)));
        soundButton = new Widget(font, "SOUND", 40, 60, false);
        exitButton = new Widget(font, "EXIT", 40, 110, false);

        while (true) {
            if (soundButton.consumeClick()) {
                GameData.soundOn = !GameData.soundOn;
                SettingsStore.saveSettings();
            }
            if (exitButton.consumeClick()) {
                midlet.destroyApp(true);
                midlet.notifyDestroyed();
                return;
            }
            repaint();
            try {
                Thread.sleep(50);
            } catch (InterruptedException ignored) {
            }
        }
    }

    protected void paint(Graphics g) {
        painter.setGraphics(g);
        painter.setClip(0, 0, getWidth(), getHeight());
        painter.setColor(0x000000);
        painter.fillRect(0, 0, getWidth(), getHeight());
        if (exitButton == null) {
            return;
        }
        painter.drawText(font, GameData.soundOn ? "SOUND ON" : "SOUND OFF", 40, 20, 0);
        soundButton.paint(painter);
        exitButton.paint(painter);
    }

    protected void pointerPressed(int x, int y) {
        if (exitButton != null) {
            soundButton.pointerPressed(x, y);
            exitButton.pointerPressed(x, y);
        }
    }

    protected void pointerReleased(int x, int y) {
        if (exitButton != null) {
            soundButton.pointerReleased(x, y);
            exitButton.pointerReleased(x, y);
        }
    }

    protected void pointerDragged(int x, int y) {
        if (exitButton != null) {
            soundButton.pointerDragged(x, y);
            exitButton.pointerDragged(x, y);
        }
    }
}
