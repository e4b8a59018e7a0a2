/*
 * Orders and compares Mscdf revisions held as a single string, and returns that string as the
 * single-field software version.
 */
package com.velnenor.cs.ess.shared.updateplatform;

/* default */class MSCDFVersionInfo implements VersionInfo
{
  private final String aRevision;

  public MSCDFVersionInfo(String pRevision)
  {
    aRevision = pRevision;
  }

  @Override
  public int compareTo(VersionInfo pVersionInfo)
  {
    if (pVersionInfo instanceof MSCDFVersionInfo)
    {
      MSCDFVersionInfo vAndroidRevisionInfo = (MSCDFVersionInfo)pVersionInfo;
      // Plain String ordering, character by character, so '10' sorts before '9'.
      return aRevision.compareTo(vAndroidRevisionInfo.aRevision);
    }
    else
    {
      // Any other VersionInfo type, or null, is rejected with an UpdatePlatformException.
      throw new UpdatePlatformException("Can't compare MSCDF revision with:" + pVersionInfo);
    }
  }

  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = 1;
    // A null revision contributes 0, giving 31, and equals likewise treats two null revisions as
    // equal.
    result = prime * result + ((aRevision == null) ? 0 : aRevision.hashCode());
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
      MSCDFVersionInfo other = (MSCDFVersionInfo)obj;
      if (aRevision == null)
      {
          if (other.aRevision != null)
              return false;
      }
      else
          if (!aRevision.equals(other.aRevision))
              return false;
      return true;
  }

  @Override
  public String getSingleFieldSoftwareVersion()
  {
    return aRevision;
  }
}
