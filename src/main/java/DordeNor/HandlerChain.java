/*
 * Runs a fixed pair of handlers over column descriptors, each handler on a fresh context; runChain
 * feeds a handler's non-null result to the next one, while runFirst runs only the first handler on
 * the caller's context.
 */
package DordeNor;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs two handlers in sequence, passing each non-null result on to the next one.
 */
class HandlerChain implements Handler {
  private List<Handler> handlers;

  public HandlerChain(Handler firstHandler, Handler secondHandler) {
    handlers = new ArrayList<Handler>();
    handlers.add(firstHandler);
    handlers.add(secondHandler);
  }

  @Override
  public void runChain(HandlerContext context) throws Exception {
    if (handlers == null) {
      return;
    }

    ColumnDescriptor[] col = null;
    HandlerContext clone = new HandlerContext(context.owner, context.columns);
    // The final result is the last non-null one, or null if none; e.g. first returns X and second
    // returns null gives X.
    for (Handler handler : handlers) {
      handler.runChain(clone);
      if (clone.result != null) {
        col = clone.result;
        clone = new HandlerContext(context.owner, col);
      } else {
        clone = new HandlerContext(context.owner, clone.columns);
      }
    }
    context.result = col;
  }

  @Override
  public void runFirst(HandlerContext context) throws Exception {
    if (handlers == null) {
      return;
    }

    if (handlers.size() > 0) {
      handlers.get(0).runChain(context);
    }
  }
}
