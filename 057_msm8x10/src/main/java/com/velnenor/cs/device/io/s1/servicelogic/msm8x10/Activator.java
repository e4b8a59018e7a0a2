/*
 * Publishes six service-logic factories for the HW_PLATFORM_S1_MSM8x10 platform, but only after a
 * HWPlatformDescriptionService has been configured with that platform. start subscribes to
 * registration events for that service type and then makes a first attempt, and serviceChanged
 * repeats the attempt whenever such a service appears. When one is unregistering, serviceChanged
 * drops the factories. The registrations are kept in aServices, which start, stop and the listener
 * share. registerServices only fills that list while it is empty, so repeated REGISTERED events do
 * not publish duplicates.
 */
package com.velnenor.cs.device.io.s1.servicelogic.msm8x10;

import com.velnenor.cs.device.io.generic.servicelogic.DefaultServiceLogicFactory;
import com.velnenor.cs.device.io.generic.servicelogic.ServiceLogicUtility;
import com.velnenor.cs.device.io.hw.platform.HWPlatformDescriptionService;
import com.velnenor.cs.ma.domain.service.ServiceType;

import java.util.LinkedList;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Filter;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceListener;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;

/**
 * The bundle activator for the S1 MSM8x10 service logic capability.
 *
 */
public class Activator implements BundleActivator, ServiceListener
{
  /**
   * The same key is given to configure and to unconfigure, so stop removes exactly the entry that
   * start or serviceChanged set.
   */
  private static final String PLATFORM_KEY = "SHUANG";
  private static final String HW_PLATFORM_S1_MSM8x10 = "HW_PLATFORM_S1_MSM8x10";
  /**
   * Holds the registrations returned by addServiceLogic so they can be unregistered later; an
   * empty list means nothing is currently published.
   */
  private LinkedList<ServiceRegistration<?>> aServices = new LinkedList<ServiceRegistration<?>>();

  /**
   * {@inheritDoc}
   */
  @Override
  public void start(BundleContext pContext) throws Exception
  {
    // Matches only services registered under the HWPlatformDescriptionService interface name.
    Filter vFilter = FrameworkUtil.createFilter("(objectClass=" +
        HWPlatformDescriptionService.class.getName() + ")");
    // The listener is added before the first attempt, so a description service that registers
    // right after the check below still triggers registration.
    pContext.addServiceListener(this, vFilter.toString());
    // When no description service exists yet, nothing is published here and serviceChanged does it
    // once one arrives.
    if (setPlatformDescription(pContext))
    {
      registerServices(new ServiceLogicUtility(pContext));
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void stop(BundleContext pContext) throws Exception
  {
    // The listener goes first, so a service event during teardown cannot republish logics that are
    // being unregistered.
    pContext.removeServiceListener(this);
    unregisterServices();
    unsetPlatformDescription(pContext);
  }

  /**
   * Registers all services
   * @param pUtility the utility used to add the service logics
   */
  private void registerServices(ServiceLogicUtility pUtility)
  {
    // Guard against a second REGISTERED event, or start followed by an event, adding a second set
    // of six registrations.
    if (aServices.isEmpty())
    {
      // All six service types are bound to the same platform id, each with a factory for its own
      // logic class.
      aServices.add(pUtility.addServiceLogic(HW_PLATFORM_S1_MSM8x10, ServiceType.UPDATE,
          new DefaultServiceLogicFactory(S1MSM8x10SU.class)));
      
      aServices.add(pUtility.addServiceLogic(HW_PLATFORM_S1_MSM8x10, ServiceType.UPDATE_CONTENT_ERASE,
          new DefaultServiceLogicFactory(S1MSM8x10SUCE.class)));
      
      aServices.add(pUtility.addServiceLogic(HW_PLATFORM_S1_MSM8x10, ServiceType.MEM_STICK_CONTENT_LOAD,
          new DefaultServiceLogicFactory(S1MSM8x10MSCL.class)));
      
      aServices.add(pUtility.addServiceLogic(HW_PLATFORM_S1_MSM8x10, ServiceType.REFURBISH,
          new DefaultServiceLogicFactory(S1MSM8x10Refurbish.class)));
      
      aServices.add(pUtility.addServiceLogic(HW_PLATFORM_S1_MSM8x10, ServiceType.CUSTOMIZE,
          new DefaultServiceLogicFactory(S1MSM8x10Cust.class)));
      
      aServices.add(pUtility.addServiceLogic(HW_PLATFORM_S1_MSM8x10, ServiceType.ACTIVATION,
          new DefaultServiceLogicFactory(S1MSM8x10Activation.class)));
    }
  }

  /**
   * Sets the device hardware platform
   * @param pContext the BundleContext
   * @return true if the HW Platform is set, false otherwise
   */
  private boolean setPlatformDescription(BundleContext pContext)
  {
    // getServiceReference returns null when no matching service is registered; if several are, the
    // framework picks one by ranking.
    ServiceReference<HWPlatformDescriptionService> vDescriptionService = pContext
        .getServiceReference(HWPlatformDescriptionService.class);
    if (vDescriptionService != null)
    {
      HWPlatformDescriptionService vHwPlatformDescriptionService = pContext
          .getService(vDescriptionService);
      // Sets PLATFORM_KEY to the MSM8x10 platform id, which is the same id the factories below are
      // registered under.
      vHwPlatformDescriptionService.configure(PLATFORM_KEY, HW_PLATFORM_S1_MSM8x10);
      return true;
    }
    return false;
  }

  /**
   * Unsets the previously set hardware platform
   * @param pContext the BundleContext
   */
  private void unsetPlatformDescription(BundleContext pContext)
  {
    ServiceReference<HWPlatformDescriptionService> vDescriptionService = pContext
        .getServiceReference(HWPlatformDescriptionService.class);
    // If the description service is already gone, there is nothing to unconfigure and the step is
    // skipped.
    if (vDescriptionService != null)
    {
      HWPlatformDescriptionService vHwPlatformDescriptionService = pContext
          .getService(vDescriptionService);
      vHwPlatformDescriptionService.unconfigure(PLATFORM_KEY);
    }
  }

  /**
   * Unregister all services
   */
  private void unregisterServices()
  {
    // Each registration is unregistered and the list is then cleared, so a later registerServices
    // sees it empty and can publish again.
    for (ServiceRegistration<?> vServiceRegistration : aServices)
    {
      vServiceRegistration.unregister();
    }
    aServices.clear();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void serviceChanged(ServiceEvent pEvent)
  {
    // The event carries no BundleContext, so this bundle's own context is looked up through
    // FrameworkUtil.
    if (pEvent.getType() == ServiceEvent.REGISTERED)
    {
      Bundle vBundle = FrameworkUtil.getBundle(this.getClass());
      if (setPlatformDescription(vBundle.getBundleContext()))
      {
        registerServices(new ServiceLogicUtility(vBundle.getBundleContext()));
      }
    }
    else if (pEvent.getType() == ServiceEvent.UNREGISTERING)
    {
      unregisterServices();
    }
  }
}
