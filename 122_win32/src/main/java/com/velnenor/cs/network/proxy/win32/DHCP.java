package com.velnenor.cs.network.proxy.win32;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Random;

/**
 * A simple DHCP client with limited DHCP functionality. This class can only be
 * used to specifically get the WPAD script element from the DHCP server (see
 * rfc2939 - basically option 252("wpad") which returns the URL
 * "http://hostname/wpad.dat"). The old DHCP spec (RFC 2131) refers to obsolete
 * RFCs and does not even mention a wpad setting, so it is not supported. This
 * class will not try to find an IP address so if the client has an
 * unidentifiable address the DHCP query will fail. This class requires that a
 * DHCPINFORM request is responded by a DHCPACK msg other than this it will fail.
 *
 *
 */
final class DHCP {
    private static final int HEADER_SKIP_BYTES = 3;
    // DHCP magic cookie - separates the options from the fixed header
    private static final int DHCP_MAGIC_COOKIE = 0x63825363;
    private static final int MAX_OPTIONS_LENGTH = 2000;
    private static final int CHADDR_LENGTH = 16;
    private static final byte OPTION_OVERLOAD = 52;
    /**
     * Signed byte form of option 252, because readByte returns signed values: 252 - 256 = -4.
     */
    private static final byte OPTION_WPAD = -4;
    /**
     * Signed byte form of the end option 255: 255 - 256 = -1.
     */
    private static final byte OPTION_END = -1;
    private static final int HTYPE_HLEN_HOPS = 3;
    private static final int MAX_ATTEMPTS = 100;
    private static final int RECEIVE_TIMEOUT_MS = 5000;
    private static final int DHCP_CLIENT_PORT = 68;
    private static final int DHCP_SERVER_PORT = 67;
    private static final int IP_ADDRESS_LENGTH = 4;
    private static final int PORT_FIELD_LENGTH = 2;
    private static final int FILE_FIELD_LENGTH = 128;
    private static final int SNAME_FIELD_LENGTH = 64;
    private static final int OPTIONS_CHADDR_LENGTH = 16;
    private static final int MAX_RETRIES = 3;
    private static final int PACKET_SIZE = 1500;
    private static final int END_OPTION = 255;
    private static final int CONVERT_TO_SIGNED = 256;
    private static final int WPAD = 252;
    private static final int PARAM_REQUEST_LIST = 55;
    private static final int DHCPINFORM = 8;
    private static final int MESSAGE_TYPE_OPTION = 53;
    /**
     * These flags are set only by an overload option and never reset, so they carry over into
     * later retries on the same instance.
     */
    private boolean fileFieldContainsOptions = false;
    private boolean snameFieldContainsOptions = false;
    private final Random random = new Random();

    /*
     * see rfc2131 for DHCP details - for every field
     *
     * keep track of which options fields and file fields contain options and
     * handle a wpad option if it is found.
     *
     * READ:
     *
     * sname Optionally, server host name, null terminated string. Maybe a wpad
     * option overload OR dhcp options
     *
     * file Boot file name, null terminated string; "generic" name or null in
     * DHCPDISCOVER, fully qualified directory-path name in DHCPOFFER. When
     * there is a wpad option overload, the file field should be checked for a
     * wpad option
     *
     */

    /**
     * Finds the URL to the PAC script.
     *
     * @return a URL String containing the script location, an empty String if
     *         the local host has no IPv4 address, or null
     * @throws IOException if there is an networking failure
     *
     */
    String getScriptURL() throws IOException {
        String url = null;
        int tries = 1;
        // Only a null result is retried, up to 3 times. The empty string for "no IPv4 address"
        // ends the loop at once, and an IOException ends it with no further tries.
        while (url == null && tries <= MAX_RETRIES) {
            url = getURLinternal();
            tries++;
        }
        return url;
    }

