package com.velnenor.cs.ma.fc.p2p;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.filedownload.DownloadableFileInfo;
import com.velnenor.cs.generic.filedownload.FileDownloader;
import com.velnenor.cs.generic.filedownload.FileDownloaderFactory;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.timeout.TimeoutMonitor;
import com.velnenor.cs.ma.fc.p2p.download.PeerFileDownloader;
import com.velnenor.cs.ma.fc.p2p.download.PeerFinder;
import com.velnenor.cs.ma.fc.p2p.download.PeerFinderImpl;
import com.velnenor.cs.ma.fc.p2p.internal.P2PContext;
import com.velnenor.cs.ma.fc.p2p.internal.P2PErrorCodes;
import com.velnenor.cs.ma.fc.p2p.internal.P2PUtility;
import com.velnenor.cs.ma.fc.p2p.udp.MultiCastConfigParser;
import com.velnenor.cs.ma.fc.p2p.udp.MulticastConfig;
import com.velnenor.cs.ma.fc.p2p.udp.MulticastTransport;
import com.velnenor.cs.ma.fc.p2p.udp.P2PCommunicationWorker;
import com.velnenor.cs.ma.fc.p2p.upload.FileDataServer;
import com.velnenor.cs.ma.fc.p2p.upload.FileMessageServer;
import com.velnenor.cs.osgi.util.OSGiServiceLookUp;
import com.velnenor.swup.network.httpclient.api.CommunicationClient;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Set;

/**
 * Class that's responsible for the P2P support.
 * It handles all communication and is used to subscribe for the current P2P status (idle, downloading or uploading).
 * The P2P support should used via a FileDownloadController implementation such as DownloadControllerImpl.
 * 
 */
public class P2PController implements FileDownloaderFactory {
	private static LoggerInterface aLogger = LoggingHandler.createLogger();
	/**
	 * 60000 ms. This is both the timeout and the check period of the BasicTimeoutMonitor.
	 */
	public static final long TIMEOUT = 1000L * 60L;
	/**
	 * 10000 ms, passed to PeerFinderImpl.
	 */
	public final static long PEER_RECOVERY_TIME = 1000L * 10L;
	/**
	 * Multicast group and port, followed by a number, in the form read by MultiCastConfigParser.
	 */
	public final static String DEFAULT_MULTICAST_CONFIG = "239.255.0.2:45588 120";
	private final P2PActivityMonitor aActivityMonitor;
	private FileMessageServer aMessageServer;
	private PeerFinder aPeerFinder;
	private boolean aIsRunning = false;
	private boolean aIsEnabled = false;
	private int aFileServerPort;
	private final TimeoutMonitor aTimeoutHandler;
	private P2PCommunicationWorker aP2PCommunicationWorker;
	private MulticastConfig aMultiCastConfig = new MulticastConfig();
	private P2PContext aContext = null;
	private OSGiServiceLookUp aOSGiServiceLookUp;
	private final P2PUtility aP2PUtility;

	P2PController(OSGiServiceLookUp pOSGiServiceLookUp) {
		aActivityMonitor = new P2PActivityMonitor(false);
		aFileServerPort = 0;
		aTimeoutHandler = new BasicTimeoutMonitor(TIMEOUT);
		this.aOSGiServiceLookUp = pOSGiServiceLookUp;
		aP2PUtility = new P2PUtility(this.aOSGiServiceLookUp);
	}

	
	/**
	 * Sets the configuration that the P2P support should use.
	 * An invalid configuration makes the default configuration be used.
	 * @param pP2PConfiguration configuration of the multicast address and TTL.
	 * @param pFileServerPort Port number to use for the P2P file transfer service.
	 */
	void setConfig(String pP2PConfiguration, int pFileServerPort) {
		aFileServerPort = pFileServerPort;
		try {
			aMultiCastConfig = MultiCastConfigParser
					.parse(pP2PConfiguration);
		} catch (IllegalArgumentException e) {
			aLogger.warn(
					P2PErrorCodes.EC_B2_012, "Will use default P2P "
							+ "configuration due to invalid configuration.");
			aLogger.trace(e);
			// On a parse failure the previous config is discarded, not kept.
			aMultiCastConfig = new MulticastConfig();
		}
	}

