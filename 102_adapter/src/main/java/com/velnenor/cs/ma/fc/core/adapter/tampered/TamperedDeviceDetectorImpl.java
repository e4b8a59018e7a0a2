package com.velnenor.cs.ma.fc.core.adapter.tampered;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.client.api.product.ModelName;
import com.velnenor.cs.ma.domain.device.DeviceID;
import com.velnenor.cs.ma.domain.product.IMEI;
import com.velnenor.cs.ma.domain.product.MEID;
import com.velnenor.cs.ma.domain.sw.SoftwareComponent;
import com.velnenor.cs.ma.fc.core.adapter.internal.CoreAdapterErrorCodes;
import com.velnenor.cs.ma.fc.core.validate.TamperedDeviceDetector;
import com.velnenor.cs.ma.fc.domain.deviceunit.DeviceUnitDescriptor;
import com.velnenor.cs.network.GetUrlBuilder;
import com.velnenor.cs.network.SimpleUrlCaller;
import com.velnenor.cs.network.URLConnectionProvider;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Implementation of {@link TamperedDeviceDetector}. Calls TDS to find out if a device has been tampered with.
 */
public class TamperedDeviceDetectorImpl implements TamperedDeviceDetector
{
   private static final LoggerInterface aLogger = LoggingHandler.createLogger();
   private final String aBaseUrl;
   private final SimpleUrlCaller aUrlCaller;

   public TamperedDeviceDetectorImpl()
   {
      // The no-argument form reads the base URL from the preference store; the other takes it
      // directly.
      this(PreferenceStorageProvider.getStorageService().getStringValue(TamperedDevicePreferences.BASE_URL));
   }

   TamperedDeviceDetectorImpl(String _baseUrl)
   {
      aBaseUrl = _baseUrl;
      aUrlCaller = new SimpleUrlCaller(30_000);
   }

   /**
    * Three outcomes: TRUE or FALSE from the TDS answer, FALSE without a call when the device
    * cannot be checked, and null when the URL is malformed or the call fails, so callers must
    * handle null.
    */
   @Override
   public Boolean isTampered(DeviceUnitDescriptor _descriptor)
   {
      try
      {
         URL url = createCheckUrl(_descriptor);
         if(url != null)
         {
            try
            {
               String response = aUrlCaller.callUrlAndReturnString(url, URLConnectionProvider.getInstance());
               return parseIsTampered(response);
            }
            catch (IOException e)
            {
               aLogger.error(CoreAdapterErrorCodes.EC_B5_022,
                        "Failed to get response from TDS: " + e.getMessage(), e);
            }
         }
         else
         {
            return Boolean.FALSE;
         }
      }
      catch (MalformedURLException e)
      {
         aLogger.error(CoreAdapterErrorCodes.EC_B5_023, "Invalid URL: " + e.getMessage(), e);
      }
      return null;
   }

   /**
    * Tries to parse the response from TDS and determine if the device associated with the response is tampered.
    *
    * @param _response Response from TDS.
    *
    * @return <code>true</code> if TDS states that the device has been tampered with, otherwise <code>false</code>.
    */
   static boolean parseIsTampered(String _response)
   {
      final boolean tampered;
      // "YES" is checked first, so a response containing both words counts as tampered. Matching
      // is by case-sensitive substring.
      if(_response.contains("YES"))
      {
         tampered = true;
      }
      else if(_response.contains("NO"))
      {
         tampered = false;
      }
      else
      {
         // Any other answer is logged and treated as not tampered.
         aLogger.error(CoreAdapterErrorCodes.EC_B5_024, "Invalid response: " + _response);
         tampered = false;
      }
      return tampered;
   }

   /**
    * Creates an URL for calling TDS.
    *
    * @param _descriptor The device information to build the url with.
    *
    * @return The URL to call in order to find out if the device is tampered with, or <code>null</code> if the device
    *         can not be checked.
    */
   URL createCheckUrl(DeviceUnitDescriptor _descriptor) throws MalformedURLException
   {
      GetUrlBuilder builder = new GetUrlBuilder(aBaseUrl);

      DeviceID deviceID = _descriptor.getDeviceID();
      // MEID devices are never checked; null makes isTampered answer FALSE.
      if(deviceID instanceof MEID)
      {
         return null;
      }
      else if(deviceID instanceof IMEI)
      {
         // Only an IMEI adds tac8; other ID types build the URL without it.
         builder.addParameter("tac8", ((IMEI)deviceID).getModelIdentifier().toString());
      }

      // Each optional part adds its parameters only when present, so the query holds whatever
      // subset the descriptor has.
      ModelName modelName = _descriptor.getModelName();
      if(modelName != null)
      {
         builder.addParameter("model", modelName.getValue());
      }

      SoftwareComponent appSoftware = _descriptor.getAppSoftware();
      if(appSoftware != null)
      {
         builder.addParameter("swid", appSoftware.getPartId());
         builder.addParameter("swver", appSoftware.getVersion());
      }

      SoftwareComponent cdf = _descriptor.getCdf();
      if(cdf != null)
      {
         builder.addParameter("cdfid", cdf.getPartId());
         builder.addParameter("cdfver", cdf.getVersion());
      }

      // The descriptor carries no file system component, so TDS gets no fsid and fsver.

      return builder.build();
   }
}
