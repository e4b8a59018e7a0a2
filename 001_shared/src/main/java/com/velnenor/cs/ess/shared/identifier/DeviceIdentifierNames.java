/*
 * Holds string constants that name device identifier keys, in a class that cannot be instantiated.
 */
package com.velnenor.cs.ess.shared.identifier;

public final class DeviceIdentifierNames
{
	public static final String MANUFACTURER_CODE = "ManufacturerCode";
	public static final String TAC = "TAC";
	/**
	 * MODEL_ID and MODEL_OBJECT_ID hold the same text, so either name finds the same entry.
	 */
	public static final String MODEL_ID = "ModelObjectId";
	public static final String UPDATE_PLATTFORM_KEY = "UpdatePlatformKey";
	public static final String MODEL = "Model";
	public static final String MODEL_OBJECT_ID = "ModelObjectId";
	public static final String PRODUCT_OBJECT_ID = "ProductObjectId";
	
	private DeviceIdentifierNames()
	{
		/*
		 * Should not be instantiated.
		 */
	}
}
