package DordeNor;

/**
 * Finds a string in a value: the parameters are the string and, optionally, the position (from 1)
 * the search starts at. The result is the position of the first match, from 1, or 0 when there is none.
 */
public class StringSearch {

	public String locate(String value, String[] params) throws ConfigException {
		if (params == null || params.length < 1) {
			throw Messages.create(ConfigUtil.nameOf(this), "You must set at least one parameter.");
		}
		int start = 0;
		if (params.length > 1 && !ConfigUtil.isNullOrEmpty(params[1])) {
			start = Math.max(0, (int) ConfigUtil.toLong(params[1], 1) - 1);
		}
		if (value == null || params[0] == null) {
			return "0";
		}
		return String.valueOf(value.indexOf(params[0], start) + 1);
	}
}
