/*
 * Drives PROTROM sessions with a device through A2Connection objects fetched from the
 * A2ConnectionHelper singleton by fixed address bytes on every use. Each OTP getter sends an
 * intrinsic request and parses the reply into an IntrinsicResponseOtpDataAnswer, while getMeDomain
 * sends a different request byte and maps the returned domain bit to a name.
 * changeProtocolToProtrom takes the device out of its boot session: it sends "Q", waits for a
 * ready-to-receive message and then sends a Result message. Exchanges use a 120 000 ms timeout,
 * and error replies are logged with distinct error codes and raised as RemoteErrorException.
 */
package com.velnenor.cs.device.io.a2.protocol;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.a2.ProtromProtocol;
import com.velnenor.cs.device.io.a2.protocol.command.Message;
import com.velnenor.cs.device.io.a2.protocol.communication.A2Connection;
import com.velnenor.cs.device.io.a2.protocol.communication.A2ConnectionHelper;
import com.velnenor.cs.device.io.a2.protocol.communication.ErrorDataPduProtromMessage;
import com.velnenor.cs.device.io.a2.protocol.communication.IntrinsicRequestPduProtromMessage;
import com.velnenor.cs.device.io.a2.protocol.communication.IntrinsicResponseMeDomainAnswer;
import com.velnenor.cs.device.io.a2.protocol.communication.IntrinsicResponseOtpDataAnswer;
import com.velnenor.cs.device.io.a2.protocol.communication.IntrinsicResponsePduProtromMessage;
import com.velnenor.cs.device.io.a2.protocol.communication.ReadyToReceivePduProtromMessage;
import com.velnenor.cs.device.io.a2.protocol.communication.ResultPduProtromMessage;
import com.velnenor.cs.device.io.a2.protocol.logging.A2ProtocolErrorCodes;
import com.velnenor.cs.device.io.a2.protocol.utils.ProtromSendFileHelperImpl;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;
import com.velnenor.cs.ma.fc.device.channel.StreamingChannel;

import java.io.IOException;
import java.io.InputStream;

/**
 * Implementation of the PROTROM protocol
 */
public class ProtromProtocolImpl implements ProtromProtocol {

	/**
	 * Timeout in milliseconds used for PROTROM communication
	 */
	private final static int PROTROM_DEFAULT_TIMEOUT = 120000;

	private static LoggerInterface logger = LoggingHandler.createLogger();

	private ProtromSendFileHelperImpl protromSendFileHelper = new ProtromSendFileHelperImpl();


	public void sendProtromFile(GenericChannel channel, InputStream protromFile) throws IOException {
		// Passes three connections to the helper: the PROTROM one, plus application and CMP
		// connections whose second byte is 0x01 in both cases. The caller's stream and the 120 000
		// ms timeout are passed along with them.
		protromSendFileHelper.sendFile(getProtromConnection(channel), getApplicationConnection(channel, (byte) 0x01), getCmpConnection(channel, (byte) 0x01), protromFile, PROTROM_DEFAULT_TIMEOUT);
	}

	@Override
	public String getCid(GenericChannel channel) throws IOException {
		// Each OTP getter performs its own request/response exchange, so reading CID, IMEI, lock
		// status and PAF costs four round trips.
		IntrinsicResponseOtpDataAnswer otpData = requestOtpData(getProtromConnection(channel));
		return String.valueOf(otpData.getCid());
	}

	@Override
	public String getImei(GenericChannel channel) throws IOException {
		IntrinsicResponseOtpDataAnswer otpData = requestOtpData(getProtromConnection(channel));
		return otpData.getImei();
	}

	@Override
	public String getOtpLockedStatus(GenericChannel channel) throws IOException {
		IntrinsicResponseOtpDataAnswer otpData = requestOtpData(getProtromConnection(channel));
		return String.valueOf(otpData.isOtpLocked());
	}

