package DordeNor;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/**
 * The options of a rewriting of a statement, set one by one and built into the set of those that are on.
 */
public class ExprContext {

	private final Map<AliasOption, Boolean> options = new EnumMap<AliasOption, Boolean>(AliasOption.class);

	public void set(AliasOption option, Boolean on) {
		options.put(option, on);
	}

	public Set<AliasOption> build() {
		Set<AliasOption> on = EnumSet.noneOf(AliasOption.class);
		for (Map.Entry<AliasOption, Boolean> e : options.entrySet()) {
			if (Boolean.TRUE.equals(e.getValue())) {
				on.add(e.getKey());
			}
		}
		return on;
	}
}
