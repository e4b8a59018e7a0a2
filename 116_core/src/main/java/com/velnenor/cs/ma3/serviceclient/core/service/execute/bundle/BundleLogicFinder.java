package com.velnenor.cs.ma3.serviceclient.core.service.execute.bundle;

import com.velnenor.cs.device.io.generic.servicelogic.GenericServiceLogic;
import com.velnenor.cs.device.io.generic.servicelogic.ServiceLogicUtility;
import com.velnenor.cs.ma.domain.service.ServiceException;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.service.ServiceType;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Utility to find service logic for services executed in generic bundle logic.
 * Logic is picked up from alive OSGi bundles with the service logic.
 * 
 */
public class BundleLogicFinder {

	/**
	 * Find service bundle logic for a service. This method does not throw
	 * exception if logic was not found.
	 * 
	 * @param type service type being searched.
	 * @param hwPlatform hardware platform that the service logic is for.
	 * @return service logic found from OSGi bundles, or null.
	 */
	public static GenericServiceLogic findServiceBundleLogic(ServiceType type,
			String hwPlatform) {
		// The bundle that holds the executor class supplies the context, so lookups see the
		// services visible to this bundle.
		Bundle existingBundle = FrameworkUtil.getBundle(BundleLogicExecutor.class);
		BundleContext casBundleContext = existingBundle.getBundleContext();
		ServiceLogicUtility casServiceLogicUtil = new ServiceLogicUtility(
				casBundleContext);
		// This returns null, not an exception, when no logic matches both the platform and the
		// type.
		GenericServiceLogic svcLogic = casServiceLogicUtil.getServiceLogic(
				hwPlatform, type);
		return svcLogic;
	}

	// Private constructor to hide default public constructor in public class
	private BundleLogicFinder() {
	}

	/**
	 * Get service logic for a service. Wrapper for a find method that
	 * converts null logic to exception.
	 * 
	 * @param type service type.
	 * @param hwPlatform hardware platform that the service logic is for.
	 * @return service logic found. Never null.
	 * @throws ServiceException in case of service logic resolution failure.
	 */
	public static GenericServiceLogic getServiceBundleLogic(ServiceType type,
			String hwPlatform) throws ServiceException {
		GenericServiceLogic svcLogic = findServiceBundleLogic(type,
				hwPlatform);
		if (svcLogic == null) {
			// Error code -103 goes with the MISSING_BUNDLE_LOGIC result type, and the message
			// names both search keys to help with diagnosis.
			throw new ServiceException(null, null,
					-103,
					ServiceResultType.MISSING_BUNDLE_LOGIC,
					"Missing bundle logic for service type: "
							+ type + " hardware platform: " + hwPlatform, null);
		}
		return svcLogic;
	}
}
