/*
 * Turns a parsed OperationNode into its keyword element. create first checks that the tag is a
 * keyword at all. It then picks an element class by testing keywordName against each class's
 * matcher list, and falls back to the KeywordRegistry for custom keywords. When nothing fits, it
 * throws ErrorWithLocation with code "rsb:parse". The new element is stored on the node. When the
 * parent's element is a NodeChain, the node is also registered with it, so a parent must be
 * created before its children for that link to form.
 */
package DordeNor;

import java.util.Enumeration;

/**
 * Factory class for generating keyword elements.
 */
public class KeywordElementFactory
{
  /**
   * Helper method for creating a keyword element for the given node
   */
  public static ReplyHandler create(OperationNode node) throws ErrorWithLocation
  {
    ReplyHandler elem = null;
    String keywordName = node.getKeywordName();

    // A node whose element is already set was built by an earlier call, so null here means
    // "already built" rather than failure; it also keeps the node at one element.
    if (node.element != null)
    {
      return null;
    }

    String keyword = node.getTagName();

    // Tags that are not keywords are rejected before any lookup, and the error message quotes the
    // tag name rather than keywordName.
    if (TagNames.isKeyword(keyword))
    {
      // The matchers are tried in this fixed order and the first one that accepts keywordName
      // wins, so a name accepted by two lists always gets the earlier class.
      if (SetElement.KEYWORDS.matches(keywordName))
      {
        elem = new SetElement(node);
      }
      else if (IfElement.KEYWORDS.matches(keywordName))
      {
        elem = new IfElement(node);
      }
      else if (SetcFunction.aliases.matches(keywordName))
      {
        elem = new SetcFunction(node);
      }
      else if (CallElement.KEYWORDS.matches(keywordName))
      {
        elem = new CallElement(node);
      }

      else if (SelectElement.KEYWORDS.matches(keywordName))
      {
        elem = new SelectElement(node);
      }
      else if (CaseElement.KEYWORDS.matches(keywordName))
      {
        elem = new CaseElement(node);
      }

      else if (DefaultElement.KEYWORDS.matches(keywordName))
      {
        elem = new DefaultElement(node);
      }
      else if (EnumElement.KEYWORDS.matches(keywordName))
      {
        elem = new EnumElement(node);
      }
      else if (FirstElement.KEYWORDS.matches(keywordName))
      {
        elem = new FirstElement(node);
      }
      else if (LastElement.KEYWORDS.matches(keywordName))
      {
        elem = new LastElement(node);
      }
      else if (TryElement.KEYWORDS.matches(keywordName))
      {
        elem = new TryElement(node);
      }

      else if (IncludeDirective.INCLUDE_TAGS.matches(keywordName))
      {
        elem = new IncludeDirective(node);
      }

      else if (CatchElement.KEYWORDS.matches(keywordName))
      {
        elem = new CatchElement(node);
      }
      else if (ThrowElement.KEYWORDS.matches(keywordName))
      {
        elem = new ThrowElement(node);
      }

      else if (MacroElement.KEYWORDS.matches(keywordName))
      {
        elem = new MacroElement(node);
      }
      else if (CheckElement.KEYWORDS.matches(keywordName))
      {
        elem = new CheckElement(node);
      }
      else if (EqualsElement.KEYWORDS.matches(keywordName))
      {
        elem = new EqualsElement(node);
      }
      else if (NotEqualsElement.KEYWORDS.matches(keywordName))
      {
        elem = new NotEqualsElement(node);
      }
      else if (PushElement.KEYWORDS.matches(keywordName))
      {
        elem = new PushElement(node);
      }
      else if (PopElement.KEYWORDS.matches(keywordName))
      {
        elem = new PopElement(node);
      }
      else if (ExistsElement.KEYWORDS.matches(keywordName))
      {
        elem = new ExistsElement(node);
      }
      else if (MapElement.KEYWORDS.matches(keywordName))
      {
        elem = new MapElement(node);
      }

      else if (InfoElement.KEYWORDS.matches(keywordName))
      {
        elem = new InfoElement(node);
      }
      else if (ElseElement.KEYWORDS.matches(keywordName))
      {
        elem = new ElseElement(node);
      }
      else if (FinallyElement.KEYWORDS.matches(keywordName))
      {
        elem = new FinallyElement(node);
      }
      else if (IsNullElement.KEYWORDS.matches(keywordName))
      {
        elem = new IsNullElement(node);
      }
      else if (NotNullElement.KEYWORDS.matches(keywordName))
      {
        elem = new NotNullElement(node);
      }
      else if (ValidateElement.KEYWORDS.matches(keywordName))
      {
        elem = new ValidateElement(node);
      }
      else if (ContinueElement.KEYWORDS.matches(keywordName))
      {
        elem = new ContinueElement(node);
      }
      else if (BreakStatement.NAMES.matches(keywordName))
      {
        elem = new BreakStatement(node);
      }
      else if (OperationElement.KEYWORDS.matches(keywordName))
      {
        // The children are scanned only until the first hit. For example, a child tagged "OpCase"
        // lowercases to "opcase" and is enough on its own to switch the element type.
        Enumeration enum1 = node.children.elements();
        
        boolean hasOperationChildren = false;
        
        // a child tag starting with "op" switches to the select element
        while (enum1.hasMoreElements())
        {
          OperationNode temp1 = (OperationNode) enum1.nextElement();
          String aTagName = temp1.getTagName();
          if (aTagName.toLowerCase().startsWith("op"))
          {
            hasOperationChildren = true;
            break;
          }
        }
        
        // With operation-style children the node becomes a SelectElement in operations mode
        // instead of an OperationElement; with no children at all it stays an OperationElement.
        if (hasOperationChildren)
        {
          SelectElement tmp =new SelectElement(node);
          tmp.setUseOperations(true);
          elem = tmp;
        }
        else
        {
          elem = new OperationElement(node);
        }
      }
      else if (MatchCondition.KEYWORDS.matches(keywordName))
      {
        elem = new MatchCondition(node);
      }
      else if (RestrictElement.KEYWORDS.matches(keywordName))
      {
        elem = new RestrictElement(node);
      }
      else if (RenderElement.KEYWORDS.matches(keywordName))
      {
        elem = new RenderElement(node);
      }
      else if (ScriptFrame.KEYWORDS.matches(keywordName))
      {
        elem = new ScriptFrame(node);
      }
      else if (UnsetElement.KEYWORDS.matches(keywordName))
      {
        elem = new UnsetElement(node);
      }
      else if (AttrElement.KEYWORDS.matches(keywordName))
      {
        elem = new AttrElement(node);
      }
      else
      {
        // Names that no built-in list accepts are looked up in the registry map. Only a name
        // missing there too is a parse error, and that error is reported with keywordName.
        boolean inMap = KeywordRegistry.getKeywords().containsKey(keywordName);
        if (inMap)
        {
          elem = new CustomKeywordElement(node);
        }
        else
        {
          String msg = "Could not recognize the keyword '" + keywordName + "'. " + "Please verify the keyword name.";
          throw new ErrorWithLocation("rsb:parse", msg, node);
        }
      }
      // Storing the element here is what makes a later create call on the same node return null.
      // When the parent has no element yet, the instanceof test fails and the node is not added to
      // any chain.
      node.element = elem;
      if (node.getParent() != null)
      {
        // if the parent node implements the NodeChain interface, add this node to the parent.
        if (node.getParent().element instanceof NodeChain)
        {
          ((NodeChain) node.getParent().element).addNode(node);
        }
      }
    }
    else
    {
      String msg = "Could not recognize the keyword '" + node.getTagName() + "'. " + "Please verify the keyword name.";
      throw new ErrorWithLocation("rsb:parse", msg, node);
    }
    return elem;
  }
}
