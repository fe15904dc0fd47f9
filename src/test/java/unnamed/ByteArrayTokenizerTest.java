package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obratix.full.gui.Constans;

import org.junit.Test;

/** The SMS restore splits its backup file into messages by the END_SAFE terminator. */
public class ByteArrayTokenizerTest {

    @Test
    public void splitsRecordsByTerminatorAndKeepsTheUnfinishedTail() {
        byte[] data = "a1<E>\r\n<E>\r\nb2<E>\r\nc3".getBytes();
        ByteArrayTokenizer tokenizer = new ByteArrayTokenizer(data, Constans.END_SAFE);

        assertTrue(ByteArrayTokenizer.contains(data, Constans.END_SAFE));
        assertFalse(ByteArrayTokenizer.contains("a1E\r".getBytes(), Constans.END));
        assertEquals(3, tokenizer.countTokens());
        assertArrayEquals("a1".getBytes(), (byte[]) tokenizer.nextToken());
        assertArrayEquals(new byte[0], (byte[]) tokenizer.nextToken());
        assertArrayEquals("b2".getBytes(), (byte[]) tokenizer.nextToken());
        assertFalse(tokenizer.hasMoreTokens());
        assertTrue(tokenizer.hasRemaining());
        assertArrayEquals("c3".getBytes(), (byte[]) tokenizer.takeRemaining(true));
    }
}
