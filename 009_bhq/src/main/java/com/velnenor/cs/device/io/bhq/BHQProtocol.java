package com.velnenor.cs.device.io.bhq;

import com.velnenor.cs.device.io.generic.protocol.GenericProtocol;
import com.velnenor.cs.device.io.generic.protocol.LocalIoException;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * API for the BHQ protocol.
 */
public interface BHQProtocol extends GenericProtocol {

    /**
     * Initializes the Protocol.
     * 
     * @return true if the connection could be established (according to the
     *         protocol).
     * @param channel
     *            the channel to connect to
     * @throws IOException
     *             if an I/O error occurs
     */
    boolean connect(GenericChannel channel) throws IOException;

    /**
     * Close the connection with the phone.
     * 
     * @param channel
     *            the channel to close connection with
     * @return true if the connection was sucessfully terminated
     * @throws IOException
     *             if an I/O error occurs
     */
    boolean disconnect(GenericChannel channel) throws IOException;

    /**
     * retrieve device imei
     * 
     * @param channel
     *            the channel to retrieve imei from
     * @return the device imei
     */
    String getImei(GenericChannel channel) throws ChannelException, UnsupportedEncodingException;

    /**
     * get loader version of phone
     * 
     * @param channel
     *            the channel to retrieve loader version from
     * @return the loader version
     */
    String getLoaderVersion(GenericChannel channel) throws ChannelException;
    /**
     * All queries below take the channel the request goes to and report channel failures as
     * ChannelException.
     */
    boolean isSimlocked(GenericChannel channel) throws ChannelException;
    
    String getCustomizationVersion(GenericChannel channel) throws ChannelException;

    String getCustomizationVariant(GenericChannel channel) throws ChannelException;

    String getCustomizationId(GenericChannel channel) throws ChannelException;

    String getPhoneName(GenericChannel channel) throws ChannelException;

    String getSoftwareId(GenericChannel channel) throws ChannelException;

    String getSoftwareVersion(GenericChannel channel) throws ChannelException;

    public String getSecMode(GenericChannel channel) throws ChannelException;
    
	/**
	 * Streams streamLengthInBytes bytes of the input to the device and returns how long, in
	 * milliseconds, to wait for the device to restart.
	 */
	public long sendSDRFile(GenericChannel channel, InputStream inStream,
			long streamLengthInBytes) throws LocalIoException, ChannelException,
			IOException;
	public void startup(GenericChannel channel) throws ChannelException;
	public void reset(GenericChannel channel) throws ChannelException;
	public void shutdown(GenericChannel channel) throws ChannelException;
	public void resetCounters(GenericChannel channel) throws ChannelException;
	/**
	 * The DRM status is returned as raw bytes without further decoding.
	 */
	public byte[] getDRMStatus(GenericChannel channel) throws ChannelException;
	/**
	 * NV items are addressed by numeric id; write and read exchange the item content as raw bytes.
	 */
	public void writeNVItem(GenericChannel channel, int itemId, byte[] data)
			throws ChannelException;
	public byte[] readNvItem(GenericChannel channel, int itemId) throws ChannelException;

}
