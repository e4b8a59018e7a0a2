/*
 * Builds a DHCPINFORM request byte by byte, sends it over UDP from the client port to the server
 * port, and scans the replies for the WPAD option, which carries a proxy auto-configuration script
 * URL. getScriptURL drives the attempts of getURLinternal. That method writes the fixed BOOTP
 * header and options, waits for a reply whose transaction ID matches, and hands the options area
 * to handleOptions. handleOptions may set the two overload flags while parsing the main options.
 * getURLinternal reads those flags afterwards to decide whether the file and sname fields are
 * parsed as extra options, so the main area must be parsed first.
 */
package com.velnenor.swup.network.proxy.win32;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Random;

/**
 * Looks up the WPAD script URL by broadcasting a DHCPINFORM request.
 */
final class DHCP {
    private static final int READ_3 = 3;
    private static final int LEN_2000 = 2000;

    private static final int BYTES_16 = 16;
    private static final int BYTES_4 = 4;
    private static final int BYTES_2 = 2;
    private static final int HTYPE_HLEN_HOPS = BYTES_4 - 1;

    private static final int MAX_TRIES_100 = 100;
    private static final int TIMEOUT_5000 = 5000;
    private static final int DHCP_CLIENT_PORT = 68;
    private static final int DHCP_SERVER_PORT = 67;
    private static final int END_OPTION = 255;
    private static final int CONVERT_TO_SIGNED = 256;
    private static final int WPAD = 252;
    private static final int PARAM_REQUEST_LIST = 55;
    private static final int DHCPINFORM = 8;
    private static final int TYPE_DHCPINFORM = 53;
    private static final int LEN_128 = 128;
    private static final int LEN_64 = 64;
    private static final int LEN_16 = 16;
    private static final int RETRIES = 1;
    private static final int PACKET_SIZE = 1500;
    private static final int DHCP_MAGIC_COOKIE = 0x63825363;

    private static final byte OPTION_END = (byte)END_OPTION;
    private static final byte OPTION_WPAD = (byte)WPAD;
    private static final byte OPTION_OPTION_OVERLOAD = (byte)52;

    /**
     * Set by handleOptions from the option overload option; a new DHCP object starts with both
     * flags false.
     */
    private boolean aFileFieldContainsOptions;
    private boolean aSnameFieldContainsOptions;

    private final Random aRandom = new Random();
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    DHCP() {
    }

    /**
     * Attempts to find the Auto Configuration Script through DHCP.
     * 
     * @return The URL of the Script if found, null if not.
     */
    String getScriptURL() throws IOException {
        String scriptUrl = null;
        // With RETRIES at 1 this runs getURLinternal once. It would stop early on any non-null
        // result, including the empty string returned for a non-IPv4 host.
        for (int i = 1; scriptUrl == null && i <= RETRIES; ++i) {
            scriptUrl = getURLinternal();
        }
        return scriptUrl;
    }

    private String getURLinternal() throws IOException {

        // Random ID that the server echoes back, used to pick out the reply to this request from
        // other DHCP traffic.
        int transactionId = aRandom.nextInt();

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);

        // message op (BOOTREQUEST)
        out.writeByte(1);
        // hardware type
        out.writeByte(0);
        // hardware address length
        out.writeByte(BYTES_16);
        // hops
        out.writeByte(0);
        // transaction ID:
        out.writeInt(transactionId);
        // seconds elapsed
        out.writeShort(0);
        // bootp flag and reserved
        out.writeShort(0);

        InetAddress localHost = InetAddress.getLocalHost();
        // A DHCPINFORM carries the client's existing address in ciaddr, so only an IPv4 local
        // address can be used; otherwise an empty string is returned without sending anything.
        if (localHost instanceof Inet4Address) {
            // write IPV4 IP
            out.write(localHost.getAddress());
            // your, server and relay agent IP
            out.writeInt(0);
            out.writeInt(0);
            out.writeInt(0);
            // from MAC address to bootp file name
            out.write(new byte[LEN_16]);
            out.write(new byte[LEN_64]);
            out.write(new byte[LEN_128]);
        } else {
            return "";
        }
        out.writeInt(DHCP_MAGIC_COOKIE);

        // Require DHCP message type to DHCPINFORM
        // i.e. option type 53, length 1 and actual DHCPINFORM message type
        out.writeByte(TYPE_DHCPINFORM);
        out.writeByte(1);
        out.writeByte(DHCPINFORM);

        // Command the server to add WPAD among the options it sends (option type 55)
        out.writeByte(PARAM_REQUEST_LIST);
        out.writeByte(1);
        out.writeByte(OPTION_WPAD);

        // Done setting options
        out.writeByte(OPTION_END);

        byte[] request = buffer.toByteArray();
        // The target defaults to the limited broadcast address and can be redirected with the
        // dhcp.server.address system property.
        DatagramPacket packet = new DatagramPacket(request, request.length,
                InetAddress.getByName(System.getProperty("dhcp.server.address", "255.255.255.255")), DHCP_SERVER_PORT);

