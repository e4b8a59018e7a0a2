package com.velnenor.cs.device.io.servicelogic.mgmnt.update;

import com.velnenor.cs.device.io.servicelogic.repo.ServiceLogicBundle;

import org.osgi.framework.Bundle;

/**
 * Filters that determine whether a plan item is applied or not.
 * 
 *
 */
public interface UpdateFilter {
	/**
	 * All filters given to UpdateItem.acceptedBy must return true. theBundle is null when the
	 * bundle is not installed.
	 */
	boolean accept(Bundle theBundle, ServiceLogicBundle theUpdate);
}
