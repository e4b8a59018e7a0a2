package com.velnenor.cs.ma.download.internal;

import com.velnenor.cs.generic.bind.MessageBinder;

import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Class that holds user messages.
 */
public class DownloadMessages {

	private static final String MESSAGES_FILE = "download_messages";

	/**
	 * The public fields are filled by name from the bundle when the class loads, so each field
	 * name must match a key in the messages file.
	 */
	public static String Downloading;
	public static String WaitingOnDownload;
	public static String PreparingDownload;
	public static String ServiceNotAccessibleAnymore;
	public static String ServiceNotAccessibleInvalidEnvironmentConfig;
	public static String SynchronizingProducts;
	public static String LocalDatabaseError;
	public static String CommunicationError;
	public static String ServiceNotMatchingAnymore;
	public static String ServiceDownloadError;
	public static String ServiceUpdateError;

	static {
		// Loading happens in the static initializer, so a missing bundle fails on first use of the
		// class.
		ResourceBundle vResourceBundle = PropertyResourceBundle.getBundle(MESSAGES_FILE);
		initialize(vResourceBundle);
	}
	
	/**
	 * Initializes the message binder and binds the fields in this class to their values.
	 * 
	 * @param pResourceBundle ResourceBundle objects contain locale-specific objects.
	 */
	private static void initialize(ResourceBundle pResourceBundle){
		MessageBinder vBinder = new MessageBinder();
		vBinder.bind(DownloadMessages.class, pResourceBundle);
	}
	
	/**
	 * Constructor defined to prevent instance creation.
	 */
	private DownloadMessages() {
		
	}
	
}
