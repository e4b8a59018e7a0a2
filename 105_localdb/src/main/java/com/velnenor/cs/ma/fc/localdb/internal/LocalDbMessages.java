/*
 * Loads the localdb_messages resource bundle once, during class initialization, and passes it with
 * this class to MessageBinder.bind. Nothing else assigns the public static String fields, so their
 * values come only from that binding. If the bundle is missing, getBundle throws
 * MissingResourceException and the class fails to initialize.
 */
package com.velnenor.cs.ma.fc.localdb.internal;

import com.velnenor.cs.generic.bind.MessageBinder;

import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public class LocalDbMessages {
	/** The name of the fragment for this modules messages. */
	private static final String MESSAGES_FILE = "localdb_messages";


	public static String ERROR_APP_METHOD_INITLOCALDB_FAILED_DB_ALREADY_OPEN;
	public static String ERROR_APP_METHOD_INITLOCALDB_FAILED_SETTING_UP_LOCAL_DB;
	public static String ERROR_APP_METHOD_INITLOCALDB_FAILED_UNKNOWN;
	public static String ERROR_APP_METHOD_INITLOCALDB_FAILED_UPDATING_LOCAL_DB;
	public static String ERROR_APP_METHOD_INITLOCALDB_MISSING_LIBRARIES;
	public static String InitLocalDbMethod_InitLocalDB;

	static
	{
		final ResourceBundle bundle = PropertyResourceBundle.getBundle(MESSAGES_FILE);
		initialize(bundle);
	}

	private static void initialize(final ResourceBundle aBundle)
	{
		final MessageBinder mb = new MessageBinder();
		mb.bind(LocalDbMessages.class, aBundle);
	}

	private LocalDbMessages()
	{
		//Don't do anything.
	}

}
