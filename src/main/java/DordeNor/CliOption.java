/*
 * Describes one command-line option: its short and long names, its argument count and name,
 * whether it is required or takes an optional argument, and the values collected for it through
 * addValue.
 */
package DordeNor;

import java.util.Vector;

public class CliOption {
	public static final int NONE = -1;
	
    private String shortName;
    private String longName;
    private String argName = "arg";
    private String description;
    private boolean required = false;
    private boolean hasOptionalArg;
    /**
     * -1 matches NONE, and hasArgs treats both it and 0 as taking no argument.
     */
    private int argCount = -1;

    private Vector<String> values = new Vector<>();

    /**
     * Two-argument form: short name only, with one argument.
     */
    CliOption(String optionName, String description) {
        this(optionName, null, 1, description);
    }

    CliOption(String optionName, int argCount, String description) {
        this(optionName, null, argCount, description);
    }

    CliOption(String shortName, String longName, int argCount, String description) {
        this.shortName = shortName;
        this.longName = longName;
        this.argCount = argCount;
        this.description = description;
    }

    public void addValue(String value) {
        values.add(value);
    }

    public void clearValues() {
        values.clear();
    }

    public boolean isRequired() {
        return required;
    }

    public String getName() {
        // The short name wins when both names are set.
        return (shortName == null) ? longName : shortName;
    }

    public String getArgName() {
        return argName;
    }

    public String getShortName() {
        return shortName;
    }
    
    public String getLongName() {
        return longName;
    }
    
    /**
     * Returns the stored vector itself, so changes made by the caller show up in this option.
     */
    public Vector<String> getValues() {
        return values;
    }

    public String getDescription() {
        return description;
    }

    public boolean hasArgs() {
        return argCount > 0;
    }

    public boolean hasArgName() {
        // False only if argName was set to null or empty, since it defaults to "arg".
        return argName != null && argName.length() > 0;
    }

    public boolean hasLongName() {
        return longName != null;
    }

    public boolean hasOptionalArgValue() {
        return hasOptionalArg;
    }
    
    public void setLongName(String longName) {
    	this.longName = longName;
    }
    
    public void setRequired(boolean required) {
    	this.required = required;
    }

    public void setOptionalArg(boolean hasOptionalArg) {
        this.hasOptionalArg = hasOptionalArg;
    }

    public void setArgCount(int argCount) {
        this.argCount = argCount;
    }

    public void setArgName(String argName) {
        this.argName = argName;
    }
}
