package com.velnenor.cs.device.io.generic.protocol.interfaces;

import com.velnenor.cs.device.io.generic.protocol.GenericProtocol;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;

/**
 * Every operation takes the channel per call, so an implementation holds no connection and a
 * device query needs an open channel first.
 */
public interface ATProtocol extends GenericProtocol {

    /**
     * The two platforms a connected device can report; callers branch on this value before issuing
     * platform-specific commands.
     */
    public enum AT_PLATFORM { 
        /**
         * The AT platform is the central platform.
         */
        CENTRAL, 
        
        /**
         * The AT platform is the 09 platform.
         */
        OPEN_09 
    }

    /**
     * Query the platform of the connected device (Central or Open09)
     * 
     * @param iChannel
     * @return AT_PLATFORM enum type
     * @throws IOException
     */
    public ATProtocol.AT_PLATFORM getATPlatform(GenericChannel iChannel) throws IOException;
    
    /**
     * Set boot flag
     * 
     * @param iChannel
     * @throws IOException
     */
    public void setBootFlag(GenericChannel iChannel) throws IOException;

    /**
     * Issues a restart command
     * 
     * @param iChannel
     *            a Generic Channel to send commands to
     * 
     * @throws IOException
     */
    public void restart(GenericChannel iChannel) throws IOException;
    
    /**
     * Disable command echoing if possible
     * 
     * @param iChannel
     * @throws IOException
     */
    void disableEcho(GenericChannel iChannel) throws IOException;

    /**
     * Select Terminal Equipment character set
     * 
     * @param iChannel
     * @throws IOException
     */
    public void selectTEChar(GenericChannel iChannel) throws IOException ;
    
    /**
     * Starts up USB
     * 
     * @param iChannel
     * @throws IOException
     */
    public void startupUSB(GenericChannel iChannel) throws IOException;

    
    /**
     * Software information read from the device over the given channel; may throw IOException if
     * the channel fails.
     */
    public String getSoftwareInfo(GenericChannel iChannel) throws IOException;
    
    /**
     * Gets the CDF ID
     * 
     * @param iChannel
     * @return String containing CDF ID
     * @throws IOException
     */
    String getCDFId(GenericChannel iChannel) throws IOException;
    /**
     * Like the other getters, reads the value from the device over the channel and propagates
     * IOException on communication failure.
     */
    String getACPU(GenericChannel iChannel) throws IOException;
    /**
     * The IMEI is returned as a String, as the device reports it over the channel.
     */
    String getImei(GenericChannel iChannel) throws IOException;

    /**
     * Checks if the device is activated
     * 
     * @param iChannel 
     *          the Generic Channel to send commands to
     *          
     * @return true if device is activated, else false
     * 
     * @throws IOException
     */
    public boolean isActivated(GenericChannel iChannel) throws IOException;
    
    /**
     * Gets the phone model
     * 
     * @param iChannel
     * @return String with phone model
     * @throws IOException
     */
    String getModel(GenericChannel iChannel) throws IOException;
    /**
     * Reads the application software value from the device over the channel; IOException reports a
     * failed exchange.
     */
    String getAppSW(GenericChannel iChannel) throws IOException;
}
