/*
 * BaseConfig preset that applies configure(9, 6, false) and then sets level to 3.
 */
package DordeNor;

class DefaultSettings extends BaseConfig
{
	public DefaultSettings()
	{
		configure(9, 6, false);
		level = 3;
	}
}
