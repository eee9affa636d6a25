package DordeNor;

/**
 * Receives attribute values.
 */
public interface AttributeWriter {

    /** Sets an integer attribute

     @param attr attribute name
     @param value the integer value.
     */

    void setIntAttr(String attr, int value ) ;
    /** Appends an integer value to the attribute

     @param attr attribute name
     @param value the integer value.
     */

    void appendIntAttr ( String attr, int value ) ;

    void removeAttr(String s);

    /**
     * Unlike the other integer setters, the second argument here is an index, not a value.
     */
    void insertIntAttr(String attr, int index);

    void setNumericIndex( String name, int index );

    /** Sets an attributes value.
     *
     * @param attr The attribute name.
     * @param value the value to set.
     */
    void setAttr(String attr, String value);

    void addFormattedAttr(String attr, String value, String tag, String format, double multiplier, boolean append);

    /** Records one statement a server ran.
     *
     * @param protocol the protocol of the server, such as MySQL.
     * @param database the database the statement ran on.
     * @param dbType the kind of data source behind the database.
     * @param user the user who ran it.
     * @param millis how long it ran.
     * @param success whether it succeeded.
     */
    void setAttr(String protocol, String database, String dbType, String user, long millis, boolean success);
}
