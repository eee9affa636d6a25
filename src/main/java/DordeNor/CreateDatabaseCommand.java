/*
 * Renders a create-database statement as SQL text: the keyword, an optional IF NOT EXISTS, the
 * name, then comma-separated name = 'value' options, where a DBURL option's value goes through
 * ConfigUtil.maskUrl instead of being written directly.
 */
package DordeNor;

final class CreateDatabaseCommand extends SqlStatementWriter
{
	
	@Override
	public String toSql()
	{
		// Any other statement type yields an empty string rather than an error.
		if (!(this.statement instanceof CreateDatabaseStatement))
			return "";
				
		CreateDatabaseStatement stmt = (CreateDatabaseStatement)this.statement;
		StringBuilder query = new StringBuilder();
		query.append("CREATE DATABASE ");
		
		if (stmt.isIfNotExists())
			query.append("IF NOT EXISTS ");

		query.append(stmt.getName());
		
		StringBuilder options = new StringBuilder();
		for (int i = 0; i < stmt.getOptionCount(); i++)
		{
			if (options.length() > 0)
				options.append(", ");

			OptionEntry opt = stmt.getOption(i);
			options.append(opt.name).append(" = '");
		
			if (ConfigUtil.equalsIgnoreCase("DBURL", opt.name))
				options.append(ConfigUtil.maskUrl((String)opt.value, context));
			else
				options.append(opt.value);
					
			options.append("'");
		}
		
		query.append(" ").append(options.toString());

		return query.toString();
	}
}
