/**
 * Decodes Base64 text to a UTF-8 string. decodeToUtf8String turns the input bytes into a string
 * and hands it to decodeBytes, which takes each character's 6-bit value from its index in alphabet
 * and packs every four values into three bytes.
 */
public final class Base64Decoder {

    private static byte[] encodeTable;

    private static String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    static {
        encodeTable = new byte[64];
        for (int i = 0; i < 64; i++) {
            byte b = (byte) alphabet.charAt(i);
            encodeTable[i] = b;
        }
    }

    private Base64Decoder() {
    }

    private static byte[] decodeBytes(String in) {
        int padding = 0;
        if (in.endsWith("=")) {
            padding++;
        }
        if (in.endsWith("==")) {
            padding++;
        }
        // Three bytes per four chars, less one for each trailing '='; for "TWE=" that is (7 / 4) *
        // 3 - 1 = 2 bytes.
        byte[] out = new byte[(((in.length() + 3) / 4) * 3) - padding];

        // With padding, the last char before '=' still starts a byte past the end of out; the
        // catch absorbs that write and keeps the bytes already decoded.
        try {
            int outpos = 0, b;
            // The loop stops at the first char outside alphabet, such as '='.
            for (int i = 0; (i < in.length()) && ((b = alphabet.indexOf(in.charAt(i))) != -1); i++) {
                switch (i % 4) {
                case 0:
                    out[outpos] = (byte) (b << 2);
                    break;
                case 1:
                    out[outpos++] |= ((b >> 4) & 0x3);
                    out[outpos] = (byte) ((b << 4) & 0xff);
                    break;
                case 2:
                    out[outpos++] |= ((b >> 2) & 0xf);
                    out[outpos] = (byte) ((b << 6) & 0xff);
                    break;
                case 3:
                    out[outpos++] |= (b & 0x3f);
                }
            }
        } catch (ArrayIndexOutOfBoundsException ae) {
        }
        return out;
    }

    public static String decodeToUtf8String(byte[] in) {
        try {
            String base64Encoded = new String(in);

            return new String(decodeBytes(base64Encoded), "UTF-8");
        } catch (Exception ex) {
            System.out.println(ex);
            return null;
        }
    }

}
