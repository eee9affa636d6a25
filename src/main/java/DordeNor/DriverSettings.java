package DordeNor;

import java.util.Hashtable;

/**
 * The options of the driver as a whole (one value per DriverOption): what the data source supports,
 * the dialect, date formats and the like. An option that is not set has the default its caller gives.
 */
public class DriverSettings {

	public static final DriverSettings GLOBAL = new DriverSettings();

	private final Hashtable<DriverOption, Object> values = new Hashtable<DriverOption, Object>();

	public void set(DriverOption option, Object value) {
		if (value == null) {
			values.remove(option);
		} else {
			values.put(option, value);
		}
	}

	/**
	 * The value of an option as it was set, or null.
	 */
	public Object getRawValue(DriverOption option) {
		return values.get(option);
	}

	public Object getNamedObject(DriverOption option) {
		return values.get(option);
	}

	public String getNamedValue(DriverOption option, String defaultValue) {
		Object value = values.get(option);
		if (value == null) {
			return defaultValue;
		}
		if (value instanceof String[]) {
			return String.join(",", (String[]) value);
		}
		return value.toString();
	}

	/**
	 * The values of a list option (set as a String[] or as a comma-separated text).
	 */
	public String[] getNamedValue(DriverOption option, String[] defaultValue) {
		Object value = values.get(option);
		if (value == null) {
			return defaultValue;
		}
		if (value instanceof String[]) {
			return (String[]) value;
		}
		String text = value.toString().trim();
		if (text.length() == 0) {
			return new String[0];
		}
		String[] parts = text.split(",");
		for (int i = 0; i < parts.length; i++) {
			parts[i] = parts[i].trim();
		}
		return parts;
	}

	public String[] getNamedValues(DriverOption option) {
		return getNamedValue(option, (String[]) null);
	}

	public boolean getNamedFlag(DriverOption option, boolean defaultValue) {
		Object value = values.get(option);
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		return value == null ? defaultValue : ConfigUtil.toBoolean(value.toString(), defaultValue);
	}

	public int getNamedInt(DriverOption option, int defaultValue) {
		Object value = values.get(option);
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		try {
			return value == null ? defaultValue : Integer.parseInt(value.toString().trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
