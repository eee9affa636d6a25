/*
 * Holds one entry's alias, friendly, subject and issuer names, and version as public mutable
 * fields.
 */
package DordeNor;

class EntryInfo {
  public String alias;
  public String friendlyName;
  public String subjectName;
  public String issuerName;
  public int version;
}
