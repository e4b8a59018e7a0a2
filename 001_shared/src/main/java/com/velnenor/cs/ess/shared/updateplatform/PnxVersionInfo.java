/*
 * Represents a Pnx software version as an application software version plus a CDF revision.
 * Versions are ordered by application software first, with the CDF revision used only on a tie,
 * and equality and hashing cover both strings.
 */
package com.velnenor.cs.ess.shared.updateplatform;

import com.sonyericsson.cs.softwarerevisionlogic.logic.CDFRevisionLogic;
import com.sonyericsson.cs.softwarerevisionlogic.logic.RevisionComparisonException;
import com.sonyericsson.cs.softwarerevisionlogic.logic.SoftwareRevisionLogic;

public class PnxVersionInfo implements VersionInfo
{
  private final String aAppSwVersion;
  private final String aCDFRevision;

  public PnxVersionInfo(String pAppSwVersion, String pCDFRevision)
  {
    aAppSwVersion = pAppSwVersion;
    aCDFRevision = pCDFRevision;
  }

  @Override
  public int compareTo(VersionInfo pVersionInfo)
  {
    if (pVersionInfo instanceof PnxVersionInfo)
    {
      PnxVersionInfo vPnxVersionInfo = (PnxVersionInfo)pVersionInfo;
      SoftwareRevisionLogic vSoftwareRevisionLogic = new SoftwareRevisionLogic();
      try
      {
        // Application software revisions decide the order, and only when they compare equal does
        // the CDF revision break the tie; on the unequal path the same comparison runs a second
        // time to produce the result.
        if (vSoftwareRevisionLogic.compareRevisions(aAppSwVersion, vPnxVersionInfo.aAppSwVersion) == 0)
        {
          CDFRevisionLogic vCDFRevisionLogic = new CDFRevisionLogic();
          return vCDFRevisionLogic.compareRevisions(aCDFRevision,
                                                    vPnxVersionInfo.aCDFRevision);
        }
        else
        {
          return vSoftwareRevisionLogic.compareRevisions(aAppSwVersion, vPnxVersionInfo.aAppSwVersion);
        }
      }
      catch (RevisionComparisonException rce)
      {
        // A RevisionComparisonException from either comparison is rethrown as
        // UpdatePlatformException naming both versions, with the cause kept.
        throw new UpdatePlatformException("Pnx version " + aAppSwVersion + "-" + aCDFRevision +
                                          " can't be compared with: " + vPnxVersionInfo.aAppSwVersion + "-" +
                                          vPnxVersionInfo.aCDFRevision + ".", rce);
      }
    }
    else
    {
      // Any other VersionInfo type, or null, cannot be ordered against a Pnx version.
      throw new UpdatePlatformException("Can't compare pnx revision with:" + pVersionInfo);
    }
  }

  @Override
  public String getSingleFieldSoftwareVersion()
  {
    // Joins both parts with a hyphen, e.g. app 'A1' and CDF 'R2' give 'A1-R2'; a null part appears
    // as the text null.
    return aAppSwVersion + "-" + aCDFRevision;
  }

  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((aAppSwVersion == null) ? 0 : aAppSwVersion.hashCode());
    result = prime * result + ((aCDFRevision == null) ? 0 : aCDFRevision.hashCode());
    // With both fields null the result is 31 * (31 * 1 + 0) + 0 = 961.
    return result;
  }

  @Override
  public boolean equals(Object obj)
  {
      if (this == obj)
          return true;
      if (obj == null)
          return false;
      if (getClass() != obj.getClass())
          return false;
      PnxVersionInfo vOther = (PnxVersionInfo)obj;
      if (aAppSwVersion == null)
      {
          if (vOther.aAppSwVersion != null)
              return false;
      }
      else
          if (!aAppSwVersion.equals(vOther.aAppSwVersion))
              return false;
      if (aCDFRevision == null)
      {
          if (vOther.aCDFRevision != null)
              return false;
      }
      else
          if (!aCDFRevision.equals(vOther.aCDFRevision))
              return false;
      return true;
  }

  public String getAppSwVersion()
  {
    return aAppSwVersion;
  }
}
