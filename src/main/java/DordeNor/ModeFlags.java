package DordeNor;

/**
 * The modes a statement runs in: 0 to fetch its rows; DESCRIBE to only describe its columns, without rows.
 */
public class ModeFlags {

	public static final int NORMAL = 0;
	public static final int DESCRIBE = 1;

	public static boolean isDescribe(int mode) {
		return mode > 0 && (mode & DESCRIBE) != 0;
	}
}
