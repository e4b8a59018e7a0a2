package com.velnenor.cs.ma3.updateservice.internal;

/**
 * ApplicationName holds the currently used localized application name.
 * 
 */
public enum ApplicationName {
	/**
	 * The Update Service application.
	 */
	UpdateService,

	/**
	 * The Update Service Pro application.
	 */
	UpdateServicePro;

	/**
	 * Holds a text with extra information about the application used at
	 * startup.
	 */
	private String aEnvironmentInfo;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		String name;

		// Enum constants are compared by declaration order, so 0 means this constant is
		// UpdateService.
		if (UpdateService.compareTo(this) == 0) {
			name = USMessages.USFrame_UpdateService;
		} else {
			// or UpdateServicePro
			name = USMessages.USFrame_UpdateServicePro;
		}

		return name;
	}

	/**
	 * Return a text with added environment information about the currently
	 * used application, if such exist.
	 * 
	 * @return The additional text information
	 */
	public String getEnvironmentInfo() {
		// Null until setEnvironmentInfo is called. Enum constants are shared, so the value is
		// visible to every user of the constant.
		return this.aEnvironmentInfo;
	}

	/**
	 * Sets the environment information.
	 * 
	 * @param aEnvironmentInfo
	 *            the environment info
	 */
	public void setEnvironmentInfo(String aEnvironmentInfo) {
		this.aEnvironmentInfo = aEnvironmentInfo;
	}

}
