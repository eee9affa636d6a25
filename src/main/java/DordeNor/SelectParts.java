/*
 * Holds the select, from, where and order clauses, each starting empty.
 */
package DordeNor;

class SelectParts
{
  public Part selectClause = new Part();

  public Part fromClause = new Part();

  public Part whereClause = new Part();

  public Part orderClause = new Part();
}
