package DordeNor;

/**
 * The base type of the settings objects a transfer component is configured with (firewall, proxy ...).
 */
public abstract class SettingsBase {
}
