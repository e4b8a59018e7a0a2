/*
 * Console commands for inspecting and changing the running OSGi framework and for working with
 * bundle repositories and update plans. Every command delegates to the three collaborators passed
 * to the constructor: the manager for framework operations, the planner for repository listing and
 * plan creation, and the downloader for fetching bundle files. The Equinox console exposes each
 * public method whose name starts with an underscore as a command named after the underscore. Most
 * commands report failures by printing to the interpreter instead of throwing.
 */
package com.velnenor.swup.ma.client.bundle.update.impl;

import com.velnenor.swup.ma.client.bundle.repo.BundleRepo;
import com.velnenor.swup.ma.client.bundle.repo.RepoBundle;
import com.velnenor.swup.ma.client.bundle.update.jobs.UpdateJob;
import com.velnenor.swup.ma.client.bundle.update.update.UpdateItem;
import com.velnenor.swup.ma.client.bundle.update.update.UpdatePlan;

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
     * Shared collaborators set once in the constructor; every command reads them, and none of the
     * methods reassigns them.
     */
    BundleUpdateManager aManager;
    BundleUpdatePlanner aUpdater;
    BundleDownloader aDownloader;

    public CommandLine(BundleUpdateManager aManager, BundleUpdatePlanner aUpdater,
            BundleDownloader aDownloader) {
        this.aManager = aManager;
        this.aUpdater = aUpdater;
        this.aDownloader = aDownloader;
    }

    /**
     * List bundles in the current framework.
     */
    public void _lsbundles(final CommandInterpreter aInterpreter) {
        List<Bundle> tBundles = this.aManager.listBundles();
        StringBuffer tBuf = new StringBuffer();
        for (Bundle tBundle : tBundles) {
            tBuf.append("[");
            tBuf.append(tBundle.getBundleId());
            tBuf.append("] - ");
            tBuf.append(tBundle.getSymbolicName());
            tBuf.append(":");
            tBuf.append(tBundle.getVersion().toString());
            tBuf.append(" - [");
            tBuf.append(parseState(tBundle.getState()));
            tBuf.append("]");
            tBuf.append("\n");
        }
        println(tBuf.toString(), aInterpreter);
    }

    /**
     * Stops the bundle.
     */
    public void _stopbundle(final CommandInterpreter aInterpreter) {
        // A missing argument yields null, and Long.parseLong(null) throws NumberFormatException,
        // so it is reported as an invalid id.
        String tArg1 = aInterpreter.nextArgument();
        try {
            long tBundleId = Long.parseLong(tArg1);
            stopBundle(tBundleId);
        } catch (NumberFormatException e) {
            println(tArg1 + " does not seem to be a valid bundle id.", aInterpreter);
        } catch (BundleException e) {
            println("Failed to stop bundle: " + e, aInterpreter);
        }

    }

    /**
     * Starts the bundle.
     */
    public void _startbundle(final CommandInterpreter aInterpreter) {
        String tArg1 = aInterpreter.nextArgument();
        try {
            // An id that matches no installed bundle passes through without a message, because
            // startBundle silently finds nothing.
            long tBundleId = Long.parseLong(tArg1);
            startBundle(tBundleId);
        } catch (NumberFormatException e) {
            println(tArg1 + " does not seem to be a valid bundle id.", aInterpreter);
        } catch (BundleException e) {
            println("Failed to start bundle: " + e, aInterpreter);
        }

    }

    /**
     * Uninstalls the bundle.
     */
    public void _uninstbundle(final CommandInterpreter aInterpreter) {
        String tArg1 = aInterpreter.nextArgument();
        try {
            long tBundleId = Long.parseLong(tArg1);
            // Stops the bundle before uninstalling it; see uninstallBundle.
            uninstallBundle(tBundleId);
        } catch (NumberFormatException e) {
            println(tArg1 + " does not seem to be a valid bundle id.", aInterpreter);
        } catch (BundleException e) {
            println("Failed to remove bundle: " + e, aInterpreter);
        }
    }

    /**
     * Adds a bundle from the url given.
     */
    public void _addbundle(final CommandInterpreter aInterpreter) {
        String tArg1 = aInterpreter.nextArgument();
        try {
            // The URL is parsed before anything is installed, so a malformed string never reaches
            // the manager.
            installBundle(tArg1);
        } catch (BundleException e) {
            println("Failed to remove bundle: " + e, aInterpreter);
        } catch (MalformedURLException e) {
            println(tArg1 + " does not seem to be a valid URL: " + e, aInterpreter);
        }
    }

    /**
     * Lists the contents of every repository the planner discovers through the registered
     * repository listing services. A failure to get the repositories ends the command, but a
     * manifest error in one repository only prints a message, and the loop goes on to the next
     * one.
     */
    public void _lsrepo(final CommandInterpreter aInterpreter) {
        List<BundleRepo> tRepos = null;
        try {
            tRepos = this.aUpdater.getRepos();
        } catch (IOException e) {
            println("Could not get repo manifests: " + e, aInterpreter);
            return;
        }

        // The planner returns an empty list when service lookup fails, so this message also covers
        // that case.
        if (tRepos.isEmpty()) {
            println("No repos available...", aInterpreter);
            return;
        }

        for (BundleRepo tRepo : tRepos) {
            try {
                List<? extends RepoBundle> tMavenBundles = tRepo.listAll();
                if (tMavenBundles.isEmpty()) {
                    println("The current repo (@" + tRepo.getName() + ") is empty", aInterpreter);
                }
                else {
                    println("Bundles currently in repo: ", aInterpreter);
                    for (RepoBundle tBundle : tMavenBundles) {
                        println(tBundle.toString(), aInterpreter);
                    }
                }
            } catch (IOException e) {
                println("Error when reading repo manifest: " + e, aInterpreter);
            }
        }
    }

    /**
     * Removes by symbolic name; unlike the other commands, failures are not caught here and
     * propagate to the console.
     */
    public void _rmbundle(final CommandInterpreter aInterpreter) throws BundleException, IOException {
        String tSymbolicName = aInterpreter.nextArgument();
        this.aManager.removeBundle(tSymbolicName);
    }

    public void _dlbundle(final CommandInterpreter aInterpreter) {
        String tSymbolicName = aInterpreter.nextArgument();
        // Checked up front so the downloader never receives a null or empty name.
        if (tSymbolicName == null || tSymbolicName.length() == 0) {
            println("Bundle name cannot be null or empty...", aInterpreter);
            return;
        }

        try {
            File tFile = this.aDownloader.download(tSymbolicName);
            // The downloader may return null without throwing, and that case is reported
            // separately from an I/O failure.
            if (tFile != null) {
                println(tSymbolicName + " is downloaded to: " + tFile.getAbsolutePath(), aInterpreter);
            }
            else {
                println(tSymbolicName + " was not downloaded!", aInterpreter);
            }
        } catch (IOException e) {
            println("Could not download bundle with name: " + tSymbolicName + ", " + e, aInterpreter);
        }

    }

    /**
     * List available bundle updates
     */
    public void _basicup(final CommandInterpreter aInterpreter) {
        UpdatePlan tBasicUP = calculateBasicUP();
        List<UpdateItem> tUpdates = tBasicUP.updates();

        println(" === Available Bundle Updates === ", aInterpreter);
        for (UpdateItem tUpdate : tUpdates) {
            println(tUpdate.toString(), aInterpreter);
        }
    }

    /**
     * Updates all available bundle updates
     */
    public void _dobasicup(final CommandInterpreter aInterpreter) {
        // Runs the whole update as a scheduled job, and join blocks this console command until the
        // job finishes or the waiting thread is interrupted.
        UpdateJob up = new UpdateJob(this.aManager, this.aUpdater, this.aDownloader);
        up.schedule();
        // Monitor the job
        try {
            up.join();
            System.out.print("im Done");
        } catch (InterruptedException e) {
            println("Intrupted while waiting for update jobs", aInterpreter);
        }
    }

    /**
     * Builds a plan against the currently installed bundles. An item is kept only when both
     * filters accept it: there is no installed bundle, or the names match and the installed
     * version differs from the remote one or still carries the literal "qualifier".
     */
    private UpdatePlan calculateBasicUP() {
        NameFilter tNameFilter = new NameFilter();
        VersionFilter tVersionFilter = new VersionFilter();

        return this.aUpdater.createPlan(this.aManager, this.aManager.listBundles(),
                tNameFilter, tVersionFilter);
    }

    /**
     * Linear search by bundle id; the loop stops at the first match, and an unknown id leaves the
     * framework untouched.
     */
    void stopBundle(final long aBundleId) throws BundleException {
        List<Bundle> tBundles = this.aManager.listBundles();
        for (Bundle tBundle : tBundles) {
            if (tBundle.getBundleId() == aBundleId) {
                this.aManager.stopBundle(tBundle);
                break;
            }
        }
    }

    /**
     * Stops the bundle before uninstalling it, so it is no longer active when removed.
     */
    void uninstallBundle(final long aBundleId) throws BundleException {
        List<Bundle> tBundles = this.aManager.listBundles();
        for (Bundle tBundle : tBundles) {
            if (tBundle.getBundleId() == aBundleId) {
                this.aManager.stopBundle(tBundle);
                this.aManager.uninstall(tBundle);
                break;
            }
        }
    }

    /**
     * Throws MalformedURLException for a string that is not a valid URL; the returned bundle comes
     * straight from the manager.
     */
    Bundle installBundle(final String aUrl) throws BundleException, MalformedURLException {
        URL url = new URL(aUrl);
        return this.aManager.install(url);
    }

    void startBundle(final long aBundleId) throws BundleException {
        List<Bundle> tBundles = this.aManager.listBundles();
        for (Bundle tBundle : tBundles) {
            if (tBundle.getBundleId() == aBundleId) {
                this.aManager.startBundle(tBundle);
                break;
            }
        }
    }


    private void println(final String aString, final CommandInterpreter aInt) {
        aInt.println(aString);
    }

    /**
     * Maps the OSGi state constants to readable names; any value not listed falls through to the
     * fallback string.
     */
    private String parseState(final int aState) {
        switch (aState) {
            case Bundle.ACTIVE:
                return "ACTIVE";
            case Bundle.INSTALLED:
                return "INSTALLED";
            case Bundle.RESOLVED:
                return "RESOLVED";
            case Bundle.STARTING:
                return "STARTING";
            case Bundle.STOPPING:
                return "STOPPING";
            case Bundle.UNINSTALLED:
                return "UNINSTALLED";
        }

        return "UNKOWN";
    }

    /**
     * The help text printed by the console; its command names must match the underscore method
     * names above for the listed commands to work.
     */
    @Override
    public String getHelp() {
        StringBuffer buf = new StringBuffer();
        buf.append("---Bundle Logic Commands ---\n");
        buf.append("\tlsbundles - Lists all avilable bundles in the framework.");
        buf.append("\n\tstopbundle bundleId - Stops the bundle with the given bundle id if running in the framework.");
        buf.append("\n\tstartbundle bundle- Starts the bundle with the given bundle id if it is available in the framework.");
        buf.append("\n\tuninstbundle bundle- Uninstalls the bundle with the given bundle id if it is available in the framework.");
        buf.append("\n\taddbundle bundleUrl - Installs the bundle at the given URL.");
        buf.append("\n\tlsrepo - Lists all available bundles in the current bundle repo if available.");
        buf.append("\n\tbasicup - Calculates a basic update plan based on bundle name and version matching.");
        buf.append("\n\tdobasicup - Calculates and executes a basic update plan.");
        buf.append("\n\tdlbundle symbolicName - Downloads the first occurrance of the bundle with the symbolic in the available bundle repositories.");
        buf.append("\n\trmbundle symbolicName - Stops, uninstalls and physically removes the bundle if jar based.");
        buf.append("\n");

        return buf.toString();
    }
}
