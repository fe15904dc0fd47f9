/*
 * Contract for counting, cursor-style iteration, reading and saving word frequency entries, plus a
 * status string.
 */
package unnamed;

public interface DictionaryGateway {
    int count();

    void loadColumns();

    boolean open();

    WordFrequencyEntry read();

    boolean next();

    boolean close();

    String getStatus();

    boolean save(WordFrequencyEntry entry);

}
