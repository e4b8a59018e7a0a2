package com.velnenor.cs.ess.shared.software;

/**
 * Display names differ from constant names, for example ENGINEERING is "Eng" and USER_DEBUG is
 * "UserDebug".
 */
public enum SoftwareVariant {
	USER_DEBUG("UserDebug"),
	USER("User"),
	ENGINEERING("Eng"),
	DEFAULT("Default");

	private final String aName;

	SoftwareVariant(String pName) {
		aName = pName;
	}

	/**
	 * Returns the variant corresponding to the provided name ignoring case.
	 * @param pName the name of the variant searched for.
	 * @return the enum matching the name.
	 * @throws IllegalArgumentException if the name isn't a known enum value.
	 */
	public static SoftwareVariant getVariantFromNameNoCase(String pName) {
		// Linear scan over all constants; a null name matches nothing and ends in the exception.
		for (SoftwareVariant vSwVariant : values()) {
			if(vSwVariant.getName().equalsIgnoreCase(pName)){
				return vSwVariant;
			}
		}
		throw new IllegalArgumentException("Unknown software variant: " + pName);
	}
	
	public String getName(){
		return aName;
	}
}
