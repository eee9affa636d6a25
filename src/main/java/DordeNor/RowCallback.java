/*
 * Callback interface that receives report output in typed pieces: named, indexed or column text,
 * five-string records with a flag, flag arrays, integers, counts, text pairs and binary chunks
 * with offset and length.
 */
package DordeNor;

public interface RowCallback extends ReportListener
{
    void onNamedText( String name, String text );

    void onRecord( String first, String second, String third, String fourth, String fifth, boolean flag );

    void onFlags( String name, boolean flags[] );

    void onNamedIntColumn( String name, int column, String text );

    void onIntValue( int value );

    void onTextColumn( int column, String text );

    void onTextPair( int index, String first, String second );

    void onBinary( int index, long offset, int length,  byte data[] ) ;

    void onNamedIndexedText( String name, int index, String text );

    void onCount( int count );

    void onIndexedText( int index, String text );

    void onAltText( int index, String text );
}
