package com.velnenor.swup.device.io.fxtool.servicelogic.sm6375;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.fxtool.FxToolChannel;
import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;
import com.velnenor.cs.device.io.generic.servicelogic.PlatformIdentificationException;
import com.velnenor.cs.device.io.generic.servicelogic.PlatformIdentificator;
import com.velnenor.cs.generic.bytes.ByteUtils;
import com.velnenor.cs.ma.domain.identifier.Flag;
import com.velnenor.cs.ma.domain.identifier.Identifier;
import com.velnenor.cs.ma.domain.identifier.IdentifiersAndFlags;
import com.velnenor.cs.ma.domain.ta.TAUnit;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

public class FXTSM6375PlatformIdentificator implements PlatformIdentificator {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private static final String FAILED_TO_GET_IDENTIFIER_MESSAGE = "Failed to get platform "
            + "specific identifier: ";
    /**
     * TA unit number holding the product code, read as UTF-8 text.
     */
    private static final int TA_UNIT_SPC = 0x87A;

    private FxToolProtocol aFxToolProtocol;

    @Override
    public IdentifiersAndFlags getIdentifiersAndFlags(GenericChannel pChannel)
            throws PlatformIdentificationException, IOException {

        FxToolProtocol vProtocol = getProtocol();
        // The TA must stay open across all identifier reads and is closed only after both lists
        // are built. If a mandatory read throws, closeTa is skipped.
        vProtocol.openTa(pChannel, 2);

        // Optional identifiers come first in the combined list, mandatory ones after.
        List<Identifier> vOptionalIdentifiers = getOptionalIdentifiers(pChannel);
        List<Identifier> vMandatoryIdentifiers = getMandatoryIdentifiers(pChannel);

        List<Identifier> vIdentifiers = Stream
                .concat(vOptionalIdentifiers.stream(), vMandatoryIdentifiers.stream())
                .collect(Collectors.toList());

        vProtocol.closeTa(pChannel);

        List<Flag> vFlags = new ArrayList<>();
        // Every identification result carries this flag with an empty value.
        vFlags.add(new Flag("CLEAR_CUSTOMIZATION", ""));

        return new IdentifiersAndFlags(vIdentifiers, vFlags);
    }

    private List<Identifier> getOptionalIdentifiers(GenericChannel pChannel) {
        List<Identifier> vList = new ArrayList<>();
        FxToolProtocol vProtocol = getProtocol();
        FxToolChannel vChannel = pChannel
                .getSubChannel(FxToolChannel.class);

        vList.add(getSonyProductCode(vProtocol, vChannel));

        return vList;
    }

    private List<Identifier> getMandatoryIdentifiers(GenericChannel pChannel) throws PlatformIdentificationException {
        List<Identifier> vList = new ArrayList<>();
        FxToolProtocol vProtocol = getProtocol();
        FxToolChannel vChannel = pChannel
                .getSubChannel(FxToolChannel.class);

        vList.add(getRollBackCounterVbmeta(vProtocol, vChannel));
        vList.add(getHEBU(vProtocol, vChannel));

        return vList;
    }

    private static Identifier getSonyProductCode(FxToolProtocol pProtocol, FxToolChannel pChannel) {
        try {
            aLogger.info("Reading TA unit: " + TA_UNIT_SPC);
            TAUnit vSpcUnit = pProtocol.readTaUnit(pChannel, TA_UNIT_SPC);
            return new Identifier("SonyProductCode",
                    ByteUtils.bytesToString(vSpcUnit.getUnitData(), StandardCharsets.UTF_8, true), true);
        } catch (IOException pEx) {
            aLogger.debug("Exception when reading TA: " + pEx.getMessage());
            aLogger.trace(pEx);
            return new Identifier("SonyProductCode", "", true);
        }
    }

    private static Identifier getRollBackCounterVbmeta(FxToolProtocol pProtocol, FxToolChannel pChannel)
            throws PlatformIdentificationException {
        try {
            List<String> vRollbackCounters = pProtocol.getRollbackCounters(pChannel);

            // An empty counter list fails identification, as does an IO error; only the first
            // counter is used.
            if (vRollbackCounters.isEmpty()) {
                throw new PlatformIdentificationException("Missing mandatory identifier: RollbackCounterVbmeta");
            }

            return new Identifier("RollbackCounterVbmeta", vRollbackCounters.get(0), true);
        } catch (IOException pEx) {
            throw new PlatformIdentificationException(FAILED_TO_GET_IDENTIFIER_MESSAGE + "RollbackCounterVbmeta",
                    pEx);
        }
    }

    private static Identifier getHEBU(FxToolProtocol pProtocol, FxToolChannel pChannel)
            throws PlatformIdentificationException {
        try {
            String vHasEverBeenUnlocked = pProtocol.getHasEverBeenUnlocked(pChannel);

            // Any answer other than "yes" (case-insensitive), including null, is reported as
            // "false".
            String vHEBUBoolStr = "yes".equalsIgnoreCase(vHasEverBeenUnlocked) ? "true" : "false";

            return new Identifier("HasEverBeenUnlocked", vHEBUBoolStr, true);
        } catch (IOException pEx) {
            throw new PlatformIdentificationException(FAILED_TO_GET_IDENTIFIER_MESSAGE + "HasEverBeenUnlocked", pEx);
        }
    }

    /**
     * Lazily looked up from the OSGi bundle context on first use and cached for later calls.
     */
    private FxToolProtocol getProtocol() {
        if (aFxToolProtocol == null) {
            BundleContext vBundleContext = FrameworkUtil.getBundle(this.getClass()).getBundleContext();

            ProtocolServiceUtility vProtocolUtility = new ProtocolServiceUtility(vBundleContext);
            aFxToolProtocol = vProtocolUtility.getProtocolService(
                    "PROTOCOL_FXTOOL", FxToolProtocol.class);
        }
        return aFxToolProtocol;
    }
}
