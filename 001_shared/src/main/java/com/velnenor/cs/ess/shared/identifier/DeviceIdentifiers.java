/*
 * Collects key-value identifiers in a map keyed by each pair's key, with chainable add calls and
 * lookup of a value by key.
 */
package com.velnenor.cs.ess.shared.identifier;

import com.velnenor.cs.ess.shared.KeyValuePair;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DeviceIdentifiers
{
	private final Map<String, KeyValuePair> aIdentifiers = new HashMap<>();
	
	public DeviceIdentifiers add(KeyValuePair pKeyValuePair)
	{
		// A second pair with an existing key replaces the first, and a null pair throws when its
		// key is read.
		aIdentifiers.put(pKeyValuePair.getKey(), pKeyValuePair);
		return this;
	}
	
	public DeviceIdentifiers add(String pKey, String pValue)
	{
		KeyValuePair vKeyValuePair = new KeyValuePair(pKey, pValue);
		add(vKeyValuePair);
		return this;
	}
	
	public DeviceIdentifiers addAll(Collection<KeyValuePair> pIdentifiers)
	{
		for (KeyValuePair vKeyValuePair : pIdentifiers)
		{
			add(vKeyValuePair);
		}
		return this;
	}
	
	public Collection<KeyValuePair> all()
	{
		// This is a read-only live view, so later adds show through it.
		return Collections.unmodifiableCollection(aIdentifiers.values());
	}
	
	public String getValue(String pKey)
	{
		// A null result means either that there is no entry or that the stored value is null.
		KeyValuePair vKeyValuePair = aIdentifiers.get(pKey);
		if (vKeyValuePair == null)
		{
			return null;
		}
		else
		{
			return vKeyValuePair.getValue();
		}
	}
	
	@Override
	public String toString()
	{
		return "DeviceIdentifiers:" + aIdentifiers;
	}
}
