package unnamed;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A {@link Base64OutputStream} will write data to another
 * {@link java.io.OutputStream}, given in the constructor, and
 * encode/decode to/from Base64 notation on the fly.
 */
public class Base64OutputStream extends FilterOutputStream {

    private boolean breakLines; // Break lines at less than 80 characters
    private boolean urlSafe; // Set when encoding, cleared when decoding
    private int chunkLength; // Buffer capacity (3 or 4)
    private byte[] buffer; // Encoding/decoding buffer
    private int bufferLength; // Bytes currently buffered
    private int lineLength;
    private boolean suspended; // Pass-through switch
    private byte[] encodeBuffer; // Output buffer
    private int options;
    private byte[] decodabet;

    /**
     * Constructs a {@link Base64OutputStream} in ENCODE mode.
     *
     * @param out the <tt>java.io.OutputStream</tt> to which data will be written.
     */
    public Base64OutputStream(OutputStream out) {
        this(out, 1);
    }

    /**
     * Constructs a {@link Base64OutputStream} in
     * either ENCODE or DECODE mode.
     *
     * @param out     the <tt>java.io.OutputStream</tt> to which data will be written.
     * @param options option bits: 1 selects encoding, 8 breaks lines
     */
    public Base64OutputStream(OutputStream out, int options) {
        super(out);
        this.breakLines = (options & 8) != 0;
        this.urlSafe = (options & 1) != 0;
        // Option bit 1 selects encoding: three raw bytes make one four-character group, while
        // decoding needs four characters to yield up to three bytes.
        this.chunkLength = urlSafe ? 3 : 4;
        this.buffer = new byte[chunkLength];
        this.bufferLength = 0;
        this.lineLength = 0;
        this.suspended = false;
        // Four bytes is enough for both directions: one encoded group, or up to three decoded
        // bytes.
        this.encodeBuffer = new byte[4];
        this.options = options;
        // The decodabet is chosen by the same option bits, so it must match the alphabet used on
        // the other side of the stream.
        this.decodabet = Base64.getDecodabet(options);
    }

    /**
     * Writes the byte to the output stream after
     * converting to/from Base64 notation.
     * When encoding, bytes are buffered three
     * at a time before the output stream actually
     * gets a write() call.
     * When decoding, bytes are buffered four
     * at a time.
     *
     * @param theByte the byte to write
     */
    @Override
    public void write(int theByte) throws IOException {
        // Encoding suspended?
        if (suspended) {
            this.out.write(theByte);
            return;
        }
        if (urlSafe) {
            buffer[bufferLength++] = (byte) theByte;
            // Only a full group of three is encoded here; a shorter tail waits for flushBase64 so
            // padding is added once, at the end.
            if (bufferLength >= chunkLength) {
                out.write(Base64.encode3to4(encodeBuffer, buffer, chunkLength, options));
                lineLength += 4;
                // Each group adds 4 characters, so with line breaks a newline follows every 19
                // groups (76 characters).
                if (breakLines && lineLength >= 76) {
                    out.write('\n');
                    lineLength = 0;
                }
                bufferLength = 0;
            }
        } else {
            // -5 marks white space in the decodabet
            if (decodabet[theByte & 0x7f] > -5) {
                buffer[bufferLength++] = (byte) theByte;
                if (bufferLength >= chunkLength) {
                    // The returned length can be below three when the group ends in padding, so
                    // only that many bytes are written.
                    int len = Base64.decode4to3(buffer, 0, encodeBuffer, 0, options);
                    out.write(encodeBuffer, 0, len);
                    bufferLength = 0;
                }
            } else if (decodabet[theByte & 0x7f] != -5) {
                throw new IOException("Invalid character in Base64 data.");
            }
        }
    } // end write

    /**
     * Calls {@link #write(int)} repeatedly until <var>len</var>
     * bytes are written.
     *
     * @param theBytes  array from which to read bytes
     * @param off  offset for array
     * @param len  max number of bytes to read into array
     */
    @Override
    public void write(byte[] theBytes, int off, int len) throws IOException {
        // Encoding suspended?
        if (suspended) {
            out.write(theBytes, off, len);
        } else {
            // Each byte goes through write(int) so buffering, line breaks and validation apply the
            // same as for single writes.
            for (int i = 0; i < len; i++) {
                write(theBytes[off + i]);
            } // end for: each byte written
        }
    }

    /**
     * This pads the buffer without closing the stream.
     *
     * @throws IOException if there's an error.
     */
    public void flushBase64() throws IOException {
        // An empty buffer needs no padding, so calling this twice in a row writes nothing the
        // second time.
        if (bufferLength > 0) {
            if (urlSafe) {
                out.write(Base64.encode3to4(encodeBuffer, buffer, bufferLength, options));
                bufferLength = 0;
            } else { // explicit
                throw new IOException("Base64 input not properly padded.");
            } // end else: decoding
        } // end if: buffer partially full
    }

    /**
     * Flushes and closes (I think, in the superclass) the stream.
     *
     */
    @Override
    public void close()
            throws IOException {
        // 1. Ensure that pending characters are written
        flushBase64();

        // 2. Actually close the stream
        // Base class both flushes and closes.
        super.close();

        // After close both fields are null, so any further write fails instead of reaching the
        // closed stream.
        buffer = null;
        out = null;
    } // end close

    /**
     * Suspends encoding of the stream.
     * May be helpful if you need to embed a piece of
     * base640-encoded data in a stream.
     *
     * @throws IOException if there's an error flushing
     */
    public void suspendEncoding() throws IOException {
        // Pending bytes are padded out first so raw data written while suspended never lands
        // inside an encoded group.
        flushBase64();
        this.suspended = true;
    } // end suspendEncoding

    /**
     * Resumes encoding of the stream.
     * May be helpful if you need to embed a piece of
     * base640-encoded data in a stream.
     */
    public void resumeEncoding() {
        this.suspended = false;
    } // end resumeEncoding

}
