package com.velnenor.cs.ma.fc.p2p;

import com.velnenor.cs.osgi.util.OSGiServiceLookUp;

/**
 * Creates and holds the single P2PController instance.
 */
public class P2PControllerFactory {
	private static P2PController aController;

	/**
	 * 
	 * @param pP2PConfiguration
	 * @param pFileServerPort
	 * @param pOSGiServiceLookUp
	 * @return
	 * @throws IllegalStateException if class has already been instantiated.
	 */
	public static synchronized P2PController create(String pP2PConfiguration,
			int pFileServerPort, OSGiServiceLookUp pOSGiServiceLookUp) {
		// Only one controller may ever exist. A second call throws instead of replacing it, even
		// with a different configuration.
		if (aController != null) {
			throw new IllegalStateException("Only one instance allowed");
		}
		aController = new P2PController(pOSGiServiceLookUp);
		aController.setConfig(pP2PConfiguration, pFileServerPort);
		return aController;
	}

	/**
	 * Returns null until create has been called.
	 */
	public static synchronized P2PController getController() {
		return aController;
	}
}
