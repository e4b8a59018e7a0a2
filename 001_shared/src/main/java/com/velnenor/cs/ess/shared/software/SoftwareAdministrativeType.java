/*
 * Lists the two administrative kinds, each carrying a name equal to its constant.
 */
package com.velnenor.cs.ess.shared.software;

public enum SoftwareAdministrativeType {
	SOFTWARE("SOFTWARE"),
	TRACK("TRACK")  ;

	private final String aName;

	SoftwareAdministrativeType(String pName) {
		aName = pName;
	}
	
	public String getName(){
		return aName;
	}

}
