package DordeNor;

/**
 * A part of the driver that messages and settings can belong to.
 */
public interface Component {
}
