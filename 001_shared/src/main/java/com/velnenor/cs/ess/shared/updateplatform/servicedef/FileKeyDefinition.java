package com.velnenor.cs.ess.shared.updateplatform.servicedef;

/**
 * Specifies that a {@link FileKey} is either mandatory or optional for a Software package.
 */
public class FileKeyDefinition
{
  /**
   * The key and its requiredness are stored exactly as passed; nothing here checks them for null
   * or checks them against each other.
   */
  private final FileKey aFileKey;
  /**
   * Although named aMandatory, this holds either MANDATORY or OPTIONAL, not a boolean.
   */
  private final FileKeyRequiredness aMandatory;

  public enum FileKeyRequiredness
  {
    MANDATORY("Mandatory"),
    OPTIONAL("Optional");

    /**
     * Human-readable label, e.g. "Mandatory" for MANDATORY; it differs from name(), which gives
     * "MANDATORY".
     */
    private final String aDisplayName;

    FileKeyRequiredness(final String pDisplayName)
    {
      aDisplayName = pDisplayName;
    }

    public String getDisplayName()
    {
      return aDisplayName;
    }
  }

  /**
   * Creates a new {@link FileKeyDefinition} that specifies if the given {@link FileKey} is
   * mandatory or optional for a Software package.
   * @param pFileKey The {@link FileKey}
   * @param pMandatories FileKeyRequiredness that indicate whether this {@link FileKey} is mandatory
   *          or optional for a Software package
   */
  public FileKeyDefinition(final FileKey pFileKey, final FileKeyRequiredness pMandatories)
  {
    aFileKey = pFileKey;
    aMandatory = pMandatories;
  }

  public FileKey getFileKey()
  {
    return aFileKey;
  }

  public FileKeyRequiredness getMandatory()
  {
    return aMandatory;
  }
}
