package DordeNor;

/**
 * Base of the parts of a record layout, such as the descriptor of one of its fields.
 */
public abstract class RecordBase {
}
