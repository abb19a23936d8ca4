/*
 * Holds a capacity, a raw list of items, a count and a dirty flag. The constructor sets only the
 * capacity.
 */
package com.dranolix.midiplayertrial;

import java.util.ArrayList;

public class ItemList {
	protected int capacity = 0;
	protected ArrayList items = new ArrayList();
	protected int count = 0;
	boolean dirty = false;

	public ItemList(int initialCapacity) {
		this.capacity = initialCapacity;
	}
}
