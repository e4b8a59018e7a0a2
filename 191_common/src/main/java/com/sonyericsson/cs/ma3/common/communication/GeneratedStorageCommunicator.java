package com.sonyericsson.cs.ma3.common.communication;

import com.sonyericsson.cs.ma3.common.communication.objectifiers.Objectifier;
import com.sonyericsson.cs.ma3.common.communication.objectifiers.UrlCall;
import com.sonyericsson.cs.ma3.common.data.ng.ATCommandSet;
import com.sonyericsson.cs.ma3.common.data.ng.ResourceLocation;

import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Reads resources from the generated storage: "&lt;protocol, host and port&gt;/&lt;resource
 * location&gt;". Resources whose location ends with ".gz" are gzipped.
 */
public class GeneratedStorageCommunicator {

    /** Extension of gzipped resources. */
    private static final String ZIPPED_EXTENSION = ".gz";

    /** The protocol, host and port of the generated storage. */
    private final String aProtocolHostPort;

    /** The objectifier that reads the resources. */
    private final Objectifier aObjectifier;

    /**
     * Creates a communicator.
     *
     * @param pProtocolHostPort the protocol, host and port of the generated storage, e.g.
     *            "http://localhost"
     * @param pObjectifier the objectifier that reads the resources
     */
    public GeneratedStorageCommunicator(String pProtocolHostPort, Objectifier pObjectifier) {
        aProtocolHostPort = pProtocolHostPort;
        aObjectifier = pObjectifier;
    }

    /**
     * Gets the AT command set at a location.
     *
     * @param pResourceLocation the location of the AT command set
     * @return the AT command set, <code>null</code> if there is none at the location
     * @throws GeneratedStorageCommunicationException if the resource cannot be read
     */
    public ATCommandSet getATCommandSet(ResourceLocation pResourceLocation)
            throws GeneratedStorageCommunicationException {
        return getResource(pResourceLocation, ATCommandSet.class);
    }

    /**
     * Gets the resource at a location.
     *
     * @param pResourceLocation the location of the resource
     * @param pClass the class of the resource object
     * @return the resource object, <code>null</code> if there is no resource at the location
     * @throws GeneratedStorageCommunicationException if the resource cannot be read
     */
    private <T> T getResource(ResourceLocation pResourceLocation, Class<T> pClass)
            throws GeneratedStorageCommunicationException {
        String vLocation = pResourceLocation.getLocation();
        try {
            URL vUrl = new URL(aProtocolHostPort + "/" + vLocation);
            UrlCall<T> vCall = new UrlCall<T>(vUrl, aObjectifier, pClass,
                    vLocation.endsWith(ZIPPED_EXTENSION));
            return vCall.call();
        } catch (FileNotFoundException e) {
            return null;
        } catch (MalformedURLException e) {
            throw new GeneratedStorageCommunicationException("Invalid resource URL: "
                    + aProtocolHostPort + "/" + vLocation, e);
        } catch (Exception e) {
            throw new GeneratedStorageCommunicationException("Failed to read resource "
                    + vLocation + ": " + e.getMessage(), e);
        }
    }
}
