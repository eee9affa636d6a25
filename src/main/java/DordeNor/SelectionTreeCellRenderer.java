/*
 * Chooses cell colours per row, asking the TreeRowSource which item sits at the rendered row
 * index. Header items always get a light grey background. Other rows use the tree's colours when
 * unselected and the look-and-feel table selection colours when selected.
 */
package DordeNor;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

class SelectionTreeCellRenderer extends DefaultTreeCellRenderer {

  public TreeRowSource rows;

  SelectionTreeCellRenderer(TreeRowSource rows) {
    this.rows = rows;
  }

  @Override
  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
      boolean expanded, boolean leaf, int row, boolean hasFocus) {

    // Header rows keep a light grey background, selected or not.
    if (rows.getItem(row) instanceof TreeItems.Header) {
      setTextSelectionColor(tree.getForeground());
      setTextNonSelectionColor(tree.getForeground());
      setBackgroundSelectionColor(new Color(245,245,245));
      setBackgroundNonSelectionColor(new Color(245,245,245));
    } else {
      setTextNonSelectionColor(tree.getForeground());
      setBackgroundNonSelectionColor(tree.getBackground());
      setTextSelectionColor(UIManager.getColor("Table.selectionForeground"));
      setBackgroundSelectionColor(UIManager.getColor("Table.selectionBackground"));
    }

    // The colours must be set first, since the superclass applies them while preparing the
    // returned component.
    return super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
  }
}
