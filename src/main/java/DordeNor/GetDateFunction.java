package DordeNor;

/**
 * <code>GETDATE()</code> function <br>
 * Returns the current time stamp of the database system.
 */
public class GetDateFunction extends ScalarFunction implements Formatter {
    /**
     * {@inheritDoc}
     */
    @Override
    public String getDescription() {
        // The description is fixed text and does not depend on any state.
        return "<rsb:info title='GETDATE()' desc='Returns the current time stamp of the database system as a datetime value. This value is equal to CURRENT_TIMESTAMP and SYSDATETIME.'>" +
                "<ns prefix=SqlDate         name=http://www.vendor.example/formatters/string />" +
                "<output desc='Returns current time stamp of the database system.' xs:type='datetime'/></rsb:info>";
    }

    /**
     * The current date and time, as yyyy-MM-dd HH:mm:ss with the milliseconds.
     */
    @Override
    public String evaluate(String[] args) throws ServiceException {
        // args are ignored, and a new TextPattern is built on every call rather than reused.
        return new TextPattern().toString();
    }
}