        DatagramSocket socket = null;
        try {
            // Binding to the fixed client port throws BindException when the port is already held;
            // that case is logged and null is returned.
            socket = new DatagramSocket(DHCP_CLIENT_PORT);
            // broadcast the request
            socket.send(packet);

            byte[] responseBuffer = new byte[PACKET_SIZE];
            DatagramPacket response = new DatagramPacket(responseBuffer, responseBuffer.length);
            int timeout = TIMEOUT_5000;
            // Each receive waits at most five seconds; a timeout jumps to the
            // SocketTimeoutException handler, and the method then returns null.
            socket.setSoTimeout(timeout);

            DataInputStream in;
            int maxTries = MAX_TRIES_100;
            // look for the matching response, ignore responses from other transactions
            // Stop on timeouts or after maxTries responses
            int i = 1;
            // At most 100 datagrams are examined: i is checked before each receive, so after the
            // 100th non-matching reply the loop returns null.
            while (true) {
                if (i > maxTries) {
                    return null;
                }
                ++i;
                socket.receive(response);
                in = new DataInputStream(new ByteArrayInputStream(responseBuffer));
                // 2 = BOOTREPLY
                if (in.readByte() != 2) {
                    continue;
                }
                in.skipBytes(HTYPE_HLEN_HOPS);
                if (in.readInt() == transactionId) {
                    break;
                }
            }

            // skip seconds, flags, ciaddr, yiaddr, siaddr, giaddr and chaddr
            in.skipBytes(BYTES_16 + BYTES_4 + BYTES_4 + BYTES_4 + BYTES_4 + BYTES_4);
            byte[] sname = new byte[LEN_64];
            in.read(sname);
            byte[] file = new byte[LEN_128];
            in.read(file);
            // Without the cookie the bytes that follow are not DHCP options, so no URL is looked
            // for.
            if (in.readInt() != DHCP_MAGIC_COOKIE) {
                return null;
            }
            byte[] options = new byte[LEN_2000];
            // With a 1500-byte buffer and 240 bytes already consumed, this reads the remaining
            // 1260 bytes; the 2000-byte array is never filled.
            int count = in.read(options);
            String s = handleOptions(options, count);
            // The overload flags are only meaningful once the main options have been parsed above.
            // file is searched before sname; for example, overload value 3 sets both, and file
            // wins if it holds a WPAD option.
            if (s == null && aFileFieldContainsOptions) {
                s = handleOptions(file, LEN_128);
            }
            if (s == null && aSnameFieldContainsOptions) {
                s = handleOptions(sname, LEN_64);
            }
            return s;
        } catch (BindException e) {
            aLogger.info("Port is already used. " + e.getMessage());
            aLogger.trace(e);
        } catch (SocketTimeoutException e) {
            aLogger.debug("Ignoring socket timeout exception, this is not an error");
            aLogger.trace(e);
        } finally {
            if (socket != null) {
                socket.disconnect();
                socket.close();
            }
        }
        return null;
    }

    /**
     * Walks type-length-value options until END or a WPAD option. Any IOException, including
     * EOFException when the data ends before END, propagates out through getScriptURL to
     * DHCPScriptResolver.loadConfiguration, which logs it.
     */
    private String handleOptions(byte[] options, int length) throws IOException {
        String url = null;
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(options, 0, length));

        try {
            loop : while (true) {
                byte optionNumber = in.readByte();
                if (optionNumber == OPTION_END) {
                    break;
                }

                // Lengths are read unsigned, 0 to 255, so skipBytes and the WPAD buffer never get
                // a negative size.
                int optionLength = in.readUnsignedByte();

                switch (optionNumber) {
                    case OPTION_WPAD :
                        // The WPAD value may be NUL-terminated, so it is cut at the first zero
                        // byte; for example, the bytes a, b, c, 0 with length 4 give i = 3 and the
                        // string abc.
                        byte[] buffer = new byte[optionLength];
                        in.read(buffer);
                        int i = 0;
                        for (; i < buffer.length; ++i) {
                            if (buffer[i] == '\0') {
                                break;
                            }
                        }
                        url = new String(buffer, 0, i);
                        break loop;

                    case OPTION_OPTION_OVERLOAD :
                        // The overload option must carry exactly one data byte; any other length
                        // ends parsing with no URL.
                        if (optionLength != 1) {
                            url = null;
                            break loop;
                        }
                        int optionsLocation = in.readUnsignedByte();
                        // option overload: 1 = file field, 2 = sname field, 3 = both hold options
                        aFileFieldContainsOptions = optionsLocation == 1
                                || optionsLocation == BYTES_2 + 1;
                        aSnameFieldContainsOptions = optionsLocation == BYTES_2
                                || optionsLocation == BYTES_2 + 1;
                        break;

                    default :
                        in.skipBytes(optionLength);
                        break;
                }
            }
        } finally {
            in.close();
        }
        return url;
    }

}
