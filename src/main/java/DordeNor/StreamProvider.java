package DordeNor;

import java.io.InputStream;

/**
 * Opens the binary value of a column on demand (the DriverOption.BinaryDataOperation class of the driver):
 * the row holds a reference to the data, given in the Value item of the parameters.
 */
public interface StreamProvider {

	InputStream open(EbayConnectionBase connection, ColumnDescriptor column, ConfigSource parameters) throws Exception;
}