	@Override
	public String getPaf(GenericChannel channel) throws IOException {
		IntrinsicResponseOtpDataAnswer otpData = requestOtpData(getProtromConnection(channel));
		return String.valueOf(otpData.getPaf());
	}

	@Override
	public String getMeDomain(GenericChannel channel) throws IOException {

		//Send protocol message requesting ME domain status
		IntrinsicRequestPduProtromMessage protromIntrinsicRequest = new IntrinsicRequestPduProtromMessage((byte) 0x00);
		// Request byte 0x00 asks for the ME domain, while requestOtpData uses 0x01 for OTP data;
		// the connection is fetched again for the reply with the same address bytes.
		getProtromConnection(channel).sendMessage(protromIntrinsicRequest, PROTROM_DEFAULT_TIMEOUT);

		Message protromMessage = getProtromConnection(channel).receiveMessage(PROTROM_DEFAULT_TIMEOUT);

		if (protromMessage instanceof ErrorDataPduProtromMessage) {
			String unexpectedError = new StringBuilder("Phone sends unexpected error message: ").append(protromMessage.toString()).toString();
			logger.warn(A2ProtocolErrorCodes.EC_F7_017, unexpectedError);
			throw new RemoteErrorException(protromMessage.toString());
		} else if (protromMessage instanceof IntrinsicResponsePduProtromMessage) {
			String result = "Undefined";
			IntrinsicResponsePduProtromMessage response = (IntrinsicResponsePduProtromMessage) protromMessage;
			IntrinsicResponseMeDomainAnswer meDomain = IntrinsicResponseMeDomainAnswer.createFromByteArray(response.getPayload());
			// Any domain value other than the five single-bit codes leaves the result at
			// "Undefined".
			switch (meDomain.getDomain()) {
			case 0x01:
				result = "Factory";
				break;
			case 0x02:
				result = "R&D";
				break;
			case 0x04:
				result = "Product";
				break;
			case 0x08:
				result = "Service";
				break;
			case 0x10:
				result = "Type approval";
				break;
			}
			return result;
		} else {
			// Any other message type is logged as a protocol violation and raised. This includes
			// null, if receiveMessage returns one, because null fails both instanceof checks.
			String unexpectedErrorMessage = new StringBuilder("Wrong response sent to intrinsic request PDU: ").append(protromMessage).toString();
			logger.warn(A2ProtocolErrorCodes.EC_F7_018, new StringBuilder("A2 protocol violation: ").append(unexpectedErrorMessage).toString());
			throw new RemoteErrorException(unexpectedErrorMessage);
		}
	}


	@Override
	public void changeProtocolToProtrom(GenericChannel channel) throws IOException {

		// We send "Q" to quit boot session.
		try {
			// The "Q" byte goes straight to the streaming sub-channel, not through an
			// A2Connection; a write failure is logged at info level and rethrown as
			// ChannelException.
			channel.getSubChannel(StreamingChannel.class).writeBytes("Q".getBytes());
		} catch (IOException e) {
			String errorMessage = "Error while quitting boot session";
			logger.info(errorMessage);
			throw new ChannelException(errorMessage);
		}

		// A single 120 000 ms deadline covers the whole wait, however many messages arrive.
		long expirationTime = System.currentTimeMillis() + PROTROM_DEFAULT_TIMEOUT;
		boolean end = false;
		while (!end) {

			long timeLeft = expirationTime - System.currentTimeMillis();
			// Clamps to 1 ms so that the receive timeout passed below stays positive even when the
			// deadline has just passed.
			if (timeLeft < 1) {
				timeLeft = 1;
			}

			Message protromMessage = getProtromConnection(channel).receiveMessage((int) timeLeft);
			// Only a ready-to-receive message ends the wait normally. An error message aborts with
			// RemoteErrorException, and any other message is logged while the loop keeps waiting.
			if (protromMessage instanceof ReadyToReceivePduProtromMessage) {
				end = true;
			} else if (protromMessage instanceof ErrorDataPduProtromMessage) {
				String unexpectedError = new StringBuilder("Phone sends unexpected error message: ").append(protromMessage.toString()).toString();
				logger.warn(A2ProtocolErrorCodes.EC_F7_019, unexpectedError);
				throw new RemoteErrorException(protromMessage.toString());
			} else {
				String message = new StringBuilder("Wrong message received: ").append(protromMessage).toString();
				logger.warn(A2ProtocolErrorCodes.EC_F7_01A, message);
			}

			long timeCurrent = System.currentTimeMillis();
			// The loop also stops once the deadline passes, whether or not ready-to-receive
			// arrived, and the Result message below is sent in either case.
			if (expirationTime <= timeCurrent) {
				end = true;
			}
		}

		// We send "Result" to make the phone completely switch to PROTROM protocol.
		ResultPduProtromMessage protromResultRequest = new ResultPduProtromMessage(true);
		// Result is created with true and sent on the PROTROM connection with the full default
		// timeout.
		getProtromConnection(channel).sendMessage(protromResultRequest, PROTROM_DEFAULT_TIMEOUT);

	}


