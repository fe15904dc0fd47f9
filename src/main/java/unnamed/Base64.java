package unnamed;

/**
 * Base64 groups for Base64InputStream and Base64OutputStream: three bytes to four symbols of the
 * standard alphabet and back. In the decodabet -5 marks white space, -1 the padding sign '=' and
 * -9 any other byte.
 */
public class Base64 {

    private static final byte[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();
    private static final byte[] DECODABET = new byte[128];

    static {
        java.util.Arrays.fill(DECODABET, (byte) -9);
        DECODABET[' '] = DECODABET['\t'] = DECODABET['\n'] = DECODABET['\r'] = -5;
        DECODABET['='] = -1;
        for (int i = 0; i < ALPHABET.length; i++) {
            DECODABET[ALPHABET[i]] = (byte) i;
        }
    }

    public static byte[] getAlphabet(int options) {
        return ALPHABET;
    }

    public static byte[] getDecodabet(int options) {
        return DECODABET;
    }

    public static byte[] encode3to4(byte[] b4, byte[] threeBytes, int numSigBytes, int options) {
        encode3to4(threeBytes, 0, numSigBytes, b4, 0, options);
        return b4;
    }

    public static byte[] encode3to4(byte[] source, int srcOffset, int numSigBytes, byte[] destination,
                                    int destOffset, int options) {
        int bits = 0;
        for (int i = 0; i < 3; i++) {
            bits = (bits << 8) | (i < numSigBytes ? source[srcOffset + i] & 0xff : 0);
        }
        for (int i = 0; i < 4; i++) {
            destination[destOffset + i] = i <= numSigBytes ? ALPHABET[(bits >>> (18 - 6 * i)) & 0x3f] : (byte) '=';
        }
        return destination;
    }

    /** Returns how many bytes the group gives: 1 or 2 for a padded group, else 3. */
    public static int decode4to3(byte[] source, int srcOffset, byte[] destination, int destOffset, int options) {
        int bits = 0;
        int symbols = 0;
        for (int i = 0; i < 4; i++) {
            byte value = DECODABET[source[srcOffset + i] & 0x7f];
            if (value < 0) {
                break;
            }
            bits |= value << (18 - 6 * i);
            symbols++;
        }
        int length = Math.max(symbols - 1, 0);
        for (int i = 0; i < length; i++) {
            destination[destOffset + i] = (byte) (bits >>> (16 - 8 * i));
        }
        return length;
    }
}
