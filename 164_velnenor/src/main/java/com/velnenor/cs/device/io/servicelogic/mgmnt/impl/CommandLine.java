/*
 * Provides service-logic management commands for the Equinox OSGi console, which exposes each
 * underscore-prefixed public method taking a CommandInterpreter as a command. Each command reads
 * its argument from the interpreter and hands the work to one of three collaborators.
 * ServiceLogicManager handles the lifecycle of installed bundles, ServiceLogicUpdater handles
 * repositories and update plans, and ServiceLogicDownloader fetches artifacts. Results and errors
 * are printed back through the interpreter. Commands that take a bundle id only search the
 * manager's service-logic bundles, so an id belonging to any other bundle is silently ignored.
 */
package com.velnenor.cs.device.io.servicelogic.mgmnt.impl;

import com.velnenor.cs.device.io.servicelogic.mgmnt.update.UpdateItem;
import com.velnenor.cs.device.io.servicelogic.mgmnt.update.UpdatePlan;
import com.velnenor.cs.device.io.servicelogic.repo.ServiceLogicBundle;
import com.velnenor.cs.device.io.servicelogic.repo.ServiceLogicRepo;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.eclipse.osgi.framework.console.CommandInterpreter;
import org.eclipse.osgi.framework.console.CommandProvider;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;

public class CommandLine implements CommandProvider {

   /**
    * Set once by the constructor, shared by every command, and never null-checked.
    */
   ServiceLogicManager aManager;
   ServiceLogicUpdater aUpdater;
   ServiceLogicDownloader aDownloader;

   public CommandLine(ServiceLogicManager aManager, ServiceLogicUpdater aUpdater, ServiceLogicDownloader downloader) {
      this.aManager = aManager;
      this.aUpdater = aUpdater;
      aDownloader = downloader;
   }

   /**
    * Prints one line per service-logic bundle, for example "[42] - some.name:1.0.0 - [ACTIVE]",
    * all in a single println; with no matching bundles an empty string is printed.
    */
   public void _lslogic(CommandInterpreter ci) {
      List<Bundle> listServiceLogicBundles = aManager.listServiceLogicBundles();
      StringBuffer sb = new StringBuffer();
      for (Bundle bundle : listServiceLogicBundles) {
         sb.append("[").append(bundle.getBundleId()).append("] - ");
         sb.append(bundle.getSymbolicName()).append(":").append(bundle.getVersion().toString());
         sb.append(" - [").append(parseState(bundle.getState())).append("]");
         sb.append("\n");
      }
      println(sb.toString(), ci);
   }

   public void _stoplogic(CommandInterpreter ci) {
      // When no argument is given, nextArgument yields null and Long.parseLong(null) throws
      // NumberFormatException, so the message reads "null does not seem to be a valid bundle id."
      String bundleIdStr = ci.nextArgument();
      try {
         long bidL = Long.parseLong(bundleIdStr);
         // An id that is not among the service-logic bundles does nothing and prints nothing.
         stopBundle(bidL);
      } catch (NumberFormatException e) {
         println(bundleIdStr + " does not seem to be a valid bundle id.", ci);
      } catch (BundleException e) {
         println("Failed to stop logic: " + e, ci);
      }
   }

   public void _startlogic(CommandInterpreter ci) {
      String bundleIdStr = ci.nextArgument();
      try {
         long bidL = Long.parseLong(bundleIdStr);
         startBundle(bidL);
      } catch (NumberFormatException e) {
         println(bundleIdStr + " does not seem to be a valid bundle id.", ci);
      } catch (BundleException e) {
         println("Failed to start logic: " + e, ci);
      }
   }

   public void _rmlogic(CommandInterpreter ci) {
      String bIdStr = ci.nextArgument();
      try {
         long bidL = Long.parseLong(bIdStr);
         // Removal stops the bundle before uninstalling it; see uninstallBundle.
         uninstallBundle(bidL);
      } catch (NumberFormatException e) {
         println(bIdStr + " does not seem to be a valid bundle id.", ci);
      } catch (BundleException e) {
         println("Failed to remove logic: " + e, ci);
      }
   }

   public void _addlogic(CommandInterpreter ci) {
      String url = ci.nextArgument();
      try {
         // An unparsable URL is reported by the MalformedURLException branch; nothing is started
         // after installing.
         installBundle(url);
      } catch (BundleException e) {
         println("Failed to add logic: " + e, ci);
      } catch (MalformedURLException e) {
         println(url + " does not seem to be a valid URL: " + e, ci);
      }
   }

   public void _lsrepo(CommandInterpreter ci) {
      List<ServiceLogicRepo> repos = null;
      try {
         // If reading the repositories fails, the whole listing is abandoned.
         repos = aUpdater.getRepos();
      } catch (IOException e) {
         println("Could not get repo xmls", ci);
         return;
      }
      if (repos.isEmpty()) {
         println("No repos available...", ci);
         return;
      }
      else {
      for (ServiceLogicRepo current : repos) {
         // An IOException from one repository prints an error and moves on to the next, so one
         // unreadable repo doesn't hide the others.
         try {
         List<ServiceLogicBundle> listAll = current.listAll();
         if (listAll.isEmpty()) {
            println("The current repo (@"+current.getName()+") is empty", ci);
            continue;
         }
         println("Bundles currently in repo: ", ci);
         for (ServiceLogicBundle slb : listAll) {
            println(slb.toString(), ci);
         }
         } catch (IOException e) {
            println("Error when reading repo xml", ci);
         }
      }
      }
   }

