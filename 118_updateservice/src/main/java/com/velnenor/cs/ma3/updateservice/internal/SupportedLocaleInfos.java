package com.velnenor.cs.ma3.updateservice.internal;

import java.util.Collections;
import java.util.List;

/**
 * Contains descriptions of US supported languages. 
 * 
 */
public class SupportedLocaleInfos {
	private static final String LANGUAGES_FILE = "us_languages.properties";
	
	/**
	 * Loaded once, when the class is initialized; later changes to the languages file are not seen
	 * until the application restarts.
	 */
	private static final List<LocaleInfo> aLocaleInfoList = new LocaleInfoLoader(LANGUAGES_FILE).createList();
	
	/**
	 * Get all Supported Locales. 
	 * @return an unmodifiable the {@link List} of {@link LocaleInfo}s
	 */
	public static List<LocaleInfo> getAll() {
		// The wrapper blocks changes through this view only; it is a view, not a copy, of the
		// shared list.
		return Collections.unmodifiableList(aLocaleInfoList);
	}
	
	// Prevent construction
	private SupportedLocaleInfos(){	};
}
