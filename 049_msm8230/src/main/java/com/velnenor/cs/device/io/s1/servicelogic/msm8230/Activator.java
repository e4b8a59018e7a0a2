/*
 * Registers this platform's service logic with the generic service-logic utility, but only once a
 * hardware platform description service exists, and withdraws it again on stop. start listens for
 * that service and also tries at once. Each successful try maps both EROM identifiers to the
 * platform key and then registers eight factories, one per service type. serviceChanged repeats
 * the attempt on REGISTERED and drops the registrations on UNREGISTERING. The services list is the
 * shared state: registerServices only runs while it is empty, and unregisterServices empties it.
 */
package com.velnenor.cs.device.io.s1.servicelogic.msm8230;

import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.device.io.generic.servicelogic.DefaultServiceLogicFactory;
import com.velnenor.cs.device.io.generic.servicelogic.ServiceLogicUtility;
import com.velnenor.cs.device.io.hw.platform.HWPlatformDescriptionService;

import java.util.Iterator;
import java.util.LinkedList;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceListener;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;

public class Activator implements BundleActivator, ServiceListener {

	/**
	 * Platform key used both when configuring the description service and when adding service
	 * logic, so the two sides must use the same value.
	 */
	private static final String HW_PLATFORM_S1_MSM8230 = 
			"HW_PLATFORM_S1_MSM8230";

	/**
	 * The two EROM identifiers that configure maps to the platform key; unsetPlatformDescription
	 * removes the same two.
	 */
	private static final String EROM_1269_1300 = "1269-1300";
	private static final String EROM_1271_1024 = "1271-1024";

	/**
	 * Registrations made by registerServices; a non-empty list means they are already registered.
	 */
	private LinkedList<ServiceRegistration<?>> services =
			new LinkedList<ServiceRegistration<?>>();
	
	@Override
	public void start(BundleContext context) throws Exception {
      // The listener is added before the first lookup, so a description service that registers in
      // between is still caught; if both paths succeed, the isEmpty guard keeps a single set.
      context.addServiceListener(
              this, FrameworkUtil.createFilter("(objectClass=" + 
      		        HWPlatformDescriptionService.class.getName() + ")")
              .toString());

      // If no description service exists yet, nothing is registered here; the REGISTERED event
      // does it later.
      if(setPlatformDescription(context)) {
          registerServices(new ServiceLogicUtility(context));
      }
	}

	@Override
	public void stop(BundleContext context) throws Exception {
	  // The listener is removed first so that no event can re-register the service logic during
	  // teardown.
	  context.removeServiceListener(this);
	  unregisterServices();
	  unsetPlatformDescription(context);
	}

	private void registerServices(ServiceLogicUtility serviceLogicUtils) {
		// Skips a second registration when start and a REGISTERED event both succeed.
		if(services.isEmpty()) {
			// Each call pairs the platform key with one service type and a factory for the class
			// that handles it; the returned registration is kept for unregisterServices.
			services.add(
				serviceLogicUtils.addServiceLogic(
					HW_PLATFORM_S1_MSM8230,
					ServiceType.SOFTWARE_UPDATE,
					new DefaultServiceLogicFactory(S1MSM8230SU.class))
			);
			
			services.add(
				serviceLogicUtils.addServiceLogic(
					HW_PLATFORM_S1_MSM8230,
					ServiceType.SOFTWARE_UPDATE_CONTENT_ERASE,
					new DefaultServiceLogicFactory(S1MSM8230SUCE.class))
			);
			
			services.add(
				serviceLogicUtils.addServiceLogic(
					HW_PLATFORM_S1_MSM8230,
					ServiceType.SOFTWARE_UPDATE_CONTENT_REFRESH,
					new DefaultServiceLogicFactory(S1MSM8230SUCR.class))
			);

			services.add(
				serviceLogicUtils.addServiceLogic(
					HW_PLATFORM_S1_MSM8230,
					ServiceType.MEM_STICK_CONTENT_LOAD,
					new DefaultServiceLogicFactory(S1MSM8230MSCL.class))
			);

			services.add(
				serviceLogicUtils.addServiceLogic(
					HW_PLATFORM_S1_MSM8230,
					ServiceType.REFURBISH,
					new DefaultServiceLogicFactory(S1MSM8230Refurbish.class))
			);

			services.add(
				serviceLogicUtils.addServiceLogic(
					HW_PLATFORM_S1_MSM8230,
					ServiceType.CUSTOMIZE,
					new DefaultServiceLogicFactory(S1MSM8230Cust.class))
			);
			
			services.add(
				serviceLogicUtils.addServiceLogic(
					HW_PLATFORM_S1_MSM8230,
					ServiceType.ACTIVATION,
					new DefaultServiceLogicFactory(S1MSM8230Activation.class))
			);
			
			services.add(
				serviceLogicUtils.addServiceLogic(
					HW_PLATFORM_S1_MSM8230,
					ServiceType.OTHER,
					new DefaultServiceLogicFactory(S1MSM8230Other.class))
			);
		} 
		
	}
	
	/**
	 * Returns true only when a description service reference is found, after both EROM identifiers
	 * have been configured; with no reference it returns false and configures nothing.
	 */
	private boolean setPlatformDescription(BundleContext context) {
		boolean platformConfigurationIsDone = false;
        ServiceReference __ref = 
                context.getServiceReference(HWPlatformDescriptionService.class);

        if (__ref != null) {
        	HWPlatformDescriptionService __hwPDS = 
                    (HWPlatformDescriptionService) context.getService(__ref);
            __hwPDS.configure(EROM_1269_1300, HW_PLATFORM_S1_MSM8230);
            __hwPDS.configure(EROM_1271_1024, HW_PLATFORM_S1_MSM8230);
            
            platformConfigurationIsDone = true;
        }
        
        return platformConfigurationIsDone;
	}
	
	private void unsetPlatformDescription(BundleContext context) {
		ServiceReference __ref = 
                context.getServiceReference(HWPlatformDescriptionService.class);
		
        if (__ref != null) {
        	HWPlatformDescriptionService __hwPDS = 
                    (HWPlatformDescriptionService) context.getService(__ref);
            __hwPDS.unconfigure(EROM_1269_1300);
            __hwPDS.unconfigure(EROM_1271_1024);
        }
		
	}

	private void unregisterServices() {
		// Unregisters every stored registration and then clears the list, so a later
		// registerServices call can run again.
		for (Iterator iterator = services.iterator(); iterator.hasNext();) {
			ServiceRegistration registration = (ServiceRegistration) iterator.next();
			registration.unregister();
		}
		services.clear();
	}

	@Override
	public void serviceChanged(ServiceEvent event) {
		// Only description service events arrive because of the filter set in start; the context
		// is fetched through FrameworkUtil because the activator does not keep one. MODIFIED
		// events are ignored.
		if(event.getType() == ServiceEvent.REGISTERED) {
			Bundle currentBundle =
					FrameworkUtil.getBundle(this.getClass());
			if(setPlatformDescription(currentBundle.getBundleContext())) {
				registerServices(new ServiceLogicUtility(currentBundle.getBundleContext()));
			}
		} else if(event.getType() == ServiceEvent.UNREGISTERING) {
			unregisterServices();
		}
	}

}
