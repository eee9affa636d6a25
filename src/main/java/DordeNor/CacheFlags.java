package DordeNor;

/**
 * Which kinds of metadata the metadata cache keeps.
 */
class CacheFlags
{
	public boolean catalogs;
	public boolean schemas;
	public boolean tables;
	public boolean views;
	public boolean columns;
	public boolean procedures;
	public boolean procedureParameters;
	public boolean indexes;
}
