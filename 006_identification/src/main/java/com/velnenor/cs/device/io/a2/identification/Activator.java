/*
 * When the bundle starts, registers a factory for A2Identification under the key
 * "IDENTIFICATION_A2". Stopping the bundle runs no code here.
 */
package com.velnenor.cs.device.io.a2.identification;

import com.velnenor.cs.device.io.generic.identification.DefaultIdentificationFactory;
import com.velnenor.cs.device.io.generic.identification.IdentificationServiceUtility;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator
{
    @Override
    public void start(BundleContext context) throws Exception
    {
        IdentificationServiceUtility identificationServiceUtility = new IdentificationServiceUtility(context);
        // Passes the class rather than an instance, so creating each A2Identification is left to
        // DefaultIdentificationFactory.
        identificationServiceUtility
                .addIdentificationService("IDENTIFICATION_A2", new DefaultIdentificationFactory(
                        A2Identification.class));

    }

    @Override
    public void stop(BundleContext context) throws Exception
    {
    }
}
