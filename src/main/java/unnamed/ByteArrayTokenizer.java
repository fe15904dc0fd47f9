/*
 * Splits a byte array into tokens separated by a delimiter, which is matched as an exact byte
 * sequence. A single cursor, position, advances through the array. nextToken copies the bytes up
 * to the next delimiter and steps over exactly one delimiter, so two adjacent delimiters yield an
 * empty token. The final token after the last delimiter is returned by nextToken, but
 * hasMoreTokens and countTokens do not report it; hasRemaining and getRemaining cover it.
 */
package unnamed;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.NoSuchElementException;

public class ByteArrayTokenizer implements Enumeration<Object> {

    private byte[] data;
    private byte[] delimiter;
    private int count;
    private int position;
    private int nextPosition;
    private int dataLength;

    public ByteArrayTokenizer(byte[] byteArray, byte[] delimiter)
    {
        this.data = byteArray;
        this.delimiter = delimiter;
        position = 0;
        nextPosition = -1;
        dataLength = byteArray.length;
    }

    public ByteArrayTokenizer(byte[] byteArray, byte delimiter)
    {
        this(byteArray, new byte[] {delimiter });
    }

    /**
     * True only when a full delimiter starts at or after position. For a,b with a comma, it is
     * false once position reaches the b, even though that byte remains.
     */
    public boolean hasMoreTokens() {
        for (int i = position; i < dataLength; i++) {

            if (this.isDelimiterAt(i)) {
                return true;
            }
        }
        return false;

    }

    public boolean hasRemaining() {

        return position < dataLength;

    }

    public boolean containsDelimiter() {
        boolean contains = false;

        for (int i = 0; i < dataLength; i++) {

            if (this.isDelimiterAt(i)) {
                contains = true;
                break;
            }
        }
        return contains;

    }

    /**
     * Static check over any array: true if the matched sequence occurs at some offset. An array
     * shorter than the sequence gives false.
     */
    public static boolean contains(byte[] byteArray, byte[] delimiter) {

        boolean contains = false;

        for (int i = 0; i < byteArray.length; i++) {

            if (ByteArrayTokenizer.matchesAt(byteArray, delimiter, i)) {
                contains = true;
                break;
            }
        }
        return contains;

    }



    public boolean hasMoreElements() {
        return hasMoreTokens();
    }

    public Object nextToken() {
        nextPosition = -1;
        if (position >= dataLength) {
            throw new NoSuchElementException("current token position is out of bound.");
        }

        int start = position;
        // When no further delimiter exists, findDelimiter returns dataLength, so the token runs to
        // the end of the data.
        this.position = this.findDelimiter(position);
        int len = this.position - start;

        byte[] token = new byte[len];
        System.arraycopy(data, start, token, 0, len);
        // Example with a,,b and a comma: from 0 the delimiter is at 1, the token is a, and
        // position moves to 2. That second comma then starts an empty token.
        position = (nextPosition >= 0 ? nextPosition : skipDelimiter(position));
        return token;
    }

    public Object takeRemaining(boolean includeLastDelimiter) {
        nextPosition = -1;
        if (position >= dataLength) {
            throw new NoSuchElementException("current token position is out of bound.");
        }

        int start = position;
        int len = this.dataLength - start;
        // The last delimiter.length bytes are dropped whatever they hold, so this presumes the
        // data ends with the delimiter.
        if (!includeLastDelimiter) {
            len -= delimiter.length;
        }
        byte[] remaining = new byte[len];
        System.arraycopy(data, start, remaining, 0, len);
        return remaining;
    }

    public Object nextElement() {
        return nextToken();
    }

    /**
     * Counts the delimiters found after skipping one delimiter at the cursor. For a,b,c with a
     * comma, starting from 0, it returns 2, because c has no delimiter after it.
     */
    public int countTokens() {
        int count = 0;
        int pos = position;
        while (pos < dataLength) {
            int next = this.skipDelimiter(pos);
            if (next >= dataLength) {
                break;
            }
            pos = findDelimiter(next);
            if (pos < dataLength) {
                count++;
            }
        }

        return count;
    }
    private int skipDelimiter(int pos) {

        if (delimiter == null)
            throw (new NullPointerException("delimiters"));

        // skips a single delimiter only
        if (pos < dataLength && this.isDelimiterAt(pos)) {
            pos += delimiter.length;
        }

        return pos;

    }

    private int findDelimiter(int pos) {
        while (pos < dataLength && !this.isDelimiterAt(pos)) {
            pos++;
        }
        return pos;
    }

    private boolean isDelimiterAt(int pos)
    {

        // The delimiter must fit wholly inside the data, so a partial match at the tail is never
        // reported.
        if (pos <= this.dataLength - delimiter.length && pos < dataLength) {

            byte[] portion = new byte[delimiter.length];
            System.arraycopy(data, pos, portion, 0, delimiter.length);
            return Arrays.equals(portion, delimiter);
        }
        else {
            return false;
        }

    }

    private static boolean matchesAt(byte[] byteArray, byte[] matched, int offset)
    {

        if (offset <= byteArray.length - matched.length && offset < byteArray.length) {

            byte[] portion = new byte[matched.length];
            System.arraycopy(byteArray, offset, portion, 0, matched.length);
            return Arrays.equals(portion, matched);
        }
        else {
            return false;
        }

    }
    public int getPosition() {
        return this.position;
    }
    public int getLength() {
        return this.dataLength;
    }
    public byte[] getRemaining() {

        byte[] remaining = new byte[this.dataLength - this.position];
        System.arraycopy(data, this.position, remaining, 0, this.dataLength - this.position);
        return remaining;

    }

}
