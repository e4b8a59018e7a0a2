/*
 * Registers, when the bundle starts, a handshake factory that builds BHQHandshake for devices
 * matching one vendor and product id pair.
 */
package com.velnenor.cs.device.io.bhq.handshake;

import com.velnenor.cs.device.io.generic.handshake.DefaultHandshakeFactory;
import com.velnenor.cs.device.io.generic.handshake.HandshakeServiceUtility;
import com.velnenor.cs.osdeviceservice.api.VidPid;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

  @Override
  public void start(BundleContext context) throws Exception {
    // The factory receives BHQHandshake.class rather than a built handshake, and the pair of ids
    // is passed as given.
    new HandshakeServiceUtility(context).addHandshakeVidPidService(new VidPid(4046, 37160),
        new DefaultHandshakeFactory(BHQHandshake.class));
  }

  @Override
  public void stop(BundleContext context) throws Exception {

  }

}
