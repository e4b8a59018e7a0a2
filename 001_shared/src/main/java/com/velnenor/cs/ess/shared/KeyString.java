/*
 * Wraps a non-empty string as a serializable key whose equality and hash code rest only on that
 * string.
 */
package com.velnenor.cs.ess.shared;

import java.io.Serializable;
import java.util.Objects;

public class KeyString implements Serializable
{
	
	private static final long serialVersionUID = 987042407016194473L;
	private final String aValue;

	public KeyString(String pValue)
	{
		// Null or empty input throws, so every instance holds at least one character.
		if (pValue == null || pValue.isEmpty())
		{
			throw new IllegalArgumentException("Key must not be null or empty");
		}
		
		this.aValue = pValue;
	}
	
	public String getValue()
	{
		return aValue;
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(aValue);
	}

	@Override
	public boolean equals(Object pObj)
	{
		// Requires an exact class match, so a subclass instance never equals a KeyString.
		if(pObj != null && getClass() == pObj.getClass())
		{
			KeyString vOther = (KeyString)pObj;
			return Objects.equals(aValue, vOther.aValue);
		}
		else return false;
	}

	@Override
	public String toString()
	{
		return "Key [aValue=" + aValue + "]";
	}
	
	
}
