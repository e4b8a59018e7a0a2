package com.velnenor.cs.device.io.servicelogic.mgmnt.impl;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.FileLocator;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.FrameworkUtil;

/**
 * The ServiceLogicManager is responsible for managing the different active
 * bundles. It is utilized by various different means. It is the central
 * handler for any bundle to be started, stopped, uninstalled, etc., from the
 * container.
 */
public class ServiceLogicManager {
   /**
    * Only files with this suffix are deleted from disk; directories and other files are kept.
    */
   private final static String JAR_SUFFIX = ".jar";

   private static final LoggerInterface aLogger = LoggingHandler.createLogger(ServiceLogicManager.class.getSimpleName());

   // TODO: FIX REGEXP!
   private static final Pattern SERVICE_LOGIC_PATTERN = Pattern
         .compile("((.*s1\\.servicelogic\\..*)|(.*gfi\\.servicelogic\\.*)|(.*dfu\\.servicelogic\\.*))");

   /**
    * Returns a file handle of the given file URL.
    * File URL's are of the form:
    * file:/d:/path/to/small.example-1.0.0.jar
    * 
    * @param url
    *           The file URL.
    * @return A file fro the file URL.
    */
   public static File getFileFromUrl(String url) {
      File file = null;
      try {
         // Decodes %-escapes first, so a location such as "file:/d:/my%20dir/a.jar" becomes the
         // path "/d:/my dir/a.jar".
         String decoded = URLDecoder.decode(url, "UTF-8");
         file = new File(decoded.replaceAll("file:", ""));
      } catch (UnsupportedEncodingException e) {
         // UTF-8 is always supported, so this branch is not reached in practice; it keeps the raw
         // text with the prefix stripped.
         file = new File(url.replaceAll("file:", ""));
      }
      return file;
   }

   /**
    * Built fresh from the framework each call, so the result reflects installs and uninstalls made
    * since the last call.
    */
   List<Bundle> listServiceLogicBundles() {
      List<Bundle> bundles = new ArrayList<Bundle>();
      for (Bundle bundle : getContext().getBundles()) {
         String symbolicName = bundle.getSymbolicName();
         if (symbolicName != null) {
            Matcher m = SERVICE_LOGIC_PATTERN.matcher(symbolicName);
            if (m.find()) {
               bundles.add(bundle);
            }
         }
      }
      return bundles;
   }

   /**
    * Returns the first match when several versions share the same symbolic name.
    */
   Bundle findServiceLogicBundle(String symbolicName) {
      for (Bundle bundle : listServiceLogicBundles()) {
         if (bundle.getSymbolicName().equals(symbolicName)) {
            return bundle;
         }
      }
      return null;
   }

   void stopBundle(Bundle bundle) throws BundleException {
      if (bundle == null) {
         return;
      }
      aLogger.info("*** Stopping Bundle: " + bundle.getSymbolicName());
      // Only an ACTIVE bundle is stopped; STARTING and other states are left as they are.
      if (bundle.getState() == Bundle.ACTIVE) {
         bundle.stop();
      }
   }

   public void stopBundle(String bName) throws BundleException {
      Bundle bundle = findServiceLogicBundle(bName);
      if (bundle != null) {
         stopBundle(bundle);
      }
   }

   /**
    * Starts a bundle.
    * 
    * Note: If the bundle is in {@link Bundle#INSTALLED} or
    * {@link Bundle#RESOLVED} state it will start the bundle.
    * 
    * @param bundle
    * @throws BundleException
    */
   void startBundle(Bundle bundle) throws BundleException {
      aLogger.info("*** Starting Bundle: " + bundle.getSymbolicName());
      // ACTIVE, STARTING and STOPPING bundles are not started again.
      if (bundle.getState() == Bundle.RESOLVED || bundle.getState() == Bundle.INSTALLED) {
         bundle.start();
      }
   }

   /**
    * Starts a bundle from a symbolic name. Does nothing if the bundle was not
    * found.
    * 
    * Note: If the bundle is in {@link Bundle#INSTALLED} or
    * {@link Bundle#RESOLVED} state it will start the bundle.
    * 
    * @param bundleName
    *           The symbolic name of the bundle.
    * @throws BundleException
    */
   void startBundle(String bundleName) throws BundleException {
      Bundle bundle = findServiceLogicBundle(bundleName);
      if (bundle != null) {
         startBundle(bundle);
      }
   }

