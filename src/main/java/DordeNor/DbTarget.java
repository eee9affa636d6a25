/*
 * Pairs a database name with the Backend connection used to reach it.
 */
package DordeNor;

final class DbTarget {

    public String databaseName;
    public Backend connection;

}
