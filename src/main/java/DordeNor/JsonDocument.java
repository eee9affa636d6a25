package DordeNor;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * JSON document component.
 * <p>
 * Forwards property access and operations to the underlying JSON engine and
 * passes log messages on to an optional listener.
 * </p>
 */
public class JsonDocument implements JsonHost {

/**
 * JSON object type
 */
public final static int TYPE_OBJECT = 0;

/**
 * JSON array type
 */
public final static int TYPE_ARRAY = 1;

/**
 * JSON string type
 */
public final static int TYPE_STRING = 2;

/**
 * JSON number type
 */
public final static int TYPE_NUMBER = 3;

/**
 * JSON bool type
 */
public final static int TYPE_BOOL = 4;

/**
 * JSON null value type
 */
public final static int TYPE_NULL = 5;

/**
 * Every member forwards to core. Only the constructor assigns it.
 */
private JsonEngine core = null;

private LogSink3 listener = null;

/**
 * Constructs a new JsonDocument object without a listener.
 */
public JsonDocument()
{
  this( null );
}

/**
 * Constructs a new JsonDocument object.
 *
 * @param listener Receives the log messages of this object.
 */
public JsonDocument( 
  LogSink3 listener )
{
  this( listener, null );
}
 
/**
 * When instance is null, this object serves as both host and instance for the engine.
 */
public JsonDocument( 
  LogSink3 listener,
  Object instance )
{
  this.listener = listener;
  
  try
  {
    // initializing stays true while the defaults below are applied. It is cleared after the try
    // whether or not a setter threw.
    core = new JsonEngine( this, instance == null ? this : instance );
    // Apply the default property values
    core.initializing = true;
    core.setBusy( false );
    core.setEnabled( true );
    // Text properties start as empty strings, not null.
    core.setTitle( "" );
    core.setDescription( "" );
    core.setComment( "" );
    core.setPath( "" );
    core.setRequired( false );
    core.setOptional( true );
    core.setName( "" );
    core.setFormat( "" );
    core.setLabel( "" );
    core.setUri( "" );
  }
  catch( CertStoreException e ) {}
  // This line is reached even when a default setter threw and was swallowed. In that case the
  // defaults after the failing setter are not applied, but construction still succeeds.
  core.initializing = false;
}

public void setListener( 
  LogSink3 listener )
{
  this.listener = listener;
}

/**
 * Getters call core directly. Only the methods that catch CertStoreException wrap it.
 */
public boolean isEnabled()
{
  return core.isEnabled();
}

public void setEnabled( 
  boolean value )
{
  // The checked CertStoreException is rethrown as unchecked ComponentException. The methods below
  // follow the same pattern.
  try
  {
    core.setEnabled( value );
  }
  catch( CertStoreException e )
  {
    throw new ComponentException( e );
  }
}

public String getTitle()
{
  return core.getTitle();
}

public void setTitle( 
  String value )
{
  try
  {
    core.setTitle( value );
  }
  catch( CertStoreException e )
  {
    throw new ComponentException( e );
  }
}

public String getDescription()
{
  return core.getDescription();
}

public void setDescription( 
  String value )
{
  try
  {
    core.setDescription( value );
  }
  catch( CertStoreException e )
  {
    throw new ComponentException( e );
  }
}

public String getComment()
{
  return core.getComment();
}

public void setComment( 
  String value )
{
  try
  {
    core.setComment( value );
  }
  catch( CertStoreException e )
  {
    throw new ComponentException( e );
  }
}

/**
 * Gets the current path in the JSON tree.
 */
public String getPath()
{
  return core.getPath();
}

/**
 * Sets the current path in the JSON tree.
 *
 * @param value The value for the path.
 */
public void setPath( 
  String value )
{
  try
  {
    core.setPath( value );
  }
  catch( CertStoreException e )
  {
    throw new ComponentException( e );
  }
}

public boolean isRequired()
{
  return core.isRequired();
}

public void setRequired( 
  boolean value )
{
  try
  {
    core.setRequired( value );
  }
  catch( CertStoreException e )
  {
    throw new ComponentException( e );
  }
}

public boolean isOptional()
{
  return core.isOptional();
}

public void setOptional( 
  boolean value )
{
  try
  {
    core.setOptional( value );
  }
  catch( CertStoreException e )
  {
    throw new ComponentException( e );
  }
}
 
/**
 * Removes an item from the items collection.
 *
 * @param index The index for the item to remove.
 */
public void removeItemAt( 
  int index )
{
  // The index is not range-checked here, so an invalid index raises the collection's own
  // exception.
  core.getItems().removeElementAt( index );
}

/**
 * Clears the items collection.
 */
public void clearItems()
{
  core.getItems().clear();
}

/**
 * Adds an empty item to the items collection.
 */
public void addItem()
{
  core.getItems().add( new JsonPathNode() );
}

/**
 * Retrieves the number of items in the items collection.
 */
public int getItemCount()
{
  return core.getItems().size();
}

/**
 * Gets the name of an item from the items collection.
 *
 * @param index The item index.
 */
public String getItemName( 
  int index )
{
  // The cast assumes every item is a JsonPathNode. addItem only ever adds that type.
  return ( ( JsonPathNode )core.getItems().elementAt( index ) ).getName();
}

/**
 * Gets the text of an item from the items collection.
 *
 * @param index The item index.
 */
public String getItemPath( 
  int index )
{
  // An item's path is the node's text.
  return ( ( JsonPathNode )core.getItems().elementAt( index ) ).getText();
}

/**
 * Removes a value from the values collection.
 *
 * @param index The index for the value to remove.
 */
public void removeValueAt( 
  int index )
{
  core.getValues().removeElementAt( index );
}

/**
 * Clears the values collection.
 */
public void clearValues()
{
  core.getValues().clear();
}

/**
 * Adds an empty value to the values collection.
 */
public void addValue()
{
  core.getValues().add( new JsonValueEntry() );
}

/**
 * Adds a value to the values collection.
 *
 * @param value The value to add.
 */
public void addValue( 
  String value )
{
  core.getValues().add( new JsonValueEntry( value ) );
}

/**
 * Gets the number of values in the values collection.
 */
public int getValueCount()
{
  return core.getValues().size();
}

/**
 * Gets a value from the values collection.
 *
 * @param index The index of the value.
 */
public String getValueAt( 
  int index )
{
  // The cast assumes every value is a JsonValueEntry, which both addValue overloads guarantee.
  return ( ( JsonValueEntry )core.getValues().elementAt( index ) ).getValue();
}

/**
 * Sets a value in the values collection.
 *
 * @param index The index of the value.
 * @param value The new value.
 */
public void setValueAt( 
  int index, 
  String value )
{
  try
  {
    ( ( JsonValueEntry )core.getValues().elementAt( index ) ).setValue( value );
  }
  catch( CertStoreException e )
  {
    throw new ComponentException( e );
  }
}

public String getName()
{
  return core.getName();
}

public void setName( 
  String value )
{
  try
  {
    core.setName( value );
  }
  catch( CertStoreException e )
  {
    throw new ComponentException( e );
  }
}

/**
 * Gets the JSON type of the current node.
 * 
 * 0 = Object.
 * 1 = Array.
 * 2 = String.
 * 3 = Number.
 * 4 = Bool.
 * 5 = Null.
 */
public int getType()
{
  return core.getType();
}

/**
 * Gets the JSON type name of the current node:
 * "OBJECT", "ARRAY", "STRING", "NUMBER", "BOOL" or "NULL".
 */
public String getTypeName()
{
  try
  {
    // Codes 0 to 5 match the TYPE_* constants. Any other code becomes a CertStoreException and
    // then a ComponentException, so this method never returns null.
    int type = getType();
    switch( type )
    {
      case 0: return "OBJECT";
      case 1: return "ARRAY";
      case 2: return "STRING";
      case 3: return "NUMBER";
      case 4: return "BOOL";
      case 5: return "NULL";
      default:
        throw new CertStoreException( "The Enum value '" + type + "' is invalid." );
    }
  }
  catch( CertStoreException e )
  {
    throw new ComponentException( e );
  }
}

public String getFormat()
{
  return core.getFormat();
}

public void setFormat( 
  String value )
{
  try
  {
    core.setFormat( value );
  }
  catch( CertStoreException e )
  {
    throw new ComponentException( e );
  }
}

public String getSource()
{
  return core.getSource();
}

public String getLabel()
{
  return core.getLabel();
}

public void setLabel( 
  String value )
{
  try
  {
    core.setLabel( value );
  }
  catch( CertStoreException e )
  {
    throw new ComponentException( e );
  }
}

public String getUrl()
{
  return core.getUrl();
}

public String getUri()
{
  return core.getUri();
}

public void setUri( 
  String value )
{
  try
  {
    core.setUri( value );
  }
  catch( CertStoreException e )
  {
    throw new ComponentException( e );
  }
}
 
public void write( 
  char[] content, 
  int start, 
  int len )
{
  try
  {
    // start and len go to core unchanged, with no bounds check here.
    core.write( content, start, len );
  }
  catch( CertStoreException e )
  {
    throw new ComponentException( e );
  }
}
 
public String getAlias( 
  String name )
{
  try
  {
    return core.getAlias( name );
  }
  catch( CertStoreException e )
  {
    throw new ComponentException( e );
  }
}
 
public void reset()
{
  try
  {
    core.reset();
  }
  catch( CertStoreException e )
  {
    throw new ComponentException( e );
  }
}
 
public void sync()
{
  try
  {
    core.sync();
  }
  catch( CertStoreException e )
  {
    throw new ComponentException( e );
  }
}
 
public void commit()
{
  try
  {
    core.commit();
  }
  catch( CertStoreException e )
  {
    throw new ComponentException( e );
  }
}
 
public int readCount( 
  int charCount )
{
  try
  {
    return core.readCount( charCount );
  }
  catch( CertStoreException e )
  {
    throw new ComponentException( e );
  }
}
 
public String readText( 
  int len )
{
  try
  {
    return core.readText( len );
  }
  catch( CertStoreException e )
  {
    throw new ComponentException( e );
  }
}
 
public int getMode()
{
  try
  {
    return core.getMode();
  }
  catch( CertStoreException e )
  {
    throw new ComponentException( e );
  }
}

public boolean isValid( 
  String schema )
{
  try
  {
    return core.isValid( schema );
  }
  catch( CertStoreException e )
  {
    throw new ComponentException( e );
  }
}

public void validate( 
  String schema )
{
  try
  {
    core.validate( schema );
  }
  catch( CertStoreException e )
  {
    throw new ComponentException( e );
  }
}
 
public void clearAll()
{
  try
  {
    core.clearAll();
  }
  catch( CertStoreException e )
  {
    throw new ComponentException( e );
  }
}

public void setOwner( 
  String value )
{
  try
  {
    core.setOwner( value );
  }
  catch( CertStoreException e )
  {
    throw new ComponentException( e );
  }
}

public void setKind( 
  String value )
{
  try
  {
    core.setKind( value );
  }
  catch( CertStoreException e )
  {
    throw new ComponentException( e );
  }
}

public void setAttribute( 
  String name, 
  String value, 
  int format )
{
  try
  {
    core.setAttribute( name, value, format );
  }
  catch( CertStoreException e )
  {
    throw new ComponentException( e );
  }
}
 
public void setTag( 
  String tag )
{
  try
  {
    core.setTag( tag );
  }
  catch( CertStoreException e )
  {
    throw new ComponentException( e );
  }
}
 
public void setNumber( 
  String value, 
  int format )
{
  try
  {
    core.setNumber( value, format );
  }
  catch( CertStoreException e )
  {
    throw new ComponentException( e );
  }
}
 
public void rewind()
{
  try
  {
    core.rewind();
  }
  catch( CertStoreException e )
  {
    throw new ComponentException( e );
  }
}

public void dispose()
{
  try
  {
    core.dispose();
  }
  catch( CertStoreException e )
  {
    throw new ComponentException( e );
  }
}

public void release()
{
  try
  {
    core.release();
  }
  catch( CertStoreException e )
  {
    throw new ComponentException( e );
  }
}

/**
 * Loads data from the specified input stream.
 *
 * @param in A valid stream.
 */
public void load( 
  InputStream in )
{
  try
  {
    core.load( in );
  }
  catch( CertStoreException e )
  {
    throw new ComponentException( e );
  }
}

/**
 * Saves data to the specified output stream.
 *
 * @param out The stream object to write data into.
 *
 * @see load
 */
public void save( 
  OutputStream out )
{
  try
  {
    core.save( out );
  }
  catch( CertStoreException e )
  {
    throw new ComponentException( e );
  }
}

public void lock()
{
  try
  {
    core.lock();
  }
  catch( CertStoreException e )
  {
    throw new ComponentException( e );
  }
}

public void unlock()
{
  try
  {
    core.unlock();
  }
  catch( CertStoreException e )
  {
    throw new ComponentException( e );
  }
}

public boolean hasKey( 
  String item )
{
  try
  {
    return core.hasKey( item );
  }
  catch( CertStoreException e )
  {
    throw new ComponentException( e );
  }
}

public void close()
{
  try
  {
    // close() is the only member that tolerates a null core.
    if( core != null )
      core.close();
  }
  catch( CertStoreException e )
  {
    throw new ComponentException( e );
  }
}
 
public void info( 
  String message )
{
  // Log calls are dropped silently while no listener is set. setListener can attach or replace the
  // listener at any time.
  if( listener != null )
    listener.logInfo( message );
}

public void warning( 
  String message )
{
  if( listener != null )
    listener.logWarning( message );
}

public void event( 
  int level, 
  String message )
{
  if( listener != null )
    listener.logEvent( level, message );
}

public void error( 
  String message )
{
  if( listener != null )
    listener.logError( message );
}

public void debug( 
  String message )
{
  if( listener != null )
    listener.logDebug( message );
}

public void trace( 
  String message )
{
  if( listener != null )
    listener.logTrace( message );
}

/**
 * Sets a configuration setting given as <code>Name=Value</code>, or returns the value of the
 * setting named.
 *
 * @param configurationString The setting, or the name of one.
 */
public String configure( 
  String configurationString )
{
  try
  {
    return core.configure( configurationString );
  }
  catch( CertStoreException e )
  {
    throw new ComponentException( e );
  }
}
}
