/*
 * Gathers environment details on a background thread and writes them to the log as one delimited
 * block. These include local time, client identity, how the configured host resolves, Java, OS and
 * OSGi properties, processor architecture, maximum heap and the size of a Windows setup log. The
 * preference store is fetched once at construction, and the thread reads the host key from it.
 * Helper methods turn missing or unreadable values into placeholder strings instead of throwing.
 */
package com.velnenor.cs.ma.fc.core.adapter;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.os.OsTools;
import com.velnenor.cs.generic.os.UnsupportedOsException;
import com.velnenor.cs.ma.client.api.client.ClientInfo;
import com.velnenor.cs.ma.client.api.client.ClientVersion;
import com.velnenor.cs.osgi.preferences.PreferenceStorage;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;
import com.velnenor.swup.communication.manager.ContentDistCommunicationConfiguration;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;

class SystemInfoLogger
{
	private static final String VALUE_UNKNOWN = "<unknown>";
	private static final String VALUE_NOT_AVAILABLE = "<not available>";
	
	private final ClientInfo aClientInfo;
	private PreferenceStorage aPreferenceStore;

	SystemInfoLogger( ClientInfo pClientInfo )
	{
		aClientInfo = pClientInfo;
		aPreferenceStore = PreferenceStorageProvider.getStorageService();
	}

	void logInfoAsync()
	{
		// Log on a separate thread.
		ClientVersion vClientVersion = aClientInfo.getVersion();
		// Read on the caller's thread before the worker starts, and held final so the anonymous
		// thread can use it.
		final String vClientVer = vClientVersion.getVersion();

		Thread vSysInfoLogger = new Thread("SysInfoLogger")
		{
			private LoggerInterface aLogger = LoggingHandler.createLogger();

			@Override
			public void run()
			{
				String vEssHostName = aPreferenceStore.getStringValue( ContentDistCommunicationConfiguration.HOST_KEY );
				// Name resolution can wait on the network, and it runs here inside the worker
				// rather than on the caller's thread.
				String vEssHostIP = getServerIP( vEssHostName );
				
				String vJavaVer = getJavaProperty( "java.version" );
				String vJavaVmVer = getJavaProperty( "java.vm.version" );
				String vJavaVmName = getJavaProperty( "java.vm.name" );
				String vJavaHome = getJavaProperty( "java.home" );
				
				// If the OS is unsupported, both fields stay empty strings in the log line.
				String vOSName = "";
				String vOSVersion = "";
				try
				{
					OsTools vOsTools = OsTools.getInstance();
					String[] vOSInfo = vOsTools.getOSInfo();
					vOSName = vOSInfo[0];
					vOSVersion = vOSInfo[1];
				}
				catch( UnsupportedOsException e )
				{
					// Ignore.
				}

				String vOsArch = getJavaProperty( "os.arch" );
				// Any property the JVM does not set is logged as "<unknown>".
				String vOsServPackVer = getJavaProperty( "sun.os.patch.level" );
				
				String vOSGiOS = getJavaProperty( "osgi.os" );
				String vOSGiWs = getJavaProperty( "osgi.ws" );
				String vOSGiArch = getJavaProperty( "osgi.arch" );
				
				String vProcArch = getEnvProperty( "PROCESSOR_ARCHITECTURE" );
				
				long vMaxMemory = Runtime.getRuntime().maxMemory();
				String vMaxMemoryInBytes = Long.toString( vMaxMemory );
				// Integer division truncates, so for example 268435456 bytes gives 268435456 /
				// 1024 / 1024 = 256 MB.
				String vMaxMemoryInMB = Long.toString( ( vMaxMemory / 1024 ) / 1024 );
				
				String vDateString = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss z (Z)" ).format( new Date() );
				
				// The value is -1 when windir is unset or empty, or when the file is missing.
				long vSetupApiLogFileSize = getSetupApiLogFileSize();

				aLogger.bindToAllSessions();
				aLogger.info( "### Printing system info ###" );
				aLogger.info( "Local time: " + vDateString );
				aLogger.info( "Client type: " + aClientInfo.getFriendlyName() + " version: " + vClientVer );
				aLogger.info( "Client application id: " + aClientInfo.getApplicationId() );
				aLogger.info( "ESS host '" + vEssHostName + "' resolves to: " + vEssHostIP );
				
				aLogger.info( "Java version: " + vJavaVer + " [" + vJavaVmName + ", " + vJavaVmVer + "]" );
				aLogger.info( "Java home: " + vJavaHome );
				aLogger.info( "Operating system: " + vOSName + ", version: " + vOSVersion + ", arch: " + vOsArch + ", patch version: " + vOsServPackVer );
				aLogger.info( "OSGi: os: " + vOSGiOS + ", ws: " + vOSGiWs + ", arch: " + vOSGiArch );
				
				// Logged only above 10 * 1024 * 1024 = 10485760 bytes, at debug level; the -1
				// fallback never passes this check.
				if( vSetupApiLogFileSize > 10 * 1024 * 1024 )
				{
					aLogger.debug("SetupApi.log size: " + vSetupApiLogFileSize + " bytes" );
				}
				
				aLogger.info( "Max available memory (heap): " + vMaxMemoryInBytes + " bytes, " + vMaxMemoryInMB + " MB" );
				
				aLogger.info( "Processor arch: " + vProcArch );
	
				aLogger.info( "### Done printing system info ###" );
			}
		};

		vSysInfoLogger.start();
		// Note: SysInfoLogger thread does not need explicit termination
	}

	private String getServerIP( String pServerName )
	{
		String vServerIP = "";
		try
		{
			// Yields the textual IP of the address the name resolves to; a name that cannot be
			// resolved is reported as "<unresolvable>".
			vServerIP = InetAddress.getByName( pServerName ).getHostAddress();
		}
		catch( UnknownHostException e )
		{
			vServerIP = "<unresolvable>";
		}
		return vServerIP;
	}
	
	private String getJavaProperty( String pProperty )
	{
		// A null property gives "<unknown>"; any exception while reading it, such as a security
		// refusal, gives "<not available>".
		String vPropVal = VALUE_UNKNOWN;
		try
		{
			String vProperty = System.getProperty( pProperty );
			if( vProperty != null )
			{
				vPropVal = vProperty;
			}
		}
		catch(Exception e)
		{
			vPropVal = VALUE_NOT_AVAILABLE;
		}
		return vPropVal;
	}

	private String getEnvProperty( String pProperty )
	{
		// Environment variables follow the same rule: "<unknown>" when unset, "<not available>"
		// when reading throws.
		String vPropVal = VALUE_UNKNOWN;
		try
		{
			String vProperty = System.getenv( pProperty );
			if( vProperty != null )
			{
				vPropVal = vProperty;
			}
		}
		catch(Exception e)
		{
			vPropVal = VALUE_NOT_AVAILABLE;
		}
		return vPropVal;
	}

	private long getSetupApiLogFileSize()
	{
		// Builds the path from the windir environment variable plus the platform separator and
		// "setupapi.log".
		String vSystemRoot = System.getenv("windir");
		if( vSystemRoot != null && vSystemRoot.length() > 0 )
		{
			File vSetupApiLogFile = new File( vSystemRoot + File.separatorChar + "setupapi.log" );
			if( vSetupApiLogFile.exists() )
			{
				return vSetupApiLogFile.length();
			}
		}
		return -1;
	}
}
