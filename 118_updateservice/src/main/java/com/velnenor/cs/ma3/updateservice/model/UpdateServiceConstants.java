/*
 * Defines the bundle symbolic name and three instance-scoped preference keys, each stored under
 * the shared updateservice namespace.
 */
package com.velnenor.cs.ma3.updateservice.model;

import com.velnenor.cs.osgi.preferences.PreferenceKey;

import java.util.Locale;

/**
 * Constants for the update service.
 */
public interface UpdateServiceConstants {

	public static final String BUNDLE_SYMBOLIC_NAME = "com.velnenor.cs.ma3.updateservice";
	public static final String UPDATESERVICE_MEMENTO_NAMESPACE = "updateservice";

	public static final PreferenceKey<String> DEFAULT_PRODUCT_SELECTION = new PreferenceKey<String>(UPDATESERVICE_MEMENTO_NAMESPACE, "product.name", "",
			PreferenceKey.ScopeType.INSTANCE);
	/**
	 * The default language is read from the JVM default locale once, when this interface is
	 * initialized, so later locale changes do not alter it.
	 */
	public static final PreferenceKey<String> LANGUAGE_SELECTION = new PreferenceKey<String>(UPDATESERVICE_MEMENTO_NAMESPACE, "selected.language", Locale
			.getDefault().getLanguage(), PreferenceKey.ScopeType.INSTANCE);
	/**
	 * Like the language key, the country default is fixed at initialization.
	 */
	public static final PreferenceKey<String> COUNTRY_SELECTION = new PreferenceKey<String>(UPDATESERVICE_MEMENTO_NAMESPACE, "selected.country", Locale
			.getDefault().getCountry(), PreferenceKey.ScopeType.INSTANCE);

}
