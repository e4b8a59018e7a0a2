package com.velnenor.cs.ma.client.api;

/**
 * Versions are dot-separated numbers compared one part at a time.
 */
public class StorageVersion implements Comparable<StorageVersion> {

  private final String aVersion;

  public StorageVersion(String pVersion) {
    aVersion = pVersion;
  }

  public String getVersion() {
    return aVersion;
  }

  /**
   * The result is a number telling how the version of this mStorage relates to the version
   * of the other mStorage. This method only considers the sub-storage version info present in the
   * mStorage versions, not release nor build info.
   * The result is considered undefined if one mStorage have sub-storage version info and the other not.
   * @return &lt;0 if THIS version is less than pVersion2, 0 if they are equal and &gt;0 if this is greater.
   */
  @Override
  public int compareTo(StorageVersion pVersion2) {
    // String.split takes a regular expression, so the dot has to be escaped; an unescaped "."
    // would match every character.
    String[] vVersions1 = this.getVersion().split("\\.");
    String[] vVersions2 = pVersion2.getVersion().split("\\.");

    for (int i = 0; i < vVersions1.length; ++i) {
      // This version has more parts and all shared parts are equal, so it is greater; for example
      // "1.2.3" against "1.2" gives 1.
      if (vVersions2.length <= i) {
        return 1;
      }
      int vVersion1;
      try {
        vVersion1 = Integer.parseInt(vVersions1[i]);
      }
      catch (NumberFormatException e) {
        // A part that is not a number ranks this version lower; if both parts are not numbers,
        // this still gives -1.
        return -1;
      }
      int vVersion2;
      try {
        vVersion2 = Integer.parseInt(vVersions2[i]);
      }
      catch (NumberFormatException e) {
        return 1;
      }
      // For example "1.10" against "1.9" gives 10 - 9 = 1, a numeric result and not a text
      // comparison.
      int vResult = vVersion1 - vVersion2;
      if (vResult != 0) {
        return vResult;
      }
    }
    // The other version has extra parts, so this one is smaller; for example "1.2" against "1.2.0"
    // gives -1.
    if (vVersions2.length > vVersions1.length) {
      return -1;
    }
    return 0;
  }
}