   /**
    * Unlike the other commands, failures here propagate to the console instead of being printed.
    */
   public void _rmbundle(CommandInterpreter ci) throws BundleException, IOException {
      String bName = ci.nextArgument();
      aManager.removeBundle(bName);
   }

   public void _dlbundle(CommandInterpreter ci) {
      String bName = ci.nextArgument();
      // Both a missing argument and an empty name are rejected before the downloader is touched.
      if (bName == null || bName.length() == 0) {
         println("Bundle name cannot be null or empty...", ci);
      }
      else {
         try {
            // download blocks until its job finishes; null means no repository listed the name or
            // the wait was interrupted.
            File file = aDownloader.download(bName);
            if (file != null) {
               println(bName + " is downloaded to: " + file.getAbsolutePath(), ci);
            } else {
               println(bName + " was not downloaded!", ci);
            }
         } catch (IOException e) {
            println("Could not download bundle with name: " + bName, ci);
         }
      }
   }

   public void _basicup(CommandInterpreter ci) {
      // Only lists the plan; nothing is applied.
      UpdatePlan up = calculateBasicUP();
      List<UpdateItem> updates = up.updates();
      println(" === Available ServiceLogic Updates === ", ci);
      for (UpdateItem ui : updates) {
         println(ui.toString(), ci);
      }
   }

   public void _dobasicup(CommandInterpreter ci) {
      // The job is scheduled and then joined, so the console thread blocks until the whole update
      // job completes.
      Updatejob job = new Updatejob(aManager, aUpdater, aDownloader); 
      job.schedule();
      try {
         job.join();
         System.out.print("im Done");
      } catch (InterruptedException e) {
         println("Intrupted while waiting for update jobs", ci);
      }
   }

   private UpdatePlan calculateBasicUP() {
      NameFilter updateFilter = new NameFilter();
      VersionFilter filter = new VersionFilter();
      // Uses the currently installed service-logic bundles as the baseline for the plan;
      // NameFilter accepts a candidate when no bundle is installed or the symbolic names match.
      return aUpdater.createPlan(aManager, aManager.listServiceLogicBundles(), updateFilter, filter);
   }

   /**
    * Linear search by framework bundle id; since ids are unique, the loop stops at the first
    * match.
    */
   void stopBundle(long bundleId) throws BundleException {
      List<Bundle> listServiceLogicBundles = aManager.listServiceLogicBundles();
      for (Bundle bundle : listServiceLogicBundles) {
         if (bundle.getBundleId() == bundleId) {
            aManager.stopBundle(bundle);
            break;
         }
      }
   }

   void uninstallBundle(long bundleId) throws BundleException {
      List<Bundle> listServiceLogicBundles = aManager.listServiceLogicBundles();
      for (Bundle bundle : listServiceLogicBundles) {
         if (bundle.getBundleId() == bundleId) {
            // Stopping first is required because the manager's uninstall only acts on INSTALLED or
            // RESOLVED bundles, so an ACTIVE bundle would otherwise stay installed.
            aManager.stopBundle(bundle);
            aManager.uninstall(bundle);
            break;
         }
      }
   }

   Bundle installBundle(String url) throws BundleException, MalformedURLException {
      // The URL is only used for validation; its external form becomes the install location
      // string.
      return aManager.install(new URL(url));
   }

   void startBundle(long bundleId) throws BundleException {
      List<Bundle> listServiceLogicBundles = aManager.listServiceLogicBundles();
      for (Bundle bundle : listServiceLogicBundles) {
         if (bundle.getBundleId() == bundleId) {
            // The manager only starts bundles in INSTALLED or RESOLVED state, so an already ACTIVE
            // bundle is left as is.
            aManager.startBundle(bundle);
            break;
         }
      }
   }

   private void println(String string, CommandInterpreter ci) {
      ci.println(string);

   }

   /**
    * Maps OSGi bundle state constants to names; any other value falls through to the default
    * label.
    */
   private String parseState(int state) {
      switch (state) {
      case Bundle.UNINSTALLED:
         return "UNINSTALLED";
      case Bundle.INSTALLED:
         return "INSTALLED";
      case Bundle.RESOLVED:
         return "RESOLVED";
      case Bundle.STARTING:
         return "STARTING";
      case Bundle.STOPPING:
         return "STOPPING";
      case Bundle.ACTIVE:
         return "ACTIVE";
      default:
         return "UNKOWN";
      }
   }

   @Override
   public String getHelp() {
      StringBuffer sb = new StringBuffer();
      sb.append("---Service Logic Commands ---\n");
      sb.append("\tlslogic - Lists all avilable service logic bundles in the framework.");
      sb.append("\n\tstoplogic bundleId - Stops the bundle with the given bundle id if running in the framework.");
      sb.append("\n\tstartlogic bundle- Starts the bundle with the given bundle id if it is available in the framework.");
      sb.append("\n\trmlogic bundle- Uninstalls the bundle with the given bundle id if it is available in the framework.");
      sb.append("\n\taddlogic bundleUrl - Installs the bundle at the given URL.");
      sb.append("\n\tlsrepo - Lists all available bundles in the current bundle repo if available.");
      sb.append("\n\tbasicup - Calculates a basic update plan based on bundle name and version matching.");
      sb.append("\n\tdobasicup - Calculates and executes a basic update plan.");
      sb.append("\n\tdlbundle symbolicName - Downloads the first occurrance of the bundle with the symbolic in the available bundle repositories.");
      sb.append("\n\trmbundle symbolicName - Stops, uninstalls and physically removes the bundle if jar based.");
      sb.append("\n");
      return sb.toString();
   }
}
