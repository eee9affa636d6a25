package DordeNor;

/**
 * Gives the text of a message key in a category (e.g. the localized wording of a log message).
 */
public interface Localizer {

	String localize(String category, String key);
}
