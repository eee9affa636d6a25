/*
 * Declares the callbacks a producer uses to send blobs, column headers, row values, null markers
 * and a count to a receiver.
 */
package DordeNor;

public interface DataSink {

	void writeBlob(byte[] data, String typename, long typecode, int index);
	void writeHeaders(String[] tableColumnNames, boolean[] x);
	void writeRow(String tableName, int rowIndexCount, int columnIndexCount, String value, boolean[] x);
	void writeNulls(int i, boolean[] x);
	void writeCount(int i);

}
