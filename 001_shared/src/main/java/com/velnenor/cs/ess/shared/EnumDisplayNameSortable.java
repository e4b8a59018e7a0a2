/*
 * Declares a single method that implementers use to supply a display name.
 */
package com.velnenor.cs.ess.shared;

public interface EnumDisplayNameSortable
{
	public String getDisplayName();
}
