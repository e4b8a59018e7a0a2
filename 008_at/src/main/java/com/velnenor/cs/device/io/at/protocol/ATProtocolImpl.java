/*
 * Talks to a modem with AT commands over the StreamingChannel sub-channel of a GenericChannel.
 * Each public method writes one command with CRLF appended, then reads the reply through
 * readATResponse. That method collects bytes until the expected terminator or the text ERROR
 * appears, then trims the reply. Some methods pass the result through checkNoError so that an
 * error reply becomes an IOException, while the others return or drop the bare ERROR marker. The
 * class has no instance fields, so calls share only the channel they are given.
 */
package com.velnenor.cs.device.io.at.protocol;

import com.velnenor.cs.device.io.generic.protocol.interfaces.ATProtocol;
import com.velnenor.cs.generic.checksum.LuhnChecksum;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;
import com.velnenor.cs.ma.fc.device.channel.StreamingChannel;

import java.io.IOException;
import java.util.Arrays;

/**
 * Implementation of the AT protocol.
 *
 */
public class ATProtocolImpl implements ATProtocol {

    private static final String AT_ZUS = "AT*ZUS=1";
    private static final String ATE0 = "ATE0";
    private static final String AT_GMM = "AT+GMM";
    private static final String AT_GMR = "AT+GMR";
    private static final String AT_CGMR = "AT+CGMR";
    private static final String AT_ZPPI8 = "AT*ZPPI=8";
    private static final String AT_ZPPI23 = "AT*ZPPI=23";
    private static final String AT_ZPPI = "AT*ZPPI=?";
    private static final String AT_CGSN = "AT+CGSN";
    private static final String AT_CSCS = "AT+CSCS=\"UTF-8\"";
    private static final String AT_ECSCA = "AT*ECSCA";
    private static final String AT_SET_FLAFLA = "AT*SEFLAFLA=1";
    private static final String AT_CFUN = "AT+CFUN=0";

    private static final String CRLF = "\r\n";
    private static final String OK_SEQUENCE = CRLF + "OK" + CRLF;
    private static final String ERROR = "ERROR";
    private static final String CONNECT_SEQUENCE = CRLF + "CONNECT" + CRLF;

