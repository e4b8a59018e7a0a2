/*
 * One service logic repo at a given URL. Its XML is fetched and deserialized into a
 * ServiceLogicRepoXml lazily, on the first call to getName, listAll or toString, and at most once
 * per instance. The name and bundle list are then served from that result.
 */
package com.velnenor.cs.device.io.servicelogic.repo.impl;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.servicelogic.repo.ServiceLogicBundle;
import com.velnenor.cs.device.io.servicelogic.repo.ServiceLogicRepo;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.XStreamException;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.osgi.framework.Version;

public class ServiceLogicRepoImpl implements ServiceLogicRepo {

    private URL aRepoUrl;
    private ServiceLogicRepoXml aRepoXml;
    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    /**
     * Set before the first parse attempt, so this instance never retries a failed fetch.
     */
    private boolean vInit = false;

    public ServiceLogicRepoImpl(URL repourl) {
        aRepoUrl = repourl;
    }

    @Override
    public List<ServiceLogicBundle> listAll() throws IOException {
        parseUrl();
        // After a failed first attempt the flag is already set, so later calls return null here
        // instead of throwing.
        if (aRepoXml != null)
            return aRepoXml.getBundles();
        else
            return null;
    }

    @Override
    public String getName() throws IOException {
        parseUrl();
        // Likewise returns an empty string after a failed first attempt, while a parsed repo with
        // no name element gives no name.
        if (aRepoXml != null)
            return aRepoXml.getName();
        else
            return "";
    }

    @Override
    public String toString() {
        String name = "<no repo>";
        List<ServiceLogicBundle> repolist = new ArrayList<ServiceLogicBundle>();
        try {
            // If the first parse fails here, the defaults stay and the result is <no repo>=>[]; if
            // it failed on an earlier call, the result is =>null.
            name = getName();
            repolist = listAll();
        } catch (IOException e) {
        }
        StringBuffer sb = new StringBuffer();
        sb.append(name);
        sb.append("=>");
        sb.append(repolist);
        return sb.toString();
    }

    private void parseUrl() throws IOException {
        String errorMessage = "";
        if (vInit)
            return;

        vInit = true;

        try {
            final XStream xstream = new XStream();
            // Same deny-first whitelist as the listing, this time allowing the repo XML class, the
            // bundle class, OSGi Version and String.
            xstream.addPermission(NoTypePermission.NONE);
            xstream.addPermission(NullPermission.NULL);
            xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
            xstream.allowTypeHierarchy(Collection.class);
            xstream.allowTypes(new Class[] {
                    ServiceLogicRepoXml.class, ServiceLogicBundleImpl.class,
                    Version.class, String.class
            });
            xstream.processAnnotations(ServiceLogicBundleImpl.class);
            xstream.processAnnotations(ServiceLogicRepoXml.class);
            xstream.setClassLoader(ServiceLogicRepoXml.class.getClassLoader());
            // A null from fromXML throws an IOException inside the try, which the IOException
            // catch below rewraps with the IO error prefix.
            aRepoXml = (ServiceLogicRepoXml) xstream.fromXML(aRepoUrl
                    .openStream());
            if (aRepoXml != null)
                return;
            else
                throw new IOException("Could not process repo xml from: "
                        + aRepoUrl);
        } catch (XStreamException e) {
            errorMessage = "Failed to deserialize service logic bundle repo (xstream error): "
                    + e.getMessage();
        } catch (IOException e) {
            errorMessage = "Failed to deserialize service logic bundle repo (IO error): "
                    + e.getMessage();
        } catch (NullPointerException e) {
            errorMessage = "Failed to deserialize service logic bundle repo (NPE): "
                    + e.getMessage();
        }
        // Every failure is logged and rethrown as a new IOException that carries only the message.
        aLogger.info(errorMessage);
        throw new IOException(errorMessage);
    }

}
