/*
 * Sends one fixed file, devinfo.sin from the bundle's resources folder, to the connected device
 * and then finalizes the device. execute turns the bundle resource into a file-system path and
 * reads the security state and optional XFL version from the context's identification result. It
 * passes needsSecureErase of those two values to the send call, and the same test decides whether
 * a synch comes before the shutdown. Each failure becomes a ServiceResult whose type matches the
 * exception kind, and loader logs are written to the config after either outcome.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.msm8998;

import com.velnenor.cs.device.io.fxtool.FxToolChannel;
import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.protocol.LocalIoException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolConstructionException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ess.shared.service.security.SecurityStateType;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.util.Optional;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.osgi.framework.FrameworkUtil;

/**
 * Service logic that sends the bundled devinfo.sin to the device.
 */
public class FXTMSM8998BLSL extends FXTMSM8998ServiceLogic {


    FXTMSM8998BLSL(FxToolProtocol protocol, FxToolServiceLogicUtils utils) {
        super(protocol, utils);

    }

    FXTMSM8998BLSL() {
    }

    @Override
    public ServiceResult execute(ExecutingContext context, ExecutingServiceConfig config) {

        ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            // Called before anything is sent; both boolean flags are false here, as in the ETS,
            // MSCL and QxDM services.
            initService(context, config, false, false);

            log("Sending data to the device...");
            String resourcesPath = "resources";

            String swListSin = "devinfo.sin";
            // The bundle that loaded this package's Activator class is searched for the resources
            // folder, and FileLocator.toFileURL turns that bundle entry into a file: URL so it can
            // be opened as a java.io.File.
            URL url = FileLocator.toFileURL(
                    FileLocator.find(FrameworkUtil.getBundle(com.velnenor.swup.device.io.fxtool.servicelogic.msm8998.Activator.class), new Path(resourcesPath), null));
            // The URL is rebuilt through the multi-argument URI constructor, which quotes
            // characters that are illegal in a URI, such as spaces in the path, so that new
            // File(URI) accepts it.
            URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
            String resoucesDir = new File(uri).toPath().normalize().toString();
            File sinFile = new File(resoucesDir + File.separator + swListSin);

            Optional<String> xflVer = context.getIdentficationResult().getXflVer();

            // An empty security state becomes null, so needsSecureErase receives null as its first
            // argument in that case.
            SecurityStateType securityStateType = context.getIdentficationResult().getSecurityStateType().orElse(null);
            sendSinFileNoProgressHandling(sinFile, needsSecureErase(securityStateType, xflVer));
            log("...data sent successfully.");

            log("Finalizing service. Please allow up to 10 minutes for this step...");
            // needsSecureErase is evaluated again with the same two values; when it returns true
            // the synch step is skipped and only shutdown runs.
            if (!needsSecureErase(securityStateType, xflVer)) {
                getUtils().synch(getChannel().getSubChannel(FxToolChannel.class),
                    getProtocol());
            }
            getUtils().shutdown(getChannel().getSubChannel(FxToolChannel.class),
                    getProtocol());
            result = new ServiceResult(ServiceResultType.SUCCESSFUL);
            log("...successfully finalized.");
            log("\nPlease also reflash your software after using this service.\n");
        } catch (ChannelException cex) {
            result = new ServiceResult(ServiceResultType.CHANNEL_COMMUNICATION_FAILED, cex);
        } catch (RemoteErrorException rex) {
            result = new ServiceResult(ServiceResultType.DEVICE_REMOTE_ERROR, rex);
        } catch (ProtocolException pex) {
            result = new ServiceResult(ServiceResultType.PROTOCOL_ERROR, pex);
        } catch (LocalIoException lio) {
            result = new ServiceResult(ServiceResultType.LOCAL_IO_ERROR, lio);
        } catch (ProtocolConstructionException pce) {
            result = new ServiceResult(ServiceResultType.PROTOCOL_CONSTRUCTION_ERROR, pce);
        } catch (Exception ex) {
            result = new ServiceResult(ServiceResultType.SERVICE_FAILED, ex);
        }
        setLoaderLogs(config);

        return result;
    }

}
