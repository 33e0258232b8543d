/*
 * Orders GameInfo objects by their sort-letter strings, placing the "#" group after all the
 * others.
 */
package com.zenlalio.game;

import java.util.Comparator;

public class SortLettersComparator implements Comparator<Object> {

	@Override
	public int compare(Object object, Object object2) {
		// Casts both arguments, so an element that is not a GameInfo throws ClassCastException.
		return compareSortLetters((GameInfo) object, (GameInfo) object2);
	}

	/**
	 * Compares by sort letters; entries sorted under "#" go last.
	 */
	public int compareSortLetters(GameInfo gf1, GameInfo gf2) {
		if (gf1.getSortLetters().equals(gf2.getSortLetters())) {
			return 0;
		} else if (gf2.getSortLetters().equals("#")) {
			return -1;
		} else if (gf1.getSortLetters().equals("#")) {
			return 1;
		} else {
			// Otherwise plain String order applies, so A comes before B.
			return gf1.getSortLetters().compareTo(gf2.getSortLetters());
		}
	}

}
