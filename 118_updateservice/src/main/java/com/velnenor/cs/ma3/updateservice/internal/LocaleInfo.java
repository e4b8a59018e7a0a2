package com.velnenor.cs.ma3.updateservice.internal;

import java.util.Locale;

/**
 * Data holder for Suported Locales and their names.
 * 
 */
public class LocaleInfo {

	private final Locale aLocale;
	private final String aDescription;
	    
	/** 
	 * Construct a LocaleInfo.
	 * @param locale the {@link Locale} 
	 * @param description String
	 */
	LocaleInfo(Locale locale, String description) {
		// Both values are required, so getDescription never returns null and the comparator can
		// rely on it.
		if (locale == null || description == null) {
			throw new IllegalArgumentException("A LocaleInfo has to have a Locale and a Description.");
		}
		aLocale = locale;
		aDescription = description;
	}

	/**
	 * Getter for the wrapped locale.
	 * @return the Locale
	 */
	public Locale getLocale() {
		return aLocale;
	}

	/**
	 * Returns the Description of this LocaleInfo.
	 * @return the Description of this LocaleInfo
	 */
	public String getDescription() {
		return aDescription;
	}
	
	/**
	 * Creates a String describing this LocaleInfo.
	 * @see Object#toString()
	 */
	public String toString() {
		// The locale is never null, so calling toString on it cannot fail.
		return new StringBuilder("LocaleInfo").append(" locale: ").append(aLocale.toString()).append(" Description: ").append(aDescription).toString();
	}
}