	/**
	 * Get PROTROM protocol connection from the connection helper
	 */
	private A2Connection getProtromConnection(GenericChannel channel) {
		// All PROTROM traffic uses address bytes 0xFB and 0xEE; callers fetch the connection on
		// each use rather than keeping it.
		return A2ConnectionHelper.getInstance().getConnection(channel, (byte) 0xFB, (byte) 0xEE);
	}

	/**
	 * Get application connection from the connection helper
	 */
	private A2Connection getApplicationConnection(GenericChannel channel, byte tid) {
		// The tid argument is the second address byte; sendProtromFile passes 0x01.
		return A2ConnectionHelper.getInstance().getConnection(channel, (byte) 0x06, tid);
	}

	/**
	 * Get CmpConnection from the connection helper
	 */
	private A2Connection getCmpConnection(GenericChannel channel, byte cmp) {
		// Uses address byte 0x01 plus the cmp argument; sendProtromFile passes 0x01.
		return A2ConnectionHelper.getInstance().getConnection(channel, (byte) 0x01, cmp);
	}

	/**
	 * Sends request byte 0x01 and reads one reply; only an intrinsic response is parsed, with its
	 * payload decoded into OTP fields, while error messages and any other type are logged with
	 * their own codes and thrown as RemoteErrorException.
	 */
	private IntrinsicResponseOtpDataAnswer requestOtpData(A2Connection protromConnection) throws IOException {
		//Send protocol message requesting OTP data
		IntrinsicRequestPduProtromMessage protromIntrinsicRequest = new IntrinsicRequestPduProtromMessage((byte) 0x01);
		protromConnection.sendMessage(protromIntrinsicRequest, PROTROM_DEFAULT_TIMEOUT);

		Message protromMessage = protromConnection.receiveMessage(PROTROM_DEFAULT_TIMEOUT);

		if (protromMessage instanceof ErrorDataPduProtromMessage) {
			String unexpectedError = new StringBuilder("Phone sends unexpected error message: ").append(protromMessage.toString()).toString();
			logger.warn(A2ProtocolErrorCodes.EC_F7_01B, unexpectedError);
			throw new RemoteErrorException(protromMessage.toString());
		} else if (protromMessage instanceof IntrinsicResponsePduProtromMessage) {
			IntrinsicResponsePduProtromMessage response = (IntrinsicResponsePduProtromMessage) protromMessage;
			return IntrinsicResponseOtpDataAnswer.createFromByteArray(response.getPayload());
		} else {
			String unexpectedErrorMessage = new StringBuilder("Wrong response sent to intrinsic request PDU: ").append(
					protromMessage).toString();
			logger.warn(A2ProtocolErrorCodes.EC_F7_01C, new StringBuilder("A2 protocol violation: ").append(
					unexpectedErrorMessage).toString());
			throw new RemoteErrorException(unexpectedErrorMessage);
		}
	}
}
