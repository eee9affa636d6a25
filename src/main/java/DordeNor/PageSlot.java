package DordeNor;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A slot of a ring of pages: the page it holds, whether it is filled, and the round of the ring the page
 * belongs to (a page of a later round waits until the slot is read).
 */
class PageSlot {

	final AtomicInteger state;
	int round;
	List<ConfigSource> rows;

	PageSlot(int state) {
		this.state = new AtomicInteger(state);
	}
}
