import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Base64Decoder, ShuffleBag, BinaryDataStore and the BinaryResources helpers and pack. */
public class DataTest {

    private static String decode(String base64) {
        return Base64Decoder.decodeToUtf8String(base64.getBytes());
    }

    @Test
    public void base64DecodesEachPaddingAndUtf8() {
        assertEquals("Man", decode("TWFu"));
        assertEquals("Ma", decode("TWE="));
        assertEquals("M", decode("TQ=="));
        assertEquals("x\u00e9\u1ea1", decode("eMOp4bqh"));
    }

    @Test
    public void shuffleBagGivesEachIndexOnceARoundAndResumesFromItsBytes() {
        ShuffleBag bag = new ShuffleBag(6);
        boolean[] seen = new boolean[6];
        for (int i = 0; i < 6; i++) {
            int index = bag.next();
            assertFalse(seen[index]);
            seen[index] = true;
        }
        bag.next();
        bag.next();
        ShuffleBag copy = new ShuffleBag(3);
        copy.fromBytes(bag.toBytes());
        assertEquals(2, copy.getCursor());
        for (int i = 0; i < 4; i++) {
            assertEquals(bag.next(), copy.next());
        }
    }

    @Test
    public void dataStoreReadsBackEachTypeAndMissingKeys() {
        BinaryDataStore out = new BinaryDataStore();
        out.putString(1, "t\u00eate\u0000\ud83d\ude00");
        out.putString(7, null);
        out.putBytes(8, null);
        out.putBytes(2, new byte[] { 7, 8 });
        out.putBoolean(3, true);
        out.putShort(4, -2);
        out.putInt(5, 123456);
        out.putString(6, "");
        BinaryDataStore in = new BinaryDataStore(out.toBytes());
        assertEquals("t\u00eate\u0000\ud83d\ude00", in.getString(1));
        assertNull(in.getBytes(8));
        assertArrayEquals(new byte[] { 7, 8 }, in.getBytes(2));
        assertTrue(in.getBoolean(3));
        assertEquals(-2, in.getShort(4));
        assertEquals(123456, in.getInt(5));
        assertEquals("", in.getString(6));
        assertEquals("", in.getString(9));
        assertNull(in.getBytes(9));
        assertFalse(in.getBoolean(9));
        assertEquals(-1, in.getShort(9));
        assertEquals(-1, in.getInt(1));
    }

    @Test
    public void dataStoreDecodeStopsAtCutInputAndUnknownTags() {
        BinaryDataStore out = new BinaryDataStore();
        out.putInt(1, 10);
        out.putInt(2, 20);
        byte[] bytes = out.toBytes();
        BinaryDataStore cut = new BinaryDataStore(Arrays.copyOf(bytes, bytes.length - 1));
        assertEquals(10, cut.getInt(1));
        assertEquals(-1, cut.getInt(2));

        bytes[4] = 99;
        BinaryDataStore unknown = new BinaryDataStore(bytes);
        assertEquals(-1, unknown.getInt(1));
        assertEquals(-1, unknown.getInt(2));
    }

    @Test
    public void packZeroHoldsTheFontAndItsImage() {
        assertTrue(BinaryResources.loadEntry(0, false));
        assertEquals("1\n", new String(BinaryResources.readEntry(0, false), 0, 2));
        byte[] png = BinaryResources.readEntry(1, false);
        assertEquals("PNG", new String(png, 1, 3));
        assertNull(BinaryResources.readEntry(2, false));
        assertNull(BinaryResources.readEntry(-1, false));
        assertFalse(BinaryResources.loadEntry(7, false));
        assertNull(BinaryResources.readEntry(0, false));
    }

    @Test
    public void stringHelpersOnTheirEdges() {
        assertArrayEquals(new String[] { "a", "", "b" }, BinaryResources.split(" a,,b ", ","));
        assertArrayEquals(new String[] { "ab" }, BinaryResources.split("ab", "::"));
        assertEquals("ba", BinaryResources.replaceAll("aaa", "aa", "b"));
        assertArrayEquals(new String[] { "", "a", null }, BinaryResources.splitOnChar(",a,", ','));
        for (int i = 0; i < 50; i++) {
            int value = BinaryResources.randomInt(2, 4);
            assertTrue(value >= 2 && value <= 4);
        }
        assertEquals(3, BinaryResources.randomInt(3, 3));
    }
}
