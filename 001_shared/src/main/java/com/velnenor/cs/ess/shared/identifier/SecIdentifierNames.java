/*
 * Holds string constants that name security identifier keys, in a class that cannot be
 * instantiated.
 */
package com.velnenor.cs.ess.shared.identifier;

public final class SecIdentifierNames
{
	public static final String COLOR = "Color";
	public static final String SW_AID = "SW_AID";
	public static final String SECURITYSTATE = "SecurityState";
	/** @deprecated */
	@Deprecated
	public static final String SECURITYSTATEKEY = "SecurityStateKey";
	/**
	 * This holds the same text as the deprecated SECURITYSTATEKEY, so both names reach the same
	 * entry, and it differs from SECURITYSTATE.
	 */
	public static final String SECURITY_STATE_KEY = "SecurityStateKey";
	public static final String SECURITY_STATE_TYPE = "SecurityStateType";
	public static final String SOFTWARE_CERTIFICATE_TYPE = "SoftwareCertificateType";

	private SecIdentifierNames()
	{
		/*
		 * Should not be instantiated.
		 */
	}
}
