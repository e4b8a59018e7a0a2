/*
 * Holds an immutable key and value, either of which may be null, and compares pairs on both fields
 * together.
 */
package com.velnenor.cs.ess.shared;

import java.util.Objects;

public class KeyValuePair
{
	private final String aKey;
	private final String aValue;
	
	public KeyValuePair(String pKey, String pValue)
	{
		this.aKey = pKey;
		this.aValue = pValue;
	}
	
	public String getKey()
	{
		return aKey;
	}
	
	public String getValue()
	{
		return aValue;
	}
	
	@Override
	public int hashCode()
	{
		return Objects.hash(aKey, aValue);
	}
	
	@Override
	public boolean equals(Object pObj)
	{
		if (pObj != null && getClass() == pObj.getClass())
		{
			KeyValuePair vOther = (KeyValuePair) pObj;
			return Objects.equals(aKey, vOther.aKey) && Objects.equals(aValue, vOther.aValue);
		}
		else
		{
			return false;
		}
	}
	
	@Override
	public String toString()
	{
		// Prints as key=value; for example, key TAC with value 35 gives TAC=35, and a null part
		// prints as null.
		return aKey + "=" + aValue;
	}
}
