/*
 * The content of one repo XML: a repository root with a name element and any number of bundle
 * elements, kept as an implicit list.
 */
package com.velnenor.cs.device.io.servicelogic.repo.impl;

import com.velnenor.cs.device.io.servicelogic.repo.ServiceLogicBundle;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@XStreamAlias("repository")
public class ServiceLogicRepoXml {

    @XStreamAlias("name")
    private String aName; 

    @XStreamImplicit
    private List<ServiceLogicBundle> aBundles;

    public ServiceLogicRepoXml(String name, ServiceLogicBundle... bundleInfo) {
        aName = name;
        // Arrays.asList gives a fixed-size list backed by the array.
        aBundles = Arrays.asList(bundleInfo);
    }
    
    public ServiceLogicRepoXml(String name, List<ServiceLogicBundle> bundleInfoList) {
        aName = name;
        aBundles = bundleInfoList;
    }

    public String getName() {
        // Fallback for a missing name element; getName in ServiceLogicRepoImpl passes it through
        // unchanged.
        if (aName == null) return "no name";
        return aName;
    }

    public List<ServiceLogicBundle> getBundles() {
        // When there are no bundles, a fresh empty list is returned each time and not stored, so
        // additions to it are lost.
        if (aBundles==null) return new ArrayList<ServiceLogicBundle>();
        else return aBundles;
    }
    
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Uses the raw fields, so missing values print as null rather than the getter fallbacks.
        sb.append(aName);
        sb.append("=>");
        sb.append(aBundles);
        return sb.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final ServiceLogicRepoXml other = (ServiceLogicRepoXml) obj;
        // Compares the bundle lists by list equality, which for ServiceLogicBundleImpl means
        // symbolic names in order, and then compares the names.
        if (aBundles == null) {
            if (other.aBundles != null)
                return false;
        } else if (!aBundles.equals(other.aBundles))
            return false;
        if (aName == null) {
            if (other.aName != null)
                return false;
        } else if (!aName.equals(other.aName))
            return false;
        return true;
    }

}