	/**
	 * Starts up the P2P service.
	 * It will try to join the network in a background thread and retry later if that fails.
	 * This method will return directly and you should get an indication
	 * on the success of starting P2P via, for example, addP2PStatusListener().
	 * @throws IOException
	 */
	public synchronized void start() throws IOException {
		if (aIsRunning) {
			aLogger.debug("Ignoring P2P start since already started.");
			return;
		}
		// The flag is set before the thread starts, so a second start() call returns early. The
		// thread clears it in finally once it ends.
		aIsRunning = true;
		setEnabled(true);
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					aLogger.debug("Started P2P thread");
					int retryCount = 0;
					// The loop runs until stop() clears aIsEnabled. A normal return from
					// setUpAndRunP2P loops straight back into a new setup.
					while (aIsEnabled) {
						try {
							setUpAndRunP2P();
							retryCount = 0; // OK, setup terminated again so it was running
						} catch (IOException e) {
							retryCount++;
							// The back-off grows linearly. With an interval of 120000 ms, the
							// first failure waits 120000 ms, the second 240000 ms and so on. The
							// count resets after a session that ends without an exception.
							long waitTimeMsec = aMultiCastConfig
									.getNetworkCheckIntervalInMs()
									* retryCount;
							aLogger.error(
									P2PErrorCodes.EC_B2_000,
									"P2P thread about to terminate ("
											+ retryCount + " time(s)). Error: "
											+ e.getMessage() + ". Will wait "
											+ waitTimeMsec + " ms before next retry.",
									e);
							try {
								// An interrupt only ends the wait early. The loop still checks
								// aIsEnabled afterwards.
								Thread.sleep(waitTimeMsec);
							} catch (InterruptedException e1) {
							}
						}
					}
				} finally {
					aIsRunning = false;
					aLogger.debug("Terminated P2P thread");
				}
			}
		}, "P2PControlThread");
		thread.setDaemon(true);
		thread.start();
	}
	
	/**
	 * This method sets up and starts up the P2P support. It will loop until the program ends or an exception is caught.
	 * Not meant to be used from other classes.
	 * @throws IOException 
	 */
	void setUpAndRunP2P() throws IOException {
		FileDataServer fileDataServer = null;
		try {
		// Create multi cast communication interface
			MulticastTransport multiCastTransport = new MulticastTransport(
					aMultiCastConfig);
	
			aLogger.info("Starting P2P using configuration: " +
					aMultiCastConfig + " file server port=" + aFileServerPort);
			
			// Create the actual worker class
			long networkCheckIntervalInMs = aMultiCastConfig
					.getNetworkCheckIntervalInMs() / 2;
			boolean loopBackEnabled = multiCastTransport.isLoopBackEnabled();
			aP2PCommunicationWorker = new P2PCommunicationWorker(
					multiCastTransport, loopBackEnabled,
					networkCheckIntervalInMs);
	
			// Create and start the peer file server
			fileDataServer = new FileDataServer(aFileServerPort,
					aActivityMonitor, aOSGiServiceLookUp);
			// The port actually bound is what gets advertised to peers, which matters when
			// aFileServerPort is 0.
			int actualPort = fileDataServer.start();
	
			// Create the peer message server
			aMessageServer = new FileMessageServer(multiCastTransport,
					aMultiCastConfig.getPortNbr(), actualPort,
					aActivityMonitor, aP2PUtility);
	
			// Create PeerFinderImpl (not started yet)
			aPeerFinder = new PeerFinderImpl(multiCastTransport,
					multiCastTransport.getGroupSocketAddress(),
					PEER_RECOVERY_TIME);
		
			// Register the message listeners and start the peer finder
			aP2PCommunicationWorker
					.addMessageListener(aMessageServer);
			aP2PCommunicationWorker.addMessageListener(aPeerFinder);
			aPeerFinder.start();
	
			// Create context for all our data
			aContext = new P2PContextImpl(aPeerFinder,
					aActivityMonitor, aTimeoutHandler);
			// The context is published before runPeerToPeer blocks, so createFileDownloader
			// returns a downloader only while a session is running.
			if (!aIsEnabled) {
				return;
			}
			
			// Now run
			aP2PCommunicationWorker.runPeerToPeer();
		} finally {
			// The context is cleared first, so no new downloads get the resources that are stopped
			// below.
			aContext = null;
			if (aPeerFinder != null) {
				aPeerFinder.stop();
				aPeerFinder = null;
			}
			if (fileDataServer != null) {
				fileDataServer.stop();
			}
			if (aP2PCommunicationWorker != null) {
				aP2PCommunicationWorker.shutdown();
			}
		}
	}



	/**
	 * Add a listener for P2P status updates.
	 * @param pListener
	 */
	public void addP2PStatusListener(P2PStatusListener pListener) {
		aActivityMonitor.addP2PStatusListener(pListener);
	}

	/**
	 * Remove a P2P status listener if it has been registered.
	 * @param pListener a previously registered listener or nop.
	 */
	public void removeP2PStatusListener(P2PStatusListener pListener) {
		aActivityMonitor.removeP2PStatusListener(pListener);
	}

	/**
	 * Returns the current P2P status.
	 * @return
	 */
	public P2PStatusListener.P2PStatus getStatus() {
		return aActivityMonitor.getStatus();
	}

	/**
	 * Return if the P2P is on or off.
	 * @return
	 */
	public boolean isEnabled() {
		return aIsEnabled;
	}

	/**
	 * Set if the P2P is on or off.
	 * @param pIsEnabled
	 */
	private void setEnabled(boolean pIsEnabled) {
		aIsEnabled = pIsEnabled;
		aActivityMonitor.setEnabled(aIsEnabled);
	}

	/**
	 * Stops the P2P service.
	 */
	public void stop() {
		if (!aIsRunning) {
			aLogger.debug("Ignoring P2P stop since already stopped.");
			return;
		}
		aIsEnabled = false;
		// The field is replaced on every setup, so it is read once and the same reference is both
		// checked and shut down.
		P2PCommunicationWorker worker = aP2PCommunicationWorker; // Must use local
		if (worker != null) {
			worker.shutdown();
		}
		setEnabled(false);
	}

	@Override
	public FileDownloader createFileDownloader(CommunicationClient pCommunicationClient, DownloadableFileInfo pFileEntry, File pTargetFileFolder, ProgressMonitor pProgressMonitor, Set<Path> pPublicKeyPaths) {
		// The field is read once, because the control thread can set it to null between the check
		// and its use.
		P2PContext context = aContext; // Need local copy to be safe
		// A null result means P2P cannot serve this download right now.
		if (!aIsRunning || context == null) {
			return null;
		}
		return new PeerFileDownloader(context,
				pFileEntry, pTargetFileFolder, pProgressMonitor, aP2PUtility);
	}


	@Override
	public String toString() {
		return "P2PController " + aActivityMonitor.toString();
	}


	public P2PActivityMonitor getActivityMonitor() {
		return aActivityMonitor;
	}


}
