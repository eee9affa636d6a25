package DordeNor;

/**
   A function evaluated against a row with arguments.
 */
public interface AttributeFunction {
    String getDescription();
    /**
     * Receives the current row as context plus the call's argument strings.
     */
    String evaluate(ConfigSource contextRow, String[] args) throws ConfigException;
}
