/*
 * Holds an Android version as an application software version plus a CDF revision, compares it
 * with another Android version and renders it as one string.
 */
package com.velnenor.cs.ess.shared.updateplatform;

import com.sonyericsson.cs.softwarerevisionlogic.logic.CDFRevisionLogic;
import com.sonyericsson.cs.softwarerevisionlogic.logic.RevisionComparisonException;
import com.sonyericsson.cs.softwarerevisionlogic.logic.SoftwareRevisionLogic;

class AndroidVersionInfo implements VersionInfo {

	private final String aAppSwVersion;
	private final String aCDFRevision;

	public AndroidVersionInfo(String pAppSwVersion, String pCDFRevision) {
		aAppSwVersion = pAppSwVersion;
		aCDFRevision = pCDFRevision;
	}

	/**
	 * Orders by application software version first; the CDF revision decides only when those
	 * compare equal. Comparing with a non-Android version throws UpdatePlatformException, and so
	 * does a failed revision comparison, which is wrapped with both versions in the message.
	 */
	@Override
	public int compareTo(VersionInfo pVersionInfo) {

		if (pVersionInfo instanceof AndroidVersionInfo) {
			AndroidVersionInfo vAndroidRevisionInfo = (AndroidVersionInfo)pVersionInfo;
			SoftwareRevisionLogic vSoftwareRevisionLogic = new SoftwareRevisionLogic();
			try {

				if(vSoftwareRevisionLogic.compareRevisions(aAppSwVersion, vAndroidRevisionInfo.aAppSwVersion)==0) {
					CDFRevisionLogic vCDFRevisionLogic = new CDFRevisionLogic();
				return vCDFRevisionLogic.compareRevisions(aCDFRevision, vAndroidRevisionInfo.aCDFRevision);
				} else {
					// Repeats the first comparison to return its result when the application
					// versions differ.
					return vSoftwareRevisionLogic.compareRevisions(aAppSwVersion, vAndroidRevisionInfo.aAppSwVersion);
				}

			} catch (RevisionComparisonException rce) {
				throw new UpdatePlatformException("Android version " + aAppSwVersion + "-" + aCDFRevision + " can't be compared with: " + vAndroidRevisionInfo.aAppSwVersion + "-" + vAndroidRevisionInfo.aCDFRevision + ".", rce);
			}
		} else {
			throw new UpdatePlatformException("Can't compare android revision with:" + pVersionInfo);
		}

	}

	@Override
	public String getSingleFieldSoftwareVersion() {
		// Joins both parts with a dash, so "1.0" and "R2" give "1.0-R2"; a null part appears as
		// the text null.
		return aAppSwVersion + '-' + aCDFRevision;
	}

	/**
	 * hashCode and equals use both fields in the same null-aware way, which keeps them consistent;
	 * equality means exact string equality, not equal revisions.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((aAppSwVersion == null) ? 0 : aAppSwVersion.hashCode());
		result = prime * result + ((aCDFRevision == null) ? 0 : aCDFRevision.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AndroidVersionInfo other = (AndroidVersionInfo) obj;
		if (aAppSwVersion == null) {
			if (other.aAppSwVersion != null)
				return false;
		} else if (!aAppSwVersion.equals(other.aAppSwVersion))
			return false;
		if (aCDFRevision == null) {
			if (other.aCDFRevision != null)
				return false;
		} else if (!aCDFRevision.equals(other.aCDFRevision))
			return false;
		return true;
	}

	
	 
	public String getAppSwVersion() {
		return aAppSwVersion;
	}

}
