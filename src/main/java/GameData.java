/**
 * Game state that SettingsStore saves: title, score and sound in record 1, the 15-entry key table
 * in record 2.
 */
public final class GameData {
    public static String title = "";
    public static int score = 0;
    public static boolean soundOn = true;
    public static ShortValue[] keys = new ShortValue[15];

    static {
        for (int i = 0; i < keys.length; i++) {
            keys[i] = new ShortValue();
        }
    }
}
