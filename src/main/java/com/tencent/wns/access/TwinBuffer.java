package com.tencent.wns.access;

import java.util.ArrayList;

/**
 * Holds items from one thread until another hands them all over at once.
 */
public class TwinBuffer<T> {
	private ArrayList<T> items = new ArrayList<T>();

	/** @return the number of items now held */
	public synchronized int add(T item) {
		items.add(item);
		return items.size();
	}

	/** Hands over every held item and leaves the buffer empty. */
	public synchronized ArrayList<T> exportAll() {
		// Swapping in a fresh list instead of clearing gives the caller a list that no later add
		// will touch.
		ArrayList<T> all = items;
		items = new ArrayList<T>();
		return all;
	}
}
