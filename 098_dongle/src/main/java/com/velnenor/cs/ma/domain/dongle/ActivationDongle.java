/*
 * Holds the mutable state of one activation dongle: its name, current location, flags, assignment,
 * market group, validity period, codes and comment. The constructor and setValidPeriod keep the
 * period non-null. The two setAssignedTo overloads keep at most one of service location and
 * internal user set. Location changes go through setDongleLocation, which looks up the current
 * DongleLocation's transition map for the given role and owner type and rejects any target not in
 * it. The id and last-updated value are fixed at construction, while every other field has a
 * setter.
 */
package com.velnenor.cs.ma.domain.dongle;

import com.velnenor.cs.ma.domain.DomainSerializable;

import java.util.Map;

public class ActivationDongle
    implements DomainSerializable {

    private static final long serialVersionUID = 1L;

    private final long aId;
    private DongleName aDongleName;
    private DongleLocation aDongleLocation;
    private boolean aDisabled;
    private boolean aBlacklisted;
    private ServiceLocationIdAndName aAssignedServiceLocation;
    private UserIdAndNames aAssignedInternalUser;
    private MarketGroupIdAndName aMarketAdminGroup;
    private Period aValidPeriod;
    private PINCode aPINCode;
    private PUKCode aPUKCode;
    private String aComment;
    /**
     * Set only by the constructor, so it keeps the value passed in even after setters change the
     * dongle's other fields.
     */
    private final long aLastUpdated;

    public ActivationDongle(
            long id,
            DongleName name,
            DongleLocation location,
            boolean disabled,
            boolean blacklisted,
            ServiceLocationIdAndName locationAssigned,
            UserIdAndNames userAssigned,
            MarketGroupIdAndName marketAdminGroup,
            Period validPeriod,
            PINCode pin,
            PUKCode puk,
            String comment,
            long lastUpdated) {

        aId = id;
        aDongleName = name;
        aDongleLocation = location;
        aDisabled = disabled;
        aBlacklisted = blacklisted;
        aMarketAdminGroup = marketAdminGroup;
        // This check runs before the assignment check below, so a call with both a null period and
        // two assignments reports the missing period.
        if (validPeriod != null) {
            aValidPeriod = validPeriod;
        } else {
            throw new IllegalArgumentException("A dongle must have a valid period.");
        }
        aPINCode = pin;
        aPUKCode = puk;
        aComment = comment;
        aLastUpdated = lastUpdated;
        // A dongle may be assigned to a service location, to an internal user, or to neither;
        // passing both non-null throws.
        if (locationAssigned != null && userAssigned != null) {
            throw new IllegalArgumentException("A dongle cannot be assiged to both a service location and an internal user at the same time!");
        }
        aAssignedServiceLocation = locationAssigned;
        aAssignedInternalUser = userAssigned;
    }

    public boolean isAssigedToInternalUser() {
        if (aAssignedInternalUser != null) {
            return true;
        }
        return false;
    }

    public boolean isAssignedToServiceLocation() {
        if (aAssignedServiceLocation != null) {
            return true;
        }
        return false;
    }

    public DongleName getDongleName() {
        return aDongleName;
    }

    public void setDongleName(DongleName aDongleName) {
        this.aDongleName = aDongleName;
    }

    /**
     * Clearing the user keeps the single-assignment rule the constructor checks; passing null here
     * leaves the dongle assigned to nothing.
     */
    public void setAssignedTo(ServiceLocationIdAndName aAssignedServiceLocation) {
        this.aAssignedServiceLocation = aAssignedServiceLocation;
        aAssignedInternalUser = null;
    }

    public void setAssignedTo(UserIdAndNames aAssignedInternalUser) {
        this.aAssignedInternalUser = aAssignedInternalUser;
        aAssignedServiceLocation = null;
    }

    public DongleLocation getDongleLocation() {
        return aDongleLocation;
    }

    /**
     * Asks the current location for its transitions under this role and owner type, and accepts
     * nextDongleLocation only if it is one of the map's target values; the action keys play no
     * part. For example, from MARKET_STOCK with a role other than GLOBAL_ADMIN and owner
     * INTERNAL_USER, the targets are IN_TRANSIT_MS_GS and IN_TRANSIT_MS_IU. Asking for LOST then
     * throws IllegalStateException and leaves the location unchanged.
     */
    public void setDongleLocation(DongleLocation nextDongleLocation, Role role, DongleOwnerType type) {
        Map<Action, DongleLocation> transitions = aDongleLocation.getTransitions(role, type);
        if (transitions.values().contains(nextDongleLocation)) {
            aDongleLocation = nextDongleLocation;
        } else {
            throw new IllegalStateException(
                    "Can not move from dongle location "
                            + aDongleLocation + " to "+ nextDongleLocation +
                    ". Possible locations are: " + transitions.values()
                    );
        }
    }

    public boolean isDisabled() {
        return aDisabled;
    }

    public boolean isBlacklisted() {
        return aBlacklisted;
    }

    public ServiceLocationIdAndName getAssignedServiceLocation() {
        return aAssignedServiceLocation;
    }

    public UserIdAndNames getAssignedInternalUser() {
        return aAssignedInternalUser;
    }

    public MarketGroupIdAndName getMarketAdminGroup() {
        return aMarketAdminGroup;
    }

    public Period getValidPeriod() {
        return aValidPeriod;
    }

    /**
     * Keeps the same non-null rule for the period that the constructor enforces.
     */
    public void setValidPeriod(Period aValidPeriod) {
        if (aValidPeriod == null) {
            throw new IllegalArgumentException("A period has to be specified.");
        }
        this.aValidPeriod = aValidPeriod;
    }

    public PINCode getPINCode() {
        return aPINCode;
    }

    public PUKCode getPUKCode() {
        return aPUKCode;
    }

    public String getComment()
    {
        return aComment;
    }

    public long getLastUpdated() {
        return aLastUpdated;
    }

    public long getId() {
        return aId;
    }


    public void setDisabled(boolean aDisabled) {
        this.aDisabled = aDisabled;
    }

    public void setBlacklisted(boolean aBlacklisted) {
        this.aBlacklisted = aBlacklisted;
    }

    public void setMarketAdministratorGroup(MarketGroupIdAndName aMarketAdminGroup) {
        this.aMarketAdminGroup = aMarketAdminGroup;
    }

    public void setComment(String aComment) {
        this.aComment = aComment;
    }

    public void setPINCode(PINCode aPINCode) {
        this.aPINCode = aPINCode;
    }

    public void setPUKCode(PUKCode aPUKCode) {
        this.aPUKCode = aPUKCode;
    }

    @Override
    public String toString() {
        return "ActivationDongle [aAssignedInternalUser=" + aAssignedInternalUser + ", aAssignedServiceLocation=" + aAssignedServiceLocation + ", aBlacklisted=" + aBlacklisted + ", aComment=" + aComment + ", aDisabled=" + aDisabled + ", aDongleLocation=" + aDongleLocation + ", aDongleName=" + aDongleName + ", aId=" + aId + ", aLastUpdated=" + aLastUpdated + ", aMarketAdminGroup=" + aMarketAdminGroup + ", aPINCode=" + aPINCode + ", aPUKCode=" + aPUKCode + ", aValidPeriod=" + aValidPeriod + "]";
    }

}
