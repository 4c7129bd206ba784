/*
 * Hands out 0 to n - 1 in random order, with no repeats within a round. The constructor fills
 * values with the indices and shuffles them. next() returns them in turn and reshuffles when the
 * cursor wraps. toBytes and fromBytes save and restore the cursor and the order through
 * BinaryDataStore as shorts: cursor, length, then each value.
 */
import java.util.Random;

public class ShuffleBag {

    private short[] values = null;

    private short cursor = 0;

    ShuffleBag(int numElements) {
        values = new short[numElements];
        cursor = 0;
        for (short i = 0; i < numElements; i++) {
            values[i] = i;
        }
        shuffle();
    }

    private void shuffle() {
        int n = values.length;
        Random random = new Random();
        random.nextInt();
        for (short i = 0; i < n; i++) {
            // Fisher-Yates step: swaps i with a random slot from i to n - 1; for n = 4 and i = 1,
            // change is 1, 2 or 3.
            short change = (short) (i + random.nextInt(n - i));
            // swap(i, change)
            {
                short temp = values[i];
                values[i] = values[change];
                values[change] = temp;
            }
        }
    }

    public int next() {
        short result = values[cursor++];
        if (cursor >= values.length) {
            cursor = 0;
            shuffle();
        }
        return result;
    }

    public byte[] toBytes() {
        BinaryDataStore store = new BinaryDataStore();
        int entryCount = 0;

        store.putShort(entryCount++, cursor);

        store.putShort(entryCount++, values.length);
        for (int i = 0; i < values.length; i++) {
            store.putShort(entryCount++, values[i]);
        }
        return store.toBytes();
    }

    /**
     * Expects the layout written by toBytes.
     */
    public void fromBytes(byte[] data) {
        BinaryDataStore store = new BinaryDataStore(data);
        int entryCount = 0;

        cursor = store.getShort(entryCount++);

        short length = store.getShort(entryCount++);
        values = new short[length];
        for (int i = 0; i < length; i++) {
            values[i] = store.getShort(entryCount++);
        }
    }

    public int size() {
        return values.length;
    }

    public int getCursor() {
        return this.cursor;
    }

}
