/*
 * Receives log reports of seven kinds: leveled text, named lists, entries, texts and counts, plain
 * messages, and flag sets with their raw value.
 */
package DordeNor;

public interface LoggerSink {
    void reportCode(int level, String formatted);
    void reportList(String listName, String channelName, String[] items);
    void reportEntry(String name, String text);
    void reportText(String name, String channelName, String text);
    void reportCount(String countName, int count);
    void reportMessage(String text);
    void reportFlags(long raw, int maxCount, int itemWidth, boolean[] states);
}
