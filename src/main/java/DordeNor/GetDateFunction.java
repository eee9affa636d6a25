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
        return "<rsb:info title='GETDATE()' desc='Returns the current time stamp of the database system as a datetime value. This value is equal to CURRENT_TIMESTAMP and SYSDATETIME.'>" +
                "<ns prefix=SqlDate         name=http://www.vendor.example/formatters/string />" +
                "<output desc='Returns current time stamp of the database system.' xs:type='datetime'/></rsb:info>";
    }
}
