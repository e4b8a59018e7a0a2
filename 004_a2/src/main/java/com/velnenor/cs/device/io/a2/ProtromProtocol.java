package com.velnenor.cs.device.io.a2;

import com.velnenor.cs.device.io.generic.protocol.GenericProtocol;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;
import java.io.InputStream;

/**
 * The protrom-mode counterpart to A2Protocol. It shares several command bytes with it, but these
 * are sent over a channel that is in protrom mode.
 */
public interface ProtromProtocol extends GenericProtocol {

	// ================================================================================
	// File sending
	// ================================================================================

	// 0x12 - Sends dynamic protrom unit
	public void sendProtromFile(GenericChannel device, InputStream stream) throws IOException;

	// ================================================================================
	// Phone Info
	// ================================================================================

	// 0x07 - Responds with CID and SW Build Id
	public String getCid(GenericChannel device) throws IOException;

	// 0x07 - Responds with IMEI...?
	public String getImei(GenericChannel device) throws IOException;

	// 0x16
	public String getOtpLockedStatus(GenericChannel device) throws IOException;

	// 0x23
	public String getPaf(GenericChannel device) throws IOException;

	// 0x25 - Responds with Cert and so on
	public String getMeDomain(GenericChannel device) throws IOException;

	// ================================================================================
	// Protrom
	// ================================================================================

	// 0x04
	public void changeProtocolToProtrom(GenericChannel device) throws IOException;

}
