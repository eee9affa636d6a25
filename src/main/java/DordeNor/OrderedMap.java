package DordeNor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A map that keeps its keys in the order they were first put; its values come as a list in that order.
 */
public class OrderedMap<K, V> extends LinkedHashMap<K, V> {

	private static final long serialVersionUID = 1L;

	@Override
	public List<V> values() {
		return new ArrayList<V>(super.values());
	}
}
