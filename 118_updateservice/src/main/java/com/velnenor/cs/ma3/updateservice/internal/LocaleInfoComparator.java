package com.velnenor.cs.ma3.updateservice.internal;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Comparator to sort a List of LocaleInfos in Descripton order.
 * 
 */
class LocaleInfoComparator implements Comparator<LocaleInfo>, Serializable {

	/**
	 * Implements {@link Comparator#compare(Object, Object)}
	 * @throws NullPointerException if o1 or o2 is null  
	 */
	public int compare(LocaleInfo o1, LocaleInfo o2) {
		// Plain String.compareTo sorts by UTF-16 code units, which is case-sensitive and ignores
		// the locale.
		return o1.getDescription().compareTo(o2.getDescription());
	}
}
