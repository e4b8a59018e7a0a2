package com.velnenor.cs.ma3.updateservice.internal;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Properties;

/**
 * LocaleInfoLoader is used to load names for Supported locales.
 * 
 */
class LocaleInfoLoader {
	
	private static final LoggerInterface aLogger = LoggingHandler.createLogger();

	private final Properties aLangBundle;

	private final ArrayList<LocaleInfo> aLocaleInfoList;

	/**
	 * Creates a LocaleInfoLoader.
	 * @param langFile the propert file holding the language names, wrapped by the {@link LocaleInfo}
	 */
	LocaleInfoLoader(String langFile) {
		// The same list is cleared and refilled on every createList call, so earlier results
		// change with it.
		aLocaleInfoList = new ArrayList<LocaleInfo>();
		
		aLangBundle = new Properties();
		// The stream is null when the resource is missing, and Properties.load then throws a
		// NullPointerException, which the IOException handler does not catch.
		final InputStream inputStream = this.getClass().getClassLoader().getResourceAsStream(langFile);
		try {
			// If loading fails, the bundle stays empty, every add call logs a missing key, and the
			// list comes out empty.
			aLangBundle.load(inputStream);
		} catch (IOException e) {
			aLogger.error(UpdateServiceErrorCodes.EC_B6_02B, "Failed to load the language descriptions from " + langFile + " got: " + e.getMessage(), e);
		}
	}

	/**
	 * Creates the list of supported languages.
	 * @return the created list
	 */
	ArrayList<LocaleInfo> createList(){
		// Clearing first keeps repeated calls from adding duplicate entries.
		aLocaleInfoList.clear();
		add(new Locale("ja"), "lang_ja");
		add(new Locale("id"), "lang_id");
		add(new Locale("bg"), "lang_bg");
		add(new Locale("zh","HK"), "lang_zh_HK");
		add(new Locale("zh","TW"), "lang_zh_TW");
		add(new Locale("zh","CN"), "lang_zh_CN");
		add(new Locale("cs"), "lang_cs");
		add(new Locale("da"), "lang_da");
		add(Locale.GERMAN, "lang_de");
		add(Locale.ENGLISH, "lang_en");
		add(new Locale("es"), "lang_es");
		add(new Locale("es","MX"), "lang_es_MX");
		add(Locale.FRENCH, "lang_fr");
		add(new Locale("hr"), "lang_hr");
		add(new Locale("it"), "lang_it");
		add(new Locale("el"), "lang_el");
		add(new Locale("hu"), "lang_hu");
		add(new Locale("ko"), "lang_ko");
		add(new Locale("nl"), "lang_nl");
		add(new Locale("nb"), "lang_nb");
		add(new Locale("pt"), "lang_pt");
		add(new Locale("pt","BR"), "lang_pt_BR");
		add(new Locale("pl"), "lang_pl");
		add(new Locale("ro"), "lang_ro");
		add(new Locale("ru"), "lang_ru");
		add(new Locale("sr"), "lang_sr");
		add(new Locale("sk"), "lang_sk");
		add(new Locale("sl"), "lang_sl");
		add(new Locale("fi"), "lang_fi");
		add(new Locale("sv"), "lang_sv");
		add(new Locale("th"), "lang_th");
		add(new Locale("tr"), "lang_tr");
		add(new Locale("uk"), "lang_uk");
		add(new Locale("vi"), "lang_vi");

		// The list is sorted by description, so the order in which entries are added here does not
		// matter.
		Collections.sort(aLocaleInfoList, new LocaleInfoComparator()); 
		
		return aLocaleInfoList;
	}
	
	/**
	 * Adds a locale and its description to the ist.
	 * @param locale the {@link Locale} 
	 * @param propertyName property key to find the langugae description
	 */
	private void add(Locale locale, String propertyName) {
		String description = aLangBundle.getProperty(propertyName);
		// A locale whose key is missing or empty is logged and left out of the list.
		if (description == null || description.isEmpty()) {
			aLogger.error(UpdateServiceErrorCodes.EC_B6_02C, "Missing language description for key: " + propertyName);
		} else {
			aLocaleInfoList.add(new LocaleInfo(locale, description));
		}
	}
}
