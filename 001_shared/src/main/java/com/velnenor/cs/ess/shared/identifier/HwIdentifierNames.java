/*
 * Holds string constants that name hardware identifier keys, in a class that cannot be
 * instantiated.
 */
package com.velnenor.cs.ess.shared.identifier;

public final class HwIdentifierNames
{
	/**
	 * The deprecated HWCUSTOMIZATION and HWSETUPKEY hold the same text as these two, so old and
	 * new names reach the same entry.
	 */
	public static final String HW_CUSTOMIZATION_KEY = "HwCustomizationKey";
	public static final String HW_SETUP_KEY = "HwSetupKey";
	public static final String HW_VARIANT_ID = "HWVariantId";
	public static final String DRMKEY = "DRMKEY";
	/** @deprecated */
	@Deprecated
	public static final String HWCUSTOMIZATION = "HwCustomizationKey";
	/** @deprecated */
	@Deprecated
	public static final String HWSETUPKEY = "HwSetupKey";
	public static final String HWID = "HwId";
	
	private HwIdentifierNames()
	{
		/*
		 * Should not be instantiated.
		 */
	}
}
