/*
 * Answers a handshake by looking up the identification service named IDENTIFICATION_BHQ and
 * wrapping it in a DeviceHandshakeResult; the channel is never read or written.
 */
package com.velnenor.cs.device.io.bhq.handshake;

import com.velnenor.cs.device.io.generic.handshake.DeviceHandshakeResult;
import com.velnenor.cs.device.io.generic.handshake.GenericHandshake;
import com.velnenor.cs.device.io.generic.identification.IdentificationRunner;
import com.velnenor.cs.device.io.generic.identification.IdentificationServiceUtility;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import org.osgi.framework.FrameworkUtil;

public class BHQHandshake implements GenericHandshake {

  private IdentificationServiceUtility identificationServiceUtility;

  /**
   * Lets a caller supply the identification utility, so no OSGi bundle context is needed.
   */
  public BHQHandshake(IdentificationServiceUtility identificationServiceUtility) {
    this.identificationServiceUtility = identificationServiceUtility;
  }

  /**
   * Builds the utility from the bundle that loaded this class; that bundle must be active, or
   * getBundleContext returns null.
   */
  public BHQHandshake() {
    identificationServiceUtility =
        new IdentificationServiceUtility(FrameworkUtil.getBundle(getClass()).getBundleContext());
  }

  @Override
  public DeviceHandshakeResult performHandshake(GenericChannel channel) {
    IdentificationRunner identification = getIdentification();

    return new DeviceHandshakeResult(identification);
  }

  private IdentificationRunner getIdentification() {
    return identificationServiceUtility.getIdentificationService("IDENTIFICATION_BHQ");
  }
}
