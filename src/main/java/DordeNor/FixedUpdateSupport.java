package DordeNor;

/**
 * The changes of a table that allows one kind only, or none (<code>UpdateMode.None</code>).
 */
public class FixedUpdateSupport extends UpdateSupport {

	public FixedUpdateSupport(UpdateMode mode) {
		if (mode != UpdateMode.None) {
			modes.add(mode);
		}
	}
}
