/*
 * Stack of name scopes that creates scope lists lazily. enterScope only raises a pending depth,
 * add turns that depth into null placeholders plus one real list, and exitScope either lowers the
 * pending depth or removes the innermost list. For example, entering three scopes and then adding
 * one entry appends two nulls and a new list.
 */
package DordeNor;

import java.util.ArrayList;
import java.util.List;

class ScopeStack
{
  private List<List<ScopeEntry>> scopes = new ArrayList();

  private List<ScopeEntry> currentScope;

  private int depth = 0;

  public List<ScopeEntry> getCurrentScope()
  {
    return this.currentScope;
  }

  public void clear() {
    this.scopes.clear();
    this.currentScope = null;
    this.depth = 0;
  }

  public void add(ScopeEntry entry) {
    if (currentScope == null) {
      if (depth > 0) {
        for (int i = 0; i < depth - 1; i++) {
          scopes.add(null);
        }
        depth = 0;
      } else if (!scopes.isEmpty() && scopes.get(scopes.size() - 1) == null) {
        scopes.remove(scopes.size() - 1);
      }
      currentScope = new ArrayList();
      scopes.add(currentScope);
    }
    currentScope.add(entry);
  }

  public void enterScope()
  {
    this.currentScope = null;
    this.depth += 1;
  }

  public void exitScope() {
    boolean depthChanged = false;
    if (this.depth > 0) {
      this.depth -= 1;
      // Scopes that never received an entry leave no list, so nothing is removed until the pending
      // depth reaches zero.
      if (this.depth != 0)
        return;
      depthChanged = true;
    }

    int size = this.scopes.size();
    if ((!depthChanged) && (size > 0)) {
      size--;
      this.scopes.remove(size);
    }

    this.currentScope = (size > 0 ? this.scopes.get(size - 1) : null);
  }

  public ScopeEntry findByName(String name) {
    // A null name is looked up as the empty string; the search runs innermost first and skips
    // placeholders.
    if (name == null) {
      name = "";
    }

    for (int i = this.scopes.size() - 1; i >= 0; i--) {
      List scope = (List)this.scopes.get(i);
      if (scope != null) {
        int j = 0; for (int count = scope.size(); j < count; j++) {
          ScopeEntry entry = (ScopeEntry)scope.get(j);
          if (name.equals(entry.getName())) {
            return entry;
          }
        }
      }
    }
    return null;
  }
}