    /**
     * Tries to find a PAC script URL through DHCP
     *
     * @return A valid URL String, an empty String if the local host has no
     *         IPv4 address, or null
     * @throws IOException if any network IO failure occurs
     */
    private String getURLinternal() throws IOException {
        // Random transaction id. Replies carrying any other id are skipped, so answers meant for
        // other clients are ignored.
        int xdrid = random.nextInt();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        // Next, write a DHCP packet for INFORM - do not allocate/get
        // anything
        //

        // fill in HDR
        //

        // REQUEST
        dos.writeByte(1);
        // htype
        dos.writeByte(0);
        // CHADDR_LENGTH
        dos.writeByte(CHADDR_LENGTH);
        // hops
        dos.writeByte(0);

        dos.writeInt(xdrid);

        // secs - 2 bytes
        dos.writeShort(0);
        // flags
        dos.writeShort(0);

        // ciaddr
        InetAddress address = InetAddress.getLocalHost();
        // Only an IPv4 address fits the 4-byte ciaddr field. Otherwise no packet is sent and "" is
        // returned.
        if (address instanceof Inet4Address) {
            byte[] ipbits = address.getAddress();
            dos.write(ipbits);

            // yiaddr siaddr giaddr
            dos.writeInt(0);
            dos.writeInt(0);
            dos.writeInt(0);

            byte[] emptychaddr = new byte[CHADDR_LENGTH];
            dos.write(emptychaddr);

            // optional field THE SERVER HOST NAME - set to zeros - filled by
            // the
            // DHCP server
            byte[] emptysname = new byte[SNAME_FIELD_LENGTH];
            dos.write(emptysname);
            byte[] emptyfile = new byte[FILE_FIELD_LENGTH];
            dos.write(emptyfile);

            // the DHCP magic cookie -
            // this way OVERLOAD options can be filled in both fields
            dos.writeInt(DHCP_MAGIC_COOKIE);

            // Options START
            dos.writeByte(MESSAGE_TYPE_OPTION);
            dos.writeByte(1);
            dos.writeByte(DHCPINFORM);

            dos.writeByte(PARAM_REQUEST_LIST);
            dos.writeByte(1);

            // can also ask for server host ?
            dos.writeByte(OPTION_WPAD);

            // end Options
            dos.writeByte(OPTION_END);

            byte[] requeststuff = baos.toByteArray();

            // Broadcasts by default. The system property dhcp.server.address sends the request to
            // one server instead. Binding client port 68 throws if the port is already in use.
            DatagramPacket sendPacket = new DatagramPacket(requeststuff, requeststuff.length, InetAddress.getByName(System.getProperty("dhcp.server.address", "255.255.255.255")), //$NON-NLS-1$
                    DHCP_SERVER_PORT);
            // send to UDP without waiting - then do receive
            DatagramSocket sock = new DatagramSocket(DHCP_CLIENT_PORT);
            // The socket is closed in finally on every path, including returns and timeouts.
            try {
                sock.send(sendPacket);

                byte[] packetdata = new byte[PACKET_SIZE];

                DatagramPacket packet = new DatagramPacket(packetdata, packetdata.length);

                // A single 5000 ms timeout ends the whole attempt with null, not just one packet.
                // At most 100 packets are examined.
                sock.setSoTimeout(RECEIVE_TIMEOUT_MS);
                int tries = 1;
                while (tries <= MAX_ATTEMPTS) {
                    tries++;

                    // keep looking for DHCP ACK with this XDR number
                    sock.receive(packet);

                    DataInputStream stream = new DataInputStream(new ByteArrayInputStream(packetdata));

                    // check for a reply
                    if (stream.readByte() != 2) {
                        // Op code 2 is a reply. Any other packet is skipped.
                        continue;
                    }

                    // Skips htype, hlen and hops to reach the transaction id at offset 4.
                    stream.skipBytes(HEADER_SKIP_BYTES);
                    int id = stream.readInt();

                    if (id != xdrid) {
                        continue;
                    }

                    // ok - must be a DHCP ACK msg with right XDR

                    // jump to sname field
                    stream.skipBytes(IP_ADDRESS_LENGTH + PORT_FIELD_LENGTH * 2 + IP_ADDRESS_LENGTH + IP_ADDRESS_LENGTH * 2
                            + CHADDR_LENGTH);

                    // read server name - only checked when wpad is indicated in
                    // options - usually
                    // not there to save space
                    byte[] snamestuff = new byte[SNAME_FIELD_LENGTH];
                    // The skip above covers 36 bytes: secs and flags 4, the four addresses 16,
                    // chaddr 16. This read therefore starts at offset 44, the sname field.
                    stream.read(snamestuff);

                    // read file - but check for overloaded options
                    byte[] filestuff = new byte[FILE_FIELD_LENGTH];
                    stream.read(filestuff);

                    // CHECK FOR DHCP MAGIC NUMBER
                    if (stream.readInt() != DHCP_MAGIC_COOKIE) {
                        // A reply without the cookie ends the attempt with null instead of waiting
                        // for another packet.
                        return null;
                    }

                    byte[] optionstuff = new byte[MAX_OPTIONS_LENGTH];
                    // The fixed part takes 240 bytes (44 + 64 + 128 + 4). At most 1500 - 240 =
                    // 1260 option bytes remain in the buffer.
                    int optionslength = stream.read(optionstuff);

                    // The options field must be parsed first: the overload option that marks file
                    // and sname as carrying options appears here and sets the flags checked below.
                    String wpadoption = handleOptions(optionstuff, optionslength);

                    // only read file field if the contain options, else
                    // read only the options
                    if (wpadoption == null && fileFieldContainsOptions) {
                        // The file field is checked before sname when both are overloaded.
                        wpadoption = handleOptions(filestuff, FILE_FIELD_LENGTH);
                    }
                    if (wpadoption == null && snameFieldContainsOptions) {
                        wpadoption = handleOptions(snamestuff, SNAME_FIELD_LENGTH);
                    }
                    return wpadoption;
                }

            } catch (SocketTimeoutException timeout) {
                // ignore - will end up in finally
            } finally {
                sock.close();
            }

            return null;
        }

        // Tells the caller the local host has no IPv4 address.
        return "";
    }

