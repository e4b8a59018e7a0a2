package com.velnenor.cs.ma.client.yubikey;

import com.velnenor.cs.ma.client.api.IYubiKeyService;
import com.velnenor.cs.ma.client.yubikey.services.YubiKeyService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * The activator of the YubiKey service.
 */
public class Activator implements BundleActivator {

    /**
     * Starts the service.
     * @param pContext The context for registering the service.
     */
    public void start(BundleContext pContext) throws Exception {

        // A single instance is created per bundle start and shared by every consumer that looks up
        // the interface name; no properties are attached.
        IYubiKeyService vService = new YubiKeyService();
        // The service is registered under the interface name, so lookups must use IYubiKeyService
        // rather than the implementation class.
        pContext.registerService(IYubiKeyService.class.getName(), vService, null);
    }

    /**
     * Stops the service.
     * @param pContext The context.
     */
    public void stop(BundleContext pContext) throws Exception {
        // nothing to do here.
    }

}
