/*
 * Collects the settings of one MetaService and creates it. The name, key and logic type are fixed
 * by the constructor. The other five settings are set through overloaded with calls, which return
 * the builder so calls can be chained. build checks that all eight values are non-null before it
 * passes the builder to the MetaService constructor.
 */
package com.velnenor.cs.ess.shared.service;

import com.google.common.base.Preconditions;
import com.velnenor.cs.ess.shared.KeyString;
import com.velnenor.cs.ess.shared.software.CustomizationType;

public class MetaServiceBuilder {

    protected final String aName;

    protected final KeyString aKey;

    protected final LogicType aLogicType;

    /**
     * The five fields below stay null until their with overload is called, and build rejects any
     * that is still null.
     */
    protected DeviceMatch aDeviceMatch;

    protected VersionFilter aVersionFilter;

    protected CustomizationType aCustomizationType;

    protected SoftwareServiceNaming aServiceNaming;

    protected SalesItemInTracking aSalesItemInTracking;



    public MetaServiceBuilder(String pName, KeyString pKey, LogicType pLogicType)
    {
        aName = pName;
        aKey = pKey;
        aLogicType = pLogicType;
    }

    /**
     * Java picks the overload from the argument's static type, so the order of with calls does not
     * matter. Calling the same overload twice keeps the last value, and a null argument is only
     * caught later, in build.
     */
    public MetaServiceBuilder with(DeviceMatch pDeviceMatch) {
        aDeviceMatch = pDeviceMatch;
        return this;
    }

    public MetaServiceBuilder with(VersionFilter pVersionFilter) {
        aVersionFilter = pVersionFilter;
        return this;
    }

    public MetaServiceBuilder with(CustomizationType pCustomizationType) {
        aCustomizationType = pCustomizationType;
        return this;
    }

    public MetaServiceBuilder with(SoftwareServiceNaming pServiceNaming) {
        aServiceNaming = pServiceNaming;
        return this;
    }

    public MetaServiceBuilder with(SalesItemInTracking pSalesItemInTracking) {
        aSalesItemInTracking = pSalesItemInTracking;
        return this;
    }

    /**
     * Throws NullPointerException at the first unset field in the order checked. For example, a
     * chain that never calls with(SalesItemInTracking) passes seven checks and fails on the last
     * one.
     */
    public MetaService build() {
        Preconditions.checkNotNull(aName);
        Preconditions.checkNotNull(aKey);
        Preconditions.checkNotNull(aLogicType);
        Preconditions.checkNotNull(aDeviceMatch);
        Preconditions.checkNotNull(aVersionFilter);
        Preconditions.checkNotNull(aCustomizationType);
        Preconditions.checkNotNull(aServiceNaming);
        Preconditions.checkNotNull(aSalesItemInTracking);
        return new MetaService(this);
    }
}
