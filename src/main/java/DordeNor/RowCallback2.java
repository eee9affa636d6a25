/*
 * Callback that sets a string or null value at an integer position.
 */
package DordeNor;

public abstract interface RowCallback2 {
    void setString(int paramInt, String paramString);

    void setNull(int paramInt);
}
