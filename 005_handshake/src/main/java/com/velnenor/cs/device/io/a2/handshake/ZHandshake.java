package com.velnenor.cs.device.io.a2.handshake;

import com.velnenor.cs.device.io.a2.ICProtocol;
import com.velnenor.cs.device.io.generic.handshake.DeviceHandshakeResult;
import com.velnenor.cs.device.io.generic.handshake.GenericHandshake;
import com.velnenor.cs.device.io.generic.identification.IdentificationRunner;
import com.velnenor.cs.device.io.generic.identification.IdentificationServiceUtility;
import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;

import org.osgi.framework.FrameworkUtil;

/**
 * The Z handshake
 * This handshake queries the device platform through the IC protocol
 */
public class ZHandshake implements GenericHandshake {

	private ProtocolServiceUtility protocolServiceUtility;
	private IdentificationServiceUtility identificationServiceUtility;

	/**
	 * Creates the handshake with the given service utilities
	 * @param identificationServiceUtility utility providing the identification service
	 * @param protocolServiceUtility utility providing the IC protocol service
	 */
	public ZHandshake(IdentificationServiceUtility identificationServiceUtility, ProtocolServiceUtility protocolServiceUtility) {
		this.identificationServiceUtility = identificationServiceUtility;
		this.protocolServiceUtility = protocolServiceUtility;
	}

	/**
	 * Creates the handshake with service utilities bound to this bundle's context
	 */
	public ZHandshake() {
		this.identificationServiceUtility = new IdentificationServiceUtility(FrameworkUtil.getBundle(getClass()).getBundleContext());
		this.protocolServiceUtility = new ProtocolServiceUtility(FrameworkUtil.getBundle(getClass()).getBundleContext());
	}
	
	@Override
	public DeviceHandshakeResult performHandshake(GenericChannel channel) throws IOException {
		try {
			// Ask the connected device for its platform through the IC protocol
			ICProtocol icProtocol = protocolServiceUtility.getProtocolService("PROTOCOL_IC", ICProtocol.class);
			ICProtocol.IC_PLATFORM platform = icProtocol.getPlatform(channel);
			IdentificationRunner identificationService = identificationServiceUtility.getIdentificationService("IDENTIFICATION_A2");
			// Only these four platforms pass; any other value fails the handshake.
			switch (platform) {
				case DB_3200:
				case DB_3210:
				case DB_3350:
				case DB_3150:
					return new DeviceHandshakeResult(identificationService);
				default:
					throw new IOException("Illegal Z-handhsake platform: " + platform);
			}
		} catch (Exception e) {
			// Every failure, including the unsupported-platform one above, is wrapped again, so
			// only the message text is kept and the original exception is not attached as a cause.
			throw new IOException("Z HandshakeError" + e.getMessage());
		}
	}
}
