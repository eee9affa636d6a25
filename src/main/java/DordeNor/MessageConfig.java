/*
 * Holds a record of public string, boolean, byte array and collection fields, which copyOf
 * duplicates field by field. It also keeps a process-wide 64-bit flag word guarded by debugLock.
 * The flag sense is inverted: setFlag(bit, false) sets a bit, setFlag(bit, true) clears it, and
 * isFlagSet reports true while the bit is clear. A static initializer sets bit 10, and also sets
 * bit 1 when the JVM input arguments contain -agentlib:jdwp.
 */
package DordeNor;

import java.lang.management.ManagementFactory;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

public class MessageConfig
{
    public String name;

    public boolean active = false;

    public Component component;

    public String source;

    public String target;

    public String subject;

    public String description;

    public byte[] data;

    public boolean pending;

    public boolean required;

    public String location;

    public String owner;

    public boolean visible;

    public String category;

    public boolean locked;

    public boolean shared;

    /**
     * Starts true, while every other boolean field starts false.
     */
    public boolean enabled = true;

    public String reference;

    public String status;

    public String version;

    public String format;

    public String encoding;

    public String mode;

    public String scope;

    public String channel;

    public String profile;

    public String content;

    public String title;

    public String label;

    public String comment;

    public Stack stack = new Stack();

    public Hashtable table = new Hashtable();

    public Vector items = new Vector();

    /**
     * Starts at -1, and copyOf carries the value over as it is.
     */
    public int index = -1;

    public String tag;

    public boolean cached;

    public static final int STATUS_NEW = 0;

    public static final int STATUS_SENT = 1;

    public static final int TIMEOUT_SHORT = 10;

    public static final int TIMEOUT_LONG = 40;

    public static final int TIMEOUT_MAX = 41;

    public static final int TIMEOUT_EXTENDED = 55;

    /**
     * Serialises updates to flagBits from setFlag and from the static initializer.
     */
    private static final Object debugLock = new Object();

    /**
     * Holds one bit per flag index from 0 to 63, and a set bit makes isFlagSet return false for
     * that index.
     */
    private static long flagBits = 0L;

    /**
     * Assigns each scalar and reference field directly, component included, and passes data
     * through Asn1Strings.copy. stack, table and items get new containers holding the same element
     * objects, so adding or removing entries in the copy leaves the source's containers unchanged.
     */
    public static MessageConfig copyOf(MessageConfig source)
    {
        MessageConfig result = new MessageConfig();
        result.name = source.name;
        result.active = source.active;
        result.component = source.component;
        result.source = source.source;
        result.target = source.target;
        result.subject = source.subject;
        result.description = source.description;
        result.data = Asn1Strings.copy(source.data);
        result.pending = source.pending;
        result.required = source.required;
        result.location = source.location;
        result.owner = source.owner;
        result.visible = source.visible;
        result.category = source.category;
        result.locked = source.locked;
        result.shared = source.shared;
        result.enabled = source.enabled;
        result.reference = source.reference;
        result.status = source.status;
        result.version = source.version;
        result.format = source.format;
        result.encoding = source.encoding;
        result.mode = source.mode;
        result.scope = source.scope;
        result.channel = source.channel;
        result.profile = source.profile;
        result.content = source.content;
        result.title = source.title;
        result.label = source.label;
        result.comment = source.comment;
        result.tag = source.tag;
        result.cached = source.cached;
        result.index = source.index;
        // Stack.get(i) counts from the bottom, so pushing in index order gives the copy the same
        // bottom-to-top order.
        for (int i = 0; i < source.stack.size(); i++)
        {
            result.stack.push(source.stack.get(i));
        }
        // Hashtable holds no null keys or values, so every entry read from the source can be put
        // into the copy.
        Enumeration enumerator = source.table.keys();
        while (enumerator.hasMoreElements())
        {
            Object key = enumerator.nextElement();
            result.table.put(key, source.table.get(key));
        }
        result.items.addAll(source.items);
        return result;
    }

    static
    {
        // If reading or matching the runtime arguments throws, the Throwable is swallowed and any
        // flag not yet set stays clear.
        synchronized (MessageConfig.debugLock)
        {
            try
            {
                List<String> list = ManagementFactory.getRuntimeMXBean().getInputArguments();
                if (ConfigUtil.containsText(list.toString(), "-agentlib:jdwp", true))
                {
                    MessageConfig.setFlag(1, false);
                }
                // Bit 10 is set on every run that reaches this line, whether or not the argument
                // check matched, so isFlagSet(10) then returns false.
                MessageConfig.setFlag(10, false);
            }
            catch (Throwable e)
            {
            }
        }
    }

    /**
     * Bits of 64 and above are ignored. A negative bit still reaches the shift, where Java uses
     * only the low six bits of the count, so -1 acts as bit 63.
     */
    public static void setFlag(int bit, boolean state)
    {
        if (bit >= 64)
        {
            return;
        }
        synchronized (MessageConfig.debugLock)
        {
            if (state)
            {
                // For example, flagBits 0b110 with bit 1 and state true becomes 0b100.
                MessageConfig.flagBits = MessageConfig.flagBits & ~(1L << bit);
            }
            else
            {
                // For example, flagBits 0b100 with bit 0 and state false becomes 0b101.
                MessageConfig.flagBits = (MessageConfig.flagBits | 1L << bit);
            }
        }
    }

    // Returns true while the bit is clear.
    public static boolean isFlagSet(int bit)
    {
        // After the static initializer has set bit 10, isFlagSet(10) returns false and
        // isFlagSet(2) returns true, and any bit of 64 or above returns false.
        return bit < 64 && (MessageConfig.flagBits >> bit & 1L) == 0L;
    }
}
