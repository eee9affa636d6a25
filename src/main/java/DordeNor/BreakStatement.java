/*
 * Represents a break tag. Construction rejects the tag if it has any attributes. handleResponse
 * signals the break by throwing a BreakSignal. handleEvent writes Java source that throws when
 * given a CodeWriter, and otherwise only reports the tag name to the visitor.
 */
package DordeNor;

public class BreakStatement implements ReplyHandler {

  static final TagNames NAMES = new TagNames("break", "rsb:break", "api:break",
      "arc:break");

  private String name = null;
  private OperationNode element;

  public BreakStatement(OperationNode e) throws ErrorWithLocation {
    element = e;
    name = NAMES.nameOf(e);

    // Even a single attribute makes the tag invalid, while a null attribute collection is
    // accepted.
    if (e.attributes != null && e.attributes.size() != 0)
      throw new ErrorWithLocation(getName(), getName() + " should not have any attributes.", element);
  }

  @Override
  public void handleResponse(RequestContext r) throws ConfigException {
    r.setPosition(element.position);
    r.push(this);

    // The break is signalled by throwing.
    try {
      throw new BreakSignal(element);
    } finally {
      // Popping in finally keeps the context stack balanced even though the throw always leaves
      // the method.
      r.pop(this);
    }

  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public void handleEvent(ScriptVisitor g) throws ServiceException {
    if (g instanceof CodeWriter)
      emitBreak((CodeWriter) g);
    else
      g.visitTag(getName());
  }

  /* ============================================================================================= */
  /* Private methods.                                                                              */
  /* ============================================================================================= */
  private void emitBreak(CodeWriter g) throws ConfigException {

    if (element != null) {
      g.appendSource(element).newLine();
    }

    g.append("throw new RSBBreakException(null)").endStatement();
  }

}
