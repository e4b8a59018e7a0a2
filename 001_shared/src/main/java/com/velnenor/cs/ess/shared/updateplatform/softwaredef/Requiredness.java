/*
 * Tells whether a FileItem in a software package definition is mandatory or optional.
 */
package com.velnenor.cs.ess.shared.updateplatform.softwaredef;

public enum Requiredness
{
  MANDATORY,
  OPTIONAL;
}
