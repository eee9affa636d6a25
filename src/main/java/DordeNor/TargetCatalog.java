package DordeNor;

import java.util.ArrayList;
import java.util.List;

/**
 * The databases whose metadata a session's INFORMATION_SCHEMA shows: those it may use, each with the
 * back end that reads its metadata.
 */
final class TargetCatalog
{
	public final List<DbTarget> targets = new ArrayList<DbTarget>();

	/**
	 * The databases of the server that the session's user may use and that a data source stands behind;
	 * one that cannot be opened is left out, and the log says why.
	 */
	public static TargetCatalog of( final Session session ) throws Exception
	{
		TargetCatalog catalog = new TargetCatalog();
		for (Schema schema : session.getEngine().schemas.getAll())
		{
			if (schema.getConnectionString() != null && session.hasDatabase( schema.getName() ))
			{
				DbTarget target = new DbTarget();
				target.databaseName = schema.getName();
				try
				{
					target.connection = session.getBackend( schema.getName() );
					catalog.targets.add( target );
				}
				catch (Exception e)
				{
					session.getContext().getLog().write( 0, session.getSessionId(), Messages.format(
						"The database [{0}] cannot be opened: {1}", schema.getName(), ConfigUtil.errorMessage( e ) ) );
				}
			}
		}
		return catalog;
	}

	/**
	 * The database of that name (without case), or null.
	 */
	public DbTarget findTarget( final String name )
	{
		for (DbTarget target : this.targets)
		{
			if (target.databaseName.equalsIgnoreCase( name ))
			{
				return target;
			}
		}
		return null;
	}
}
