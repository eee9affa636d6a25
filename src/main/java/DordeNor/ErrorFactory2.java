package DordeNor;

/**
 * The messages and errors of {@link Messages}, under the name the HTTP parts use.
 */
public class ErrorFactory2 extends Messages {
}
