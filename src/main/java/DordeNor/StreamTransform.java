package DordeNor;

/**
 * Converts a buffer of data into a new value.
 */
public interface StreamTransform {
    /**
     * transformInto writes into the caller's newData from newOffset; transform returns its result
     * as an array.
     */
    int transformInto(byte[] data, int offset, int length, byte[] newData, int newOffset) throws Exception;

    byte[] transform(byte[] data, int offset, int length) throws Exception;
}
