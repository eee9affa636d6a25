package DordeNor;

import java.util.Vector;

/**
 * List helpers.
 */
public class ListUtil {

	/**
	 * The values of the items of the JSON array args[0], or of the array at the path args[1] when one is given
	 * (a path of {@link JsonNode}: <code>/name/[n]</code>); empty when args[0] is null.
	 */
	public static Vector<String> toVector(String[] args) throws EngineRuntimeException {
		Vector<String> v = new Vector<String>();
		if (args[0] == null) {
			return v;
		}
		JsonNode json = new JsonNode();
		json.load(args[0]);
		String path = args.length > 1 && args[1] != null ? args[1] : "/";
		json.setXPath(path);
		int count = json.childCount();
		for (int i = 1; i <= count; i++) {
			json.setXPath(path + "/[" + i + "]");
			v.add(json.getValue());
		}
		return v;
	}
}