    /**
     * isActivated compares its six-byte binary reply against this array, and only an exact match
     * makes it return false.
     */
    private static final byte[] CSCA_NEED_ACTIVATION = new byte[]{
        (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x01, (byte)0x00, (byte)0x36
    };

    /**
     * 2500 ms read timeout.
     */
    private static final int READ_TIMEOUT = 2500;

    /**
     * {@inheritDoc}
     */
    @Override
    public AT_PLATFORM getATPlatform(GenericChannel channel) throws IOException {
        // The reply to the query is checked for the digits 23 anywhere in it. An ERROR reply
        // contains no 23, so it yields CENTRAL.
        channel.getSubChannel(StreamingChannel.class).writeBytes((AT_ZPPI + CRLF).getBytes());
        String platform = readATResponse(channel, OK_SEQUENCE);
        if (platform.contains("23")) {
            return AT_PLATFORM.OPEN_09;
        } else {
            return AT_PLATFORM.CENTRAL;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setBootFlag(GenericChannel channel) throws IOException {
        channel.getSubChannel(StreamingChannel.class).writeBytes((AT_SET_FLAFLA + CRLF).getBytes());
        // An ERROR reply becomes an IOException, and any other text is accepted.
        checkNoError(readATResponse(channel, OK_SEQUENCE));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void restart(GenericChannel channel) throws IOException {
        channel.getSubChannel(StreamingChannel.class).writeBytes((AT_CFUN + CRLF).getBytes());
        checkNoError(readATResponse(channel, OK_SEQUENCE));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void disableEcho(GenericChannel channel) throws IOException {
        channel.getSubChannel(StreamingChannel.class).writeBytes((ATE0 + CRLF).getBytes());
        // The reply is read only to consume it, so an ERROR reply is not reported.
        readATResponse(channel, OK_SEQUENCE);
    }

    /**
     * {@inheritDoc}
     */
    public void readStackedResponse(GenericChannel channel) {
        // Reads and discards one pending OK-terminated reply, swallowing any IOException, such as
        // one raised while waiting, so the caller never sees a failure.
        try {
            readATResponse(channel, OK_SEQUENCE);
        } catch (IOException ignore) {
            // Ignored.
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void selectTEChar(GenericChannel channel) throws IOException {
        channel.getSubChannel(StreamingChannel.class).writeBytes((AT_CSCS + CRLF).getBytes());
        readATResponse(channel, OK_SEQUENCE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void startupUSB(GenericChannel channel) throws IOException {
        channel.getSubChannel(StreamingChannel.class).writeBytes((AT_ZUS + CRLF).getBytes());
        readATResponse(channel, OK_SEQUENCE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getSoftwareInfo(GenericChannel channel) throws IOException {
        channel.getSubChannel(StreamingChannel.class).writeBytes((AT_GMR + CRLF).getBytes());
        // Returns the trimmed reply, or the plain string ERROR, because this reply is not checked.
        return readATResponse(channel, OK_SEQUENCE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getCDFId(GenericChannel channel) throws IOException {
        channel.getSubChannel(StreamingChannel.class).writeBytes((AT_ZPPI8 + CRLF).getBytes());
        String cdfId = readATResponse(channel, OK_SEQUENCE);
        // Both the one-digit and two-digit prefix forms are stripped, and then surrounding quotes
        // are removed. For example, the reply *ZPPI: 8,"ABC" loses 9 characters to become "ABC",
        // and then becomes ABC.
        if (cdfId.startsWith("*ZPPI: 8,")) {
            cdfId = cdfId.substring(9);
        }
        if (cdfId.startsWith("*ZPPI: 08,")) {
            cdfId = cdfId.substring(10);
        }
        if (cdfId.startsWith("\"")) {
            cdfId = cdfId.substring(1);
        }
        if (cdfId.endsWith("\"")) {
            cdfId = cdfId.substring(0, cdfId.length() - 1);
        }
        return cdfId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getACPU(GenericChannel channel) throws IOException {
        channel.getSubChannel(StreamingChannel.class).writeBytes((AT_ZPPI23 + CRLF).getBytes());
        String acpu = readATResponse(channel, OK_SEQUENCE);
        // The prefix *ZPPI: 23, is 10 characters long. For example, the reply *ZPPI: 23,"X1"
        // becomes "X1", and then becomes X1.
        if (acpu.startsWith("*ZPPI: 23,")) {
            acpu = acpu.substring(10);
        }
        if (acpu.startsWith("\"")) {
            acpu = acpu.substring(1);
        }
        if (acpu.endsWith("\"")) {
            acpu = acpu.substring(0, acpu.length() - 1);
        }
        return acpu;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getImei(GenericChannel channel) throws IOException {
        channel.getSubChannel(StreamingChannel.class).writeBytes((AT_CGSN + CRLF).getBytes());
        // The raw AT+CGSN text is passed to LuhnChecksum.get15DigitImei. If the modem answered
        // with an error, an IOException is thrown instead.
        return LuhnChecksum.get15DigitImei(checkNoError(readATResponse(channel, OK_SEQUENCE)));
    }

    @Override
    public boolean isActivated(GenericChannel channel) throws IOException {
        channel.getSubChannel(StreamingChannel.class).writeBytes((AT_ECSCA + CRLF).getBytes());
        // Unlike the other commands, this one waits for CONNECT instead of OK, and it stops early
        // if ERROR arrives first.
        String response = readATResponse(channel, CONNECT_SEQUENCE);

        byte[] result = null;

        if (!response.contains(ERROR)) {
            // After CONNECT, six fixed bytes are written, exactly six bytes are read back, and
            // then one closing byte is written. Each byte is used as given in the code.
            channel.getSubChannel(StreamingChannel.class).writeBytes(new byte[]{0x00,0x00,0x00,0x00,0x00,0x1A});
            result = channel.getSubChannel(StreamingChannel.class).readBytes(6);

            channel.getSubChannel(StreamingChannel.class).writeBytes(new byte[]{0x1B});
        }

        // If the command reply contained ERROR, result stays null, and Arrays.equals of null with
        // the array is false, so true is returned. Any six bytes other than CSCA_NEED_ACTIVATION
        // also give true.
        return !Arrays.equals(result, CSCA_NEED_ACTIVATION);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getModel(GenericChannel channel) throws IOException {
        channel.getSubChannel(StreamingChannel.class).writeBytes((AT_GMM + CRLF).getBytes());
        // An ERROR reply becomes an IOException, and otherwise the trimmed model text is returned.
        return checkNoError(readATResponse(channel, OK_SEQUENCE));
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public String getAppSW(GenericChannel channel) throws IOException {
        channel.getSubChannel(StreamingChannel.class).writeBytes((AT_CGMR + CRLF).getBytes());
        // The reply is not checked, so ERROR comes back as a string.
        return readATResponse(channel, OK_SEQUENCE);
    }

    /**
     * Throws an IOException when the reply from readATResponse is the error marker.
     */
    private static String checkNoError(String response) throws IOException {
        // An exact match is enough because readATResponse replaces the whole error reply with the
        // bare string ERROR.
        if (ERROR.equals(response)) {
            throw new IOException("Modem answered with " + ERROR);
        }
        return response;
    }

    private String readATResponse(GenericChannel channel, String delimiter) throws IOException {
        // The timeout is set on every call before reading, so each single-byte read below uses
        // READ_TIMEOUT.
        channel.getSubChannel(StreamingChannel.class).setReadTimeout(READ_TIMEOUT);

        StringBuilder response = new StringBuilder();
        // The bytes are read one at a time so that the loop stops right after the delimiter or
        // ERROR is complete.
        while (!response.toString().contains(delimiter) && !response.toString().contains(ERROR)) {
            response.append(new String(channel.getSubChannel(StreamingChannel.class).readBytes(1)));
        }
        String strResponse;
        if (!response.toString().contains(ERROR)) {
            // The loop ends as soon as the delimiter appears, so the buffer ends with it. For
            // example, \r\nX\r\n\r\nOK\r\n minus \r\nOK\r\n leaves \r\nX\r\n.
            strResponse = response.substring(0, response.length() - delimiter.length());
            // Leading and trailing CRLF pairs are removed, so \r\nX\r\n becomes X.
            while (strResponse.startsWith(CRLF)) {
                strResponse = strResponse.substring(CRLF.length());
            }
            while (strResponse.endsWith(CRLF)) {
                strResponse = strResponse.substring(0, strResponse.length() - CRLF.length());
            }
        } else {
            // Any text received before ERROR is dropped, and only the marker is returned.
            strResponse = ERROR;
        }
        return strResponse;
    }
}
