package DordeNor;

import java.util.EnumSet;

/**
 * The changes (INSERT, UPDATE, DELETE) a table allows.
 */
public class UpdateSupport {

	protected final EnumSet<UpdateMode> modes = EnumSet.noneOf(UpdateMode.class);

	/**
	 * The changes of the methods of a schema script: POST inserts, MERGE (or PUT) updates, DELETE deletes.
	 */
	public UpdateSupport(String methods) {
		for (String m : ConfigUtil.split(methods, true, ", ")) {
			if (m.equalsIgnoreCase("POST")) {
				modes.add(UpdateMode.Insert);
			} else if (m.equalsIgnoreCase("MERGE") || m.equalsIgnoreCase("PUT")) {
				modes.add(UpdateMode.Update);
			} else if (m.equalsIgnoreCase("DELETE")) {
				modes.add(UpdateMode.Delete);
			}
		}
	}

	protected UpdateSupport() {
	}

	public boolean isAllowed(UpdateMode mode) {
		return modes.contains(mode);
	}
}
