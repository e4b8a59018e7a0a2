package com.velnenor.cs.ma3.client.emma.ui.model;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ess.shared.service.ReleaseState;
import com.velnenor.cs.ma.domain.service.Link;
import com.velnenor.cs.ma.domain.service.SalesItem;
import com.velnenor.cs.ma.domain.service.ServiceId;
import com.velnenor.cs.ma.domain.service.ServiceIdFactory;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIErrorCodes;

import org.eclipse.ui.IMemento;

/**
 * Helper model to hold the selected service and sales item, used for auto service execution.
 */
public class AutoServiceSelectionConfig {

    /**
     * One logger is shared by every instance; the static loadModel writes to it when it meets an
     * unrecognised release state.
     */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * These keys go into the same memento as the connector's own keys (id, name, active,
     * connectorDeviceType). Every key here must stay distinct from those, and must not be renamed,
     * or stored configurations stop loading.
     */
    static final String AUTO_SERVICE_ID = "autoServiceId";

    static final String AUTO_SERVICE_ENABLED = "autoServiceEnabled";

    static final String AUTO_SERVICE_NAME = "autoServiceName";

    static final String AUTO_SERVICE_SALES_ITEM_ID = "autoServiceSalesItemId";

    static final String AUTO_SERVICE_SALES_ITEM_SPC = "autoServiceSalesItemSpc";

    static final String AUTO_SERVICE_SALES_ITEM_DESC = "autoServiceSalesItemDescription";

    static final String AUTO_SERVICE_TRACK_LINK_REL = "autoServiceTrackLinkRel";

    static final String AUTO_SERVICE_TRACK_LINK_HREF = "autoServiceTrackLinkHref";

    static final String AUTO_SERVICE_TRACK_LINK_TYPE = "autoServiceTrackLinkType";

    static final String AUTO_SERVICE_RELEASE_STATE = "autoServiceReleaseState";

    static final String AUTO_SERVICE_META_SERVICE_KEY = "autoServiceMetaServiceKey";

    private ServiceId aServiceId;

    private String aServiceName;

    private SalesItem aSalesItem;

    private boolean aEnabled;

    private Link aTrackLink;

    private ReleaseState aReleaseState;

    private String aMetaServiceKey;


    /**
     * Creates a new instance.
     */
    protected AutoServiceSelectionConfig() {
        // Every new instance starts empty and disabled. loadModel relies on this: when its checks
        // fail, it returns the object in this state.
        clear();
    }


    /**
     * The identifiers (script and domain specific value) for the service and sales
     * item to be selected automatically.
     *
     * @param pServiceId Service id
     * @param pName Service name
     * @param pSalesItem Sales item
     * @param pTrackLink Link to updated service data like feature/artifact overview of the service.
     * @param pReleaseState Service release state
     * @param pMetaServiceKey Meta service key of the service
     */
    public void setServiceAndSalesItem(ServiceId pServiceId,
                                       String pName,
                                       SalesItem pSalesItem,
                                       Link pTrackLink,
                                       ReleaseState pReleaseState,
                                       String pMetaServiceKey) {
        // Service id and name are the only required values. Sales item, track link, release state
        // and meta service key may be null here. This call does not change the enabled flag.
        if (pServiceId == null || pName == null) {
            throw new IllegalArgumentException(
                "The name or id for the service to automatically select cannot be null.");
        }
        aServiceId = pServiceId;
        aServiceName = pName;
        aSalesItem = pSalesItem;
        aTrackLink = pTrackLink;
        aReleaseState = pReleaseState;
        aMetaServiceKey = pMetaServiceKey;
    }


    /**
     * Clears the service and sales item and disables the automatic selection.
     */
    public void clear() {
        // Disabling here as well means that hasAutoService() and isEnabled() are both false after
        // a clear.
        aEnabled = false;
        aServiceId = null;
        aServiceName = null;
        aSalesItem = null;
        aTrackLink = null;
        aReleaseState = null;
        aMetaServiceKey = null;
    }


    /**
     * Enables and disables the automatic service selection.
     *
     * @param pEnable If true then automatic selection of the service and sales item will be enabled
     */
    public void setEnabled(boolean pEnable) {
        aEnabled = pEnable;
    }


    /**
     * @return The id of the selected service.
     */
    public ServiceId getServiceId() {
        return aServiceId;
    }


    /**
     * @return The name of the selected service.
     */
    public String getServiceName() {
        return aServiceName;
    }


    /**
     * @return the sales item
     */
    public SalesItem getSalesItem() {
        return aSalesItem;
    }


    /**
     * @return {@code true} if automatic service has been selected
     */
    public boolean hasAutoService() {
        // This looks only at the service id. A config with a service chosen but disabled still
        // reports true.
        if (aServiceId != null ) {
            return true;
        }
        return false;
    }


    /**
     * Tells if automatic selection of the service and sales item is enabled?
     *
     * @return True if automatic selection is enabled
     */
    public boolean isEnabled() {
        return aEnabled;
    }


    /**
     * Get link used to track service specific information.
     * @return Link that represents the service specific information for the selected service
     */
    public Link getTrackLink(){
    	return aTrackLink;
    }


    /**
     * Get ReleaseState of the selected service.
     * @return The release state of the selected service.
     */
	public ReleaseState getReleaseState(){
		return aReleaseState;
	}


	/**
	 * Returns the meta service key of the service in this object.
	 * @return The meta service key of this service, or {@code null} if not defined.
	 */
	public String getMetaServiceKey() {
        return aMetaServiceKey;
    }




	/**
     * Used to load the data from a persistent source
     * @param pConnMemento the memento containing the data
     * @return The created model object
     */
    protected static AutoServiceSelectionConfig loadModel(IMemento pConnMemento) {

        // The instance starts cleared. If the stored data is incomplete, the caller gets an empty,
        // disabled config rather than null.
        AutoServiceSelectionConfig vAutoServiceConfig = new AutoServiceSelectionConfig();

        String vIdStr = pConnMemento.getString(AUTO_SERVICE_ID);
        // IMemento.getString returns null for an absent key, so vIdStr is null when no auto
        // service was ever saved.
        ServiceId vId = ServiceIdFactory.parse(vIdStr);

        // Boolean.parseBoolean treats null and any text other than "true" (ignoring case) as
        // false. A missing enabled key therefore loads as disabled.
        boolean vEnabled = Boolean.parseBoolean(pConnMemento.getString(AUTO_SERVICE_ENABLED));
        String vName = pConnMemento.getString(AUTO_SERVICE_NAME);

        // Sales item
        String vSalesItemId = pConnMemento.getString(AUTO_SERVICE_SALES_ITEM_ID);
        String vSalesItemSpc = pConnMemento.getString(AUTO_SERVICE_SALES_ITEM_SPC);
        String vSalesItemDesc = pConnMemento.getString(AUTO_SERVICE_SALES_ITEM_DESC);

        // Track link
        String vTrackLinkRel = pConnMemento.getString(AUTO_SERVICE_TRACK_LINK_REL);
        String vTrackLinkHref = pConnMemento.getString(AUTO_SERVICE_TRACK_LINK_HREF);
        String vTrackLinkType = pConnMemento.getString(AUTO_SERVICE_TRACK_LINK_TYPE);

        String vRelState = pConnMemento.getString(AUTO_SERVICE_RELEASE_STATE);

        String vMetaServiceKey = pConnMemento.getString(AUTO_SERVICE_META_SERVICE_KEY);

        SalesItem vSalesItem = null;
        // A sales item is rebuilt when either its id or its spc was stored. The description alone
        // is not enough. saveModel writes all three keys together whenever a sales item exists.
        if ((vSalesItemId != null) || (vSalesItemSpc != null)) {
            vSalesItem = new SalesItem(vSalesItemId, vSalesItemSpc, vSalesItemDesc);
        }

        // The track link is only created when an href is stored
        Link vTrackLink = null;
        if (vTrackLinkHref != null) {
            // Rel and type may be null here; only the href is required.
            vTrackLink = new Link(vTrackLinkRel,
                                  vTrackLinkHref,
                                  vTrackLinkType);

        }

        ReleaseState vReleaseState = null;
        if (vRelState != null) {
            // Only these three exact strings map to a release state. Any other stored text is
            // logged and leaves the state null. A null state then blocks the whole auto service
            // from loading at the check below.
            switch (vRelState) {
            case "released":
                vReleaseState = ReleaseState.RELEASED;
                break;
            case "test":
                vReleaseState = ReleaseState.TEST;
                break;
            case "other":
                vReleaseState = ReleaseState.OTHER;
                break;
            default:
                aLogger.error("Unknown ReleaseState: " + vRelState);
                break;
            }
        }

        // All three values must be present to restore the selection. With any one missing, the
        // enabled flag is not applied either, so the config loads disabled.
        if ((vId != null) && (vName != null) && (vReleaseState != null)) {
            try {
                vAutoServiceConfig.setServiceAndSalesItem(vId,
                                                          vName,
                                                          vSalesItem,
                                                          vTrackLink,
                                                          vReleaseState,
                                                          vMetaServiceKey);

                // The enabled flag is set after the selection because setServiceAndSalesItem
                // leaves it untouched.
                vAutoServiceConfig.setEnabled(vEnabled);
            }
            catch (NumberFormatException nfe) {
                aLogger.error(EmmaUIErrorCodes.EC_B1_010,
                              "Failed to parse automatic service id (script and domain id) from: "
                              + pConnMemento.toString(),
                              nfe);
            }
        }

        return vAutoServiceConfig;
    }


    /**
     * Saves content of the model into the memento
     * @param pConnMemento The storage
     */
    protected void saveModel(IMemento pConnMemento) {
        // Nothing at all is written without a service id, including the enabled flag. On reload
        // such a config is empty and disabled.
        if (aServiceId != null) {
            String vIdStr = aServiceId.getAsString();
            pConnMemento.putString(AUTO_SERVICE_ID, vIdStr);

            pConnMemento.putString(AUTO_SERVICE_ENABLED, Boolean.toString(aEnabled));
            pConnMemento.putString(AUTO_SERVICE_NAME, aServiceName);

            if (aSalesItem != null) {
                pConnMemento.putString(AUTO_SERVICE_SALES_ITEM_ID, aSalesItem.getId());
                pConnMemento.putString(AUTO_SERVICE_SALES_ITEM_SPC, aSalesItem.getSpc());
                pConnMemento.putString(AUTO_SERVICE_SALES_ITEM_DESC, aSalesItem.getDescription());
            }

            if (aTrackLink != null) {
                pConnMemento.putString(AUTO_SERVICE_TRACK_LINK_REL, aTrackLink.getRel());
                pConnMemento.putString(AUTO_SERVICE_TRACK_LINK_HREF, aTrackLink.getHref());
                pConnMemento.putString(AUTO_SERVICE_TRACK_LINK_TYPE, aTrackLink.getType());
            }

            if (aReleaseState != null) {
                // The release state is written as its display name. loadModel reads it back by
                // matching "released", "test" or "other". The display names must keep matching
                // those strings, or the saved selection is dropped on the next load.
                pConnMemento.putString(AUTO_SERVICE_RELEASE_STATE,
                                       aReleaseState.getDisplayName());
            }

            if (aMetaServiceKey != null) {
                pConnMemento.putString(AUTO_SERVICE_META_SERVICE_KEY, aMetaServiceKey);
            }
        }
    }
}
