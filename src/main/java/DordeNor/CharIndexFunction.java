/*
 * Finds where one string occurs inside another. The first argument is the text sought and the
 * second is the text searched; these, plus an optional third start value, go to a shared
 * StringSearch, whose string answer becomes an int.
 */
package DordeNor;

public class CharIndexFunction extends FunctionBase
{
    private static final StringSearch searchHelper = new StringSearch();

    public CharIndexFunction()
    {
        super( "CHARINDEX", 4, 2, 3 );
    }

    @Override
    public Object evaluate( Object[] args ) throws Exception
    {
        String target, start, needle;
        checkArguments(args);
        // Either of the first two arguments being null makes the whole call return null instead of
        // a position.
        if ( !isNull( args[ 0 ] ) && !isNull( args[ 1 ] )
            )
        {
            if ( args.length == 2 )
            {
                target = converter.asString( args[ 1 ], (String)null );
                needle = converter.asString( args[ 0 ], (String)null );
                start = searchHelper.locate( target, new String[] { needle } );
            }
            else
            {
                target = converter.asString( args[ 1 ], (String)null );
                needle = converter.asString( args[ 0 ], (String)null );
                start = converter.asString( args[ 2 ], (String)null );
                start = searchHelper.locate( target, new String[] { needle, start } );
            }
            return converter.asInt( start, -1 );
        }
        return null;
    }
}
