package DordeNor;

class DefaultSettings extends BaseConfig
{
	public DefaultSettings()
	{
		init(9, 6, false);
		level = 3;
	}
}
