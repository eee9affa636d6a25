/*
 * Configuration preset that calls configure(28, 1, false), then sets level to 3.
 */
package DordeNor;

class DefaultConfig
	extends BaseConfig
{

	public DefaultConfig()
	{
		super();

		configure( 28, 1, false );

		level = 3;
	}

}