    /*
     * Handles all DHCP options in the array, and returns the WPAD overloaded
     * URL string if found. Catches all occurrences of the option overloads
     */
    private String handleOptions(byte[] stuff, int length) throws IOException {
        // Options are type, unsigned length and value. A list without an end marker runs out and
        // throws EOFException to the caller.
        DataInputStream stream = new DataInputStream(new ByteArrayInputStream(stuff, 0, length));
        try {
            while (true) {
                byte type = stream.readByte();
                if (type == OPTION_END) {
                    return null;
                }
                int optionlength = stream.readUnsignedByte();

                if (type == OPTION_WPAD) {
                    // trim off any null bytes caused by pad bytes
                    byte[] trim = new byte[optionlength];
                    stream.read(trim);
                    int i;
                    for (i = 0; i < trim.length; i++) {
                        if (trim[i] == 0) {
                            break;
                        }
                    }
                    return new String(trim, 0, i);
                } else if (type == OPTION_OVERLOAD) {
                    // says that one ore more of the file filed is overloaded
                    // - only one can be indicated
                    if (optionlength != 1) {
                        // An overload option of any length other than 1 stops parsing with null.
                        return null;
                    }
                    // 1 - file
                    // 2 - sname
                    // 3 - both
                    // check it extracts to positive ints
                    int overload = stream.readUnsignedByte();

                    // Any value other than 1, 2 or 3 clears both flags.
                    fileFieldContainsOptions = (overload == 1 || overload == 3);

                    snameFieldContainsOptions = (overload == 2 || overload == 3);
                } else {
                    // Other options are skipped by their length byte.
                    stream.skipBytes(optionlength);
                }

            }
        } finally {
            stream.close();
        }

    }

}