   /**
    * Uninstalls a bundle.
    * 
    * Note: Only bundles in {@link Bundle#RESOLVED} or {@link Bundle#INSTALLED}
    * state are uninstalled, so {@link #stopBundle(String)} should be used
    * first.
    * 
    * @param bundle
    *           The bundle to be uninstalled.
    * @throws BundleException
    *            If the bundle could not be uninstalled.
    */
   void uninstall(Bundle bundle) throws BundleException {
      // Bundles in any other state are skipped silently, with no exception raised.
      if (bundle.getState() == Bundle.INSTALLED || bundle.getState() == Bundle.RESOLVED) {
         aLogger.info("*** Uninstalling Bundle: " + bundle.getSymbolicName());
         bundle.uninstall();
      }
   }

   /**
    * Uninstalls a bundle.
    * 
    * Note: Only bundles in {@link Bundle#RESOLVED} or {@link Bundle#INSTALLED}
    * state are uninstalled, so {@link #stopBundle(String)} should be used
    * first.
    * 
    * @param name
    *           The symbolic name of the bundle to be uninstalled.
    * @throws BundleException
    *            If the bundle could not be uninstalled.
    */
   void uninstall(String name) throws BundleException {
      Bundle bundle = findServiceLogicBundle(name);
      if (bundle != null) {
         uninstall(bundle);
      }
   }

   /**
    * Removes, {@link #stopBundle(Bundle) stops} and
    * {@link #uninstall(Bundle) uninstalls} the given bundle if it is available
    * in the framework and in the list of service logic bundles. The method also
    * physically removes the bundle jar if it is referenced as a file. This file
    * must reference a file jar and not a directory.
    * 
    * @param bundleName
    *           The BSN.
    * @throws BundleException
    */
   void removeBundle(String bundleName) throws BundleException, IOException {
      Bundle bundle = findServiceLogicBundle(bundleName);
      // Loops because several versions can share the name; each pass removes one. The bundle found
      // is uninstalled whatever its state, for example one left STARTING or STOPPING.
      while (bundle != null) {
         // The bundle file is resolved before uninstalling, while the bundle can still be queried.
         File bundleRoot = FileLocator.getBundleFile(bundle);
         File f = getFileFromUrl(bundle.getLocation());
         stopBundle(bundle);
         aLogger.info("*** Uninstalling Bundle: " + bundle.getSymbolicName());
         bundle.uninstall();
         
         aLogger.debug("Deleting bundle files: " + bundleRoot.getPath() + "\n" + f.getPath());
         // Remove the file origin
         deleteBundleFile(bundleRoot);
         // Remove the file at the bundle location
         deleteBundleFile(f);

         bundle = findServiceLogicBundle(bundleName);
      }
   }

   /**
    * Returns false only when a jar exists and cannot be deleted; missing files and non-jars count
    * as success.
    */
   boolean deleteBundleFile(File f) {
      if (f != null && f.exists()) {
         aLogger.debug("*** Deleting bundle file with path: " + f.getPath());
         if (f.getName().endsWith(JAR_SUFFIX)) {
            boolean delete = f.delete();
            if (!delete) {
               aLogger.debug("Could not delete old servicelogic bundle: " + f.getPath()
                     + ". This is normal for Update Engine, for other clients it is not. ");
               return false;
            }
         }
         else {
            aLogger.info("Will not try to remove servicelogic bundle since it is not a bundle jar: " + f.getName());
         }
         return true;
      }
      return true;
   }

   Bundle install(URL bundleURL) throws BundleException {
      // The external form of the URL becomes the bundle location, which getFileFromUrl later turns
      // back into a path.
      return getContext().installBundle(bundleURL.toExternalForm());
   }

   Bundle install(String location) throws BundleException {
      return getContext().installBundle(location);
   }

   private BundleContext getContext() {
      return FrameworkUtil.getBundle(getClass()).getBundleContext();
   }
}
