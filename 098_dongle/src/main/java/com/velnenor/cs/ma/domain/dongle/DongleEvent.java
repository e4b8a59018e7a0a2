/*
 * Records an immutable snapshot of one event on a dongle: the kind of event, when it happened,
 * which admin user acted, and the dongle's location, comment, validity bounds, market group,
 * assignment and flags at that moment. All fields are final and set once by the constructor, and
 * the class exposes only getters.
 */
package com.velnenor.cs.ma.domain.dongle;

import com.velnenor.cs.ma.domain.DomainSerializable;

public class DongleEvent
implements DomainSerializable {

    private static final long serialVersionUID = 1L;

    private final DongleEventType aEventType;
    private final long aTimeStamp;
    private final UserIdAndNames aAdminUser;
    private final DongleLocation aDongleLocation;
    private final String aComment;
    /**
     * Boxed, unlike the primitive timestamp, so either bound can be null when the event carries no
     * validity value.
     */
    private final Long aValidFrom;
    private final Long aValidTo;
    private final MarketGroupIdAndName aMarketAdminGroup;
    /**
     * Kept as passed, with no check against the assigned service location field below.
     */
    private final UserIdAndNames aAssignedInternalUser;
    private final ServiceLocationIdAndName aAssignedServiceLocation;
    private final boolean aBlacklisted;
    private final boolean aDisabled;

    /**
     * Copies arguments straight into fields without validation, so nulls pass through to the
     * getters unchanged.
     */
    public DongleEvent(DongleEventType eventType,
            long timeStamp,
            UserIdAndNames adminUser,
            DongleLocation dongleLocation,
            String comment,
            Long validFrom,
            Long validTo,
            MarketGroupIdAndName marketAdminGroup,
            UserIdAndNames assignedInternalUser,
            ServiceLocationIdAndName assignedServiceLocation,
            boolean blackListed,
            boolean disabled) {
        aEventType = eventType;
        aTimeStamp = timeStamp;
        aAdminUser = adminUser;
        aDongleLocation = dongleLocation;
        aComment = comment;
        aValidFrom = validFrom;
        aValidTo = validTo;
        aMarketAdminGroup = marketAdminGroup;
        aAssignedInternalUser = assignedInternalUser;
        aAssignedServiceLocation = assignedServiceLocation;
        aBlacklisted = blackListed;
        aDisabled = disabled;
    }

    public DongleEventType getEventType() {
        return aEventType;
    }

    public long getTimeStamp() {
        return aTimeStamp;
    }

    public UserIdAndNames getAdminUser() {
        return aAdminUser;
    }

    public DongleLocation getDongleLocation() {
        return aDongleLocation;
    }

    public String getComment() {
        return aComment;
    }

    public Long getValidFrom() {
        return aValidFrom;
    }

    public Long getValidTo() {
        return aValidTo;
    }

    public MarketGroupIdAndName getMarketAdminGroup() {
        return aMarketAdminGroup;
    }

    public UserIdAndNames getAssignedInternalUser() {
        return aAssignedInternalUser;
    }

    public ServiceLocationIdAndName getAssignedServiceLocation() {
        return aAssignedServiceLocation;
    }

    public boolean isBlacklisted() {
        return aBlacklisted;
    }

    public boolean isDisabled() {
        return aDisabled;
    }

}
