/*
 * Reads numbered binary packs from the classpath and hands out their entries, and also offers
 * small string and random helpers. A pack "/N.bin" starts with a 2-byte little-endian entry count
 * and a table of 4-byte little-endian offsets, followed by the entry data. loadEntry calls
 * loadResource, which keeps the path, count and offsets in static fields that readEntry then uses.
 * loadEntry always passes false for caching, so readEntry reopens the resource and skips to the
 * entry on each call.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

public final class BinaryResources {

    private final static String[] baseExtensions = { "", "K", "M", "B" };

    private static Random random = new Random();

    private static String resourcePath;

    private static int entryCount;

    /**
     * Start of each entry within the data after the table; entry i spans offsets[i] up to
     * offsets[i + 1], so the last offset only marks an end.
     */
    private static int[] offsets;

    /**
     * Per-entry copies of the data when a pack is loaded with caching, otherwise null.
     */
    private static byte[][] entryCache;

    public static boolean loadEntry(int entryIndex, boolean cacheAll) {
        return loadResource("" + entryIndex, false);
    }

    private static boolean loadResource(String packName, boolean useCaching) {
        String name = "/" + packName + ".bin";
        int i;
        byte[] entry;
        // Drops the previous pack's table and cache before this one is read.
        unload();
        resourcePath = name;
        try {
            // read toc
            InputStream in = "".getClass().getResourceAsStream(name);
            System.gc();
            // Little-endian: bytes 0x05 then 0x01 give 5 + (1 << 8) = 261 entries.
            entryCount = in.read() & 0xFF;
            entryCount += (in.read() & 0xFF) << 8;

            offsets = new int[entryCount];
            for (i = 0; i < entryCount; i++) {
                offsets[i] = in.read() & 0xFF;
                offsets[i] += (in.read() & 0xFF) << 8;
                offsets[i] += (in.read() & 0xFF) << 16;
                offsets[i] += (in.read() & 0xFF) << 24;
            }

            // read entry data
            if (useCaching) {
                entryCache = new byte[entryCount][];
                // Stops one short of entryCount because the last offset has no following offset to
                // give a length; entries of length zero stay null.
                for (i = 0; i < entryCount - 1; i++) {
                    int dataLength = offsets[i + 1] - offsets[i];
                    if (dataLength > 0) {
                        entryCache[i] = new byte[dataLength];
                        entry = entryCache[i];

                        readFully(in, entry, 0, entry.length);
                    }
                }
            }
            in.close();
            System.gc();

            return true;
        } catch (Exception ex) {
            System.out.println(ex.toString());
            return false;
        }
    }

    /**
     * After this, readEntry returns null for every index because entryCount is 0.
     */
    public static void unload() {
        resourcePath = null;
        offsets = null;
        for (int i = 0; i < entryCount && entryCache != null; i++) {
            entryCache[i] = null;
        }
        entryCache = null;
        entryCount = 0;

        System.gc();
    }

    public static byte[] readEntry(int entryIndex, boolean unused) {
        // Valid indices run from 0 to entryCount - 2; with 10 offsets, entries 0 to 8 can be read.
        if ((entryIndex < 0) || (entryIndex >= (entryCount - 1))) {
            return null;
        }

        int dataLength = offsets[entryIndex + 1] - offsets[entryIndex];
        if (dataLength == 0) {
            return null;
        }

        // read entry data
        if (entryCache != null) {
            // Returns a copy so callers cannot change the cached bytes.
            byte[] buffer = new byte[dataLength];
            System.arraycopy(entryCache[entryIndex], 0, buffer, 0, dataLength);

            return buffer;
        }
        byte[] ret = null;
        try {
            InputStream fp = "".getClass().getResourceAsStream(resourcePath);
            // Skips the 2-byte count and the offset table to reach the entry. With 10 offsets and
            // offsets[i] = 100, this skips 2 + 40 + 100 = 142 bytes. Each call reopens the
            // resource. skip and read may do less than asked, so both go on until done, and an
            // early end of the resource gives null.
            long toSkip = 2 + 4 * entryCount + offsets[entryIndex];
            while (toSkip > 0) {
                long skipped = fp.skip(toSkip);
                if (skipped <= 0 && fp.read() < 0) {
                    throw new IOException("End of " + resourcePath);
                }
                toSkip -= skipped > 0 ? skipped : 1;
            }
            ret = new byte[dataLength];
            new java.io.DataInputStream(fp).readFully(ret, 0, dataLength);
            fp.close();
        } catch (Exception e) {
            ret = null;
        }

        System.gc();
        return ret;
    }

    /**
     * Reads one byte at a time until exactly len bytes are stored from off.
     */
    private static void readFully(InputStream in, byte[] b, int off, int len)
            throws IOException {
        for (int i = 0; i < len; i++) {
            int r = in.read() & 0xFF;
            b[off + i] = (byte) r;
        }
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static void log(String s) {

    }

    /**
     * Generate random integer in range
     * 
     * @param min
     * @param max
     * @return integer in range min-max
     */
    public static int randomInt(int min, int max) {
        // Both ends are included: min 3 and max 5 give nextInt(3) + 3, so 3, 4 or 5.
        if (min == max) {
            return min;
        }
        return random.nextInt(max - min + 1) + min;
    }

    /**
     * Splits the trimmed string at each occurrence of delimiter and keeps empty pieces: "a,,b"
     * with "," gives "a", "", "b". The remaining text is always added last, so the result has at
     * least one element. delimiter must not be empty, since indexOf would keep matching at 0.
     */
    public static String[] split(String sourceStr, String delimiter) {
        int pos;
        Vector list = new Vector();

        sourceStr = sourceStr.trim();
        pos = sourceStr.indexOf(delimiter);
        while (pos >= 0) {
            list.addElement(sourceStr.substring(0, pos));
            sourceStr = sourceStr.substring(pos + delimiter.length());
            pos = sourceStr.indexOf(delimiter);
        }
        list.addElement(sourceStr);
        String[] strArray = new String[list.size()];
        // Copy into an array of strings
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                strArray[i] = (String) list.elementAt(i);
            }
        }
        return strArray;
    }

    /**
     * Replace all occurrences of a string
     * 
     * @param source
     *            The string to modify
     * @param toReplace
     *            The pattern to replace
     * @param replacement
     *            The replacement.
     */
    public static String replaceAll(final String source,
            final String toReplace, final String replacement) {
        StringBuffer buffer = new StringBuffer();
        int matchPosition = source.indexOf(toReplace);
        int fromIndex = 0;
        int patternLength = toReplace.length();
        // Each match appends the text since the previous match and then the replacement. The
        // search resumes after the match in source, so replacement text is never rescanned.
        // toReplace must not be empty.
        while (matchPosition != -1) {
            buffer.append(source.substring(fromIndex, matchPosition));
            buffer.append(replacement);
            fromIndex = matchPosition + patternLength;
            matchPosition = source.indexOf(toReplace, fromIndex);
        }
        buffer.append(source.substring(fromIndex, source.length()));

        return buffer.toString();
    }

    public static String[] splitOnChar(String toSplit, char splitOn) {
        int count = 0;
        for (int i = 0; i < toSplit.length(); i++) {
            if (toSplit.charAt(i) == splitOn) {
                count++;
            }
        }
        // There is one more token than separators: "a:b:c" with ':' has two separators and three
        // tokens.
        String[] result = new String[count + 1];
        int tokIndex = 0;
        for (int i = 0; i < toSplit.length(); i++) {
            String token = "";
            while ((i < toSplit.length()) && (toSplit.charAt(i) != splitOn)) {
                token += toSplit.charAt(i++);
            }
            // The for loop's increment then steps over the separator that ended this token.
            result[tokIndex++] = token;
        }
        return result;
    }

}
