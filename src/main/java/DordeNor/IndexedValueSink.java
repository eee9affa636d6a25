package DordeNor;

/**
 * This interface supplies a sink for various value-types of indexed, heterogenous data.
 */
public interface IndexedValueSink {
    /**
     * At the specified index write the specified value.
     * @param index the 
     *    index to write the value
     * @param value
     *    the value
     */
  void setStringAt(int index, String value);    

    /**
     * At the specified index write the specified value.
     * @param index the 
     *    index to write the value
     * @param value
     *    the value
     */
  void setIntAt(long index, int value);    
}
