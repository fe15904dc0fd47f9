package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A {@link Base64InputStream} will read data from another <tt>java.io.InputStream</tt>, given in the constructor,
 * and encode/decode to/from Base64 notation on the fly.
 *
 * @see Base64
 */
public class Base64InputStream extends FilterInputStream {

    private boolean encode; // Encoding or decoding
    private int position; // Current position in the buffer
    private byte[] buffer; // Small buffer holding converted data
    private int bufferSize; // Length of buffer (3 or 4)
    private int numSigBytes; // Number of meaningful bytes in the buffer
    private int lineLength;
    private boolean breakLines; // Break lines at 76 characters
    private int options; // Record options used to create the stream.
    private byte[] alphabet; // Lookup table for the given options

    /**
     * Constructs a {@link Base64InputStream} in DECODE mode.
     *
     * @param in the <tt>java.io.InputStream</tt> from which to read data.
     */
    public Base64InputStream(InputStream in) {
        this(in, 0);
    }

    /**
     * Constructs a {@link Base64InputStream} in either encode or decode mode.
     * <p>
     * Option bits:
     *
     * <pre>
     *   1: Encode as data is read; otherwise decode.
     *   8: Break lines at 76 characters (only meaningful if encoding)
     * </pre>
     *
     * @param in      the <tt>java.io.InputStream</tt> from which to read data.
     * @param options Specified options
     */
    public Base64InputStream(InputStream in, int options) {

        super(in);
        this.options = options;
        this.breakLines = (options & 8) > 0;
        this.encode = (options & 1) > 0;
        // An encoder reads 3 input bytes and emits 4, and a decoder collects 4 symbols and emits
        // up to 3. The buffer holds the output side.
        this.bufferSize = encode ? 4 : 3;
        this.buffer = new byte[bufferSize];
        // -1 marks the buffer as empty, so the next read refills it.
        this.position = -1;
        this.lineLength = 0;
        this.alphabet = Base64.getAlphabet(options);
    } // end constructor

    /**
     * Reads enough of the input stream to convert to/from Base64 and returns the next byte.
     *
     * @return next byte
     */
    @Override
    public int read() throws IOException {

        // Do we need to get data?
        if (position < 0) {

            if (encode) {

                byte[] b3 = new byte[3];
                int numBinaryBytes = 0;

                for (int i = 0; i < 3; i++) {

                    int b = in.read();

                    // If end of stream, b is -1.
                    if (b >= 0) {
                        b3[i] = (byte) b;
                        numBinaryBytes++;
                    } else {
                        break; // out of for loop
                    }
                }

                if (numBinaryBytes > 0) {

                    Base64.encode3to4(b3, 0, numBinaryBytes, buffer, 0, options);
                    position = 0;
                    // Encoding always emits 4 symbols, padding short groups, so a final group of 1
                    // byte still gives 4 output bytes.
                    numSigBytes = 4;

                }

                else {
                    return -1; // Must be end of stream
                }

            } // end if: encode

            else {

                byte[] b4 = new byte[4];
                int i = 0;
                for (i = 0; i < 4; i++) {

                    // Read four "meaningful" Base64 bytes, ignoring padding, etc.
                    int b = 0;

                    do {
                        b = in.read();
                    } while (b >= 0 && Base64.getDecodabet(options)[b & 0x7f] <= -5);

                    if (b < 0) {
                        break; // Reads a -1 if end of stream
                    }

                    b4[i] = (byte) b;
                }

                if (i == 4) {

                    // decode4to3 returns how many bytes are real: 1 or 2 for a padded final group,
                    // otherwise 3.
                    numSigBytes = Base64.decode4to3(b4, 0, buffer, 0, options);
                    position = 0;

                } else if (i == 0) {
                    return -1;
                } else {
                    // Must have broken out from above.
                    throw new IOException("Improperly padded Base64 input.");
                }

            } // end else: decode

        } // end else: get data

        // Got data?
        if (position >= 0) {
            // End of relevant data?
            if (position >= numSigBytes) {
                return -1;
            }

            // A newline is inserted after every 76 output characters without using a buffered
            // byte, so position stays unchanged.
            if (encode && breakLines && lineLength >= 76) {
                lineLength = 0;
                return '\n';
            } else {
                lineLength++;

                int b = buffer[position++];

                if (position >= bufferSize) {
                    position = -1;
                }

                return b & 0xFF; // This is how you "cast" a byte that's intended to be unsigned.
            }
        }

        // Else error
        else {
            throw new IOException("Error in Base64 code reading stream.");
        }

    } // end read

    /**
     * Calls {@link #read()} repeatedly until the end of stream is reached or <var>len</var> bytes are read. Returns
     * number of bytes read into array or -1 if end of stream is encountered.
     *
     * @param dest array to hold values
     * @param off  offset for array
     * @param len  max number of bytes to read into array
     * @return bytes read into array or -1 if end of stream is encountered.
     */
    @Override
    public int read(byte[] dest, int off, int len) throws IOException {

        int i;
        int b;

        for (i = 0; i < len; i++) {

            b = read();

            if (b >= 0) {
                dest[off + i] = (byte) b;
            } else if (i == 0) {
                return -1;
            } else {
                // A short read returns the bytes read so far. The next call returns -1 once
                // nothing is left.
                break; // Out of 'for' loop
            }
        } // end for: each byte read

        return i;

    } // end read
}
