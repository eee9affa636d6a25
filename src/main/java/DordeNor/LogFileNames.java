package DordeNor;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The name of the log file for a rotation scheme: 0 one file, 1 a file a day,
 * 2 a file a week, 3 a file a month. The period goes before the file's extension.
 */
public class LogFileNames {

	public static final int SCHEME_NONE = 0;
	public static final int SCHEME_DAILY = 1;
	public static final int SCHEME_WEEKLY = 2;
	public static final int SCHEME_MONTHLY = 3;

	public static String resolve(String logfile, int scheme) {
		if (ConfigUtil.isNullOrEmpty(logfile) || scheme == SCHEME_NONE) {
			return logfile;
		}
		Calendar now = Calendar.getInstance();
		String period;
		switch (scheme) {
			case SCHEME_DAILY:
				period = new SimpleDateFormat("yyyy-MM-dd").format(now.getTime());
				break;
			case SCHEME_WEEKLY:
				period = String.format("%04d-W%02d", now.getWeekYear(), now.get(Calendar.WEEK_OF_YEAR));
				break;
			default:
				period = new SimpleDateFormat("yyyy-MM").format(now.getTime());
				break;
		}
		int slash = Math.max(logfile.lastIndexOf('/'), logfile.lastIndexOf('\\'));
		int dot = logfile.lastIndexOf('.');
		if (dot <= slash + 1) {
			return logfile + "_" + period;
		}
		return logfile.substring(0, dot) + "_" + period + logfile.substring(dot);
	}
}
