/*
 * Holds string constants that name software identifier keys, in a class that cannot be
 * instantiated.
 */
package com.velnenor.cs.ess.shared.identifier;

public final class SWIdentifierNames
{
	/** @deprecated */
	@Deprecated
	public static final String APPSW_ID = "AppSWId";
	/**
	 * APPSW_ID, marked deprecated above, keeps its own separate key text.
	 */
	public static final String APPSW_VERSION = "AppSWVer";
	public static final String ANDROID_VERSION = "AndroidVersion";
	public static final String CDF_ID = "CDFId";
	public static final String CDF_VERSION = "CDFVer";
	public static final String SONY_PRODUCT_CODE = "SonyProductCode";

	private SWIdentifierNames()
	{
		/*
		 * Should not be instantiated.
		 */
	}
}
