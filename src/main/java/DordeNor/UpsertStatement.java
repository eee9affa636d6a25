/*
 * Statement subclass whose two constructors set commandName to "UPSERT" after the parent's setup.
 */
package DordeNor;

public class UpsertStatement extends BaseStatement {

  public UpsertStatement(ApiContext qc) {
    super(qc);
    commandName = "UPSERT";
  }

  public UpsertStatement(ApiSession apiSession, ApiContext qc)
    throws Exception {
    super(apiSession, qc);
    commandName = "UPSERT";
  }

  @Override
  public Object clone() {
    // The copy starts with a null context, then takes its state from copyFrom(this).
    UpsertStatement upstmt = new UpsertStatement(null);
    upstmt.copyFrom(this);
    return upstmt;
  }

}
