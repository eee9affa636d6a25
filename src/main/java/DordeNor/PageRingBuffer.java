/*
 * Passes pages of rows from a writer to a reader through a fixed ring of slots, where page n uses
 * slot n % pageSlots in round n / pageSlots. putPage blocks, polling every 20 ms, until its slot
 * is empty and in the page's round. takePage never waits and returns null unless the slot for
 * readCounter holds that round's page. Each read advances the slot's round and wakes waiting
 * writers, so pages come out strictly in page order.
 */
package DordeNor;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class PageRingBuffer implements PageSink, Releasable {

	/**
	 * In MODE_FIXED the caller's pageIndex places the page; in MODE_COUNTER pushPage ignores it
	 * and numbers pages from writeCounter.
	 */
	public static final int MODE_FIXED = 1;
	public static final int MODE_COUNTER = 2;
	
	private static final int EMPTY_SLOT = 0;
	private static final int FILLED_SLOT = 1;
	private int mode;
	private AtomicInteger readCounter;
	private AtomicInteger writeCounter;
	private int pageSlots;
	private PageSlot[] slots;
	
	private Request2 logger;
	
	public PageRingBuffer(int pageSlots, int mode, Request2 logger) {
		this.mode = mode;
		this.pageSlots = pageSlots;
		this.logger = logger;		
		this.readCounter = new AtomicInteger(0);
		this.writeCounter = new AtomicInteger(0);
		this.slots = new PageSlot[this.pageSlots];
		
		for (int i = 0; i < this.pageSlots; i++) {
			this.slots[i] = new PageSlot(EMPTY_SLOT);
		}
	}
	

	/**
	 * Buffer interface Methods
	 */
	@Override
	public void pushPage(int pageIndex, List<ConfigSource> content) {
		if (this.mode == MODE_COUNTER)
			pageIndex = this.writeCounter.getAndIncrement();
		putPage(pageIndex, content);
	}
	
	public List<ConfigSource> pollPage(long timeoutInMillis) throws ConfigException {
		return takePage(timeoutInMillis);
	}
	
	@Override
	public void release() throws Exception {
		 this.slots = null;
	}


	public int getReadIndex() {
		return this.readCounter.get();
	}
	
	public int getWriteIndex() {
		return this.writeCounter.get();
	}
	
	private List<ConfigSource> takePage(long start) throws ConfigException {
		
		List<ConfigSource> list = null;
		
		int time = this.readCounter.get();
		// For example, with 4 slots page 9 lives in slot 1 during round 2.
		int slotIndex = time % this.pageSlots;
		int roundIndex = time / this.pageSlots;
				
		// Satisfy no contention read request immediately
		PageSlot slot = this.slots[slotIndex];
		synchronized (slot) {
			// A second reader that saw the same counter finds the round already advanced and gets
			// null.
			if (slot.state.get() == FILLED_SLOT && slot.round == roundIndex) {
				list = slot.rows;
				// Bumping the round lets the writer of page time + pageSlots claim this slot next.
				slot.round = roundIndex + 1; // Mark slot Empty
				readCounter.getAndIncrement();
				slot.state.set(EMPTY_SLOT);
				notifyWaiters(slot);
			} else {
				return null;
			}
		}
		
		if (list != null) {
			long end = System.currentTimeMillis();
			StringBuilder sb = new StringBuilder();
			sb.append("[Read] ")
			.append("page [").append(time).append(" ").append(slotIndex).append("/").append(roundIndex)
			.append("], rows[").append(slot.rows.size())
			.append("], time [").append(end - start).append("].");
			if (this.logger != null) this.logger.log(sb.toString(), 2);
		}
		
		return list;
	}

	private void putPage(int index, List<ConfigSource> list) {
		int time = index;
		int slotIndex = time % this.pageSlots;
		int roundIndex = time / this.pageSlots;
		
		StringBuilder sb = new StringBuilder();
		sb.append("[Download ] prepare push page [").append(index).append(", ")
		.append(slotIndex).append("/").append(roundIndex)
		.append("], rows [").append(list.size()).append("].");
		if (this.logger != null) this.logger.log(sb.toString(), 2);
		
		PageSlot slot = this.slots[slotIndex];
		long start = System.currentTimeMillis();	
		synchronized (slot) {
			// Wait until the slot is in this page's round and empty
			while (roundIndex != slot.round || slot.state.get() != EMPTY_SLOT) {
				this.waitFor(slot, 20);
			}
			slot.rows = list;
			slot.state.set(FILLED_SLOT); // Mark slot as FILLED
		}	
			
		long end = System.currentTimeMillis();
		StringBuilder sb2 = new StringBuilder();
		sb2.append("[Download ] push page [").append(index).append(", ")
		.append(slotIndex).append("/").append(roundIndex)
		.append("] rows [").append(list.size())
		.append("] time [").append(end - start).append("].");
		if (this.logger != null) this.logger.log(sb2.toString(), 2);
		
	}
	
	private void waitFor(Object lock, int timeInMillis) {
		try {
			lock.wait(timeInMillis);
		} catch (InterruptedException cie) {

		}
	}

	private void notifyWaiters(Object lock) {
		lock.notifyAll();
	}
}
