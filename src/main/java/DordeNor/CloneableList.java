/*
 * An ArrayList whose clone returns a new list of the same size, holding a clone of each
 * Serializable2 element and the same reference for any other element.
 */
package DordeNor;

import java.util.ArrayList;

public class CloneableList<T> extends ArrayList<T> implements Serializable2 {
    public CloneableList() {
    }

    public CloneableList(int initialCapacity) {
        super(initialCapacity);
    }

    @Override
    public Object clone() {
        CloneableList list = new CloneableList<>(this.size());

        for (Object item : this) {
            if (item instanceof Serializable2) {
                list.add(((Serializable2) item).clone());
            } else {
                list.add(item);
            }
        }

        return list;
    }
}
