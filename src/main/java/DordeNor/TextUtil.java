package DordeNor;

/**
 * The string, file and error helpers of {@link ConfigUtil}, under the name some parts use.
 */
public class TextUtil extends ConfigUtil {
}
