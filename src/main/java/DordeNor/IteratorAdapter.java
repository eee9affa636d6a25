/*
 * Exposes a Java Iterator as an Enumerator: moveNext advances and caches the element, and
 * getCurrent returns it, null before the first move.
 */
package DordeNor;

import java.util.Iterator;

class IteratorAdapter implements Enumerator {

    private Iterator iterator = null;
    private Object current = null;

    IteratorAdapter(Iterator iterator) {
        this.iterator = iterator;
    }

    @Override
    public boolean moveNext() {
        if (!iterator.hasNext())
            return false;

        current = iterator.next();
        return true;
    }

    @Override
    public Object getCurrent() {
        return current;
    }
}
