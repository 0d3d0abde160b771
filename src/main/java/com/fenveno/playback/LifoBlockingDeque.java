package com.fenveno.playback;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * The download thread's high-priority queue: the newest item (the one the user looks at) is
 * taken first.
 */
public class LifoBlockingDeque<E> extends LinkedBlockingDeque<E> {
	@Override
	public boolean offer(E e) { return offerFirst(e); }

	@Override
	public boolean add(E e) { addFirst(e); return true; }
}
