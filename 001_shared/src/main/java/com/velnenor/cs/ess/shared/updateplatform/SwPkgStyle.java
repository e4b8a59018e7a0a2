package com.velnenor.cs.ess.shared.updateplatform;

/**
 * Defines the style of a SW Package.
 */
public enum SwPkgStyle
{
  COMMERCIAL("Commercial"),
  PRERELEASE("PreRelease");

  private final String aName;

  private SwPkgStyle(final String pName)
  {
    aName = pName;
  }

  public String getName()
  {
    return aName;
  }
}
