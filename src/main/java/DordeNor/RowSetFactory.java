/*
 * Builds detached RowSetImpl instances, either empty or from attributes copied off an existing row
 * set, and turns a Vector into a typed list.
 */
package DordeNor;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class RowSetFactory {
  public static RowSet createRowSet() {
    Attribute ra = new Attribute();
    RowSetImpl rs = new RowSetImpl(ra);
    rs.setDetached(true);
    return rs;
  }

  public static RowSet copyRowSet(RowSet source) throws ServiceException {
    Attribute ra = new Attribute();
    // The cast means only RowSetImpl sources are accepted; any other implementation throws
    // ClassCastException.
    ra.copyFrom(((RowSetImpl)source).getSource(), true);
    RowSetImpl rs = new RowSetImpl(ra);
    rs.setDetached(true);
    return rs;
  }

  public static List<RowSet> toRowSetList(Vector outVector) {
    List<RowSet> outList = new ArrayList<RowSet>();
    for (int z = 0; z < outVector.size(); z++) {
      // Each element is cast, so an entry that is not a RowSet throws.
      outList.add((RowSet)outVector.get(z));
    }
    return outList;
  }
}
