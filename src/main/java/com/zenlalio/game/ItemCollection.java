/*
 * Declares a minimal list-like contract for adding, removing and inserting items by position.
 */
package com.zenlalio.game;

public interface ItemCollection {
	
	abstract void add(Object item);
	
	abstract void remove(Object item);
	
	abstract void removeAt(Object item, int position);
	
	abstract void insert(Object item, int position);
	
	abstract boolean isEmpty();

}
