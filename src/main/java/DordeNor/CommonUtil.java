package DordeNor;

/**
 * The string, file and error helpers of {@link ConfigUtil}, under the name the HTTP settings use.
 */
public class CommonUtil extends ConfigUtil {
}
