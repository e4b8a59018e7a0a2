/*
 * An IOException subtype that carries only a message, with no added state or behavior.
 */
package com.velnenor.cs.device.io.fxtool.protocol;

import java.io.IOException;

public class PartitionNameException extends IOException
{
	private static final long serialVersionUID = 1L;
	
	public PartitionNameException(String pMessage)
	{
		super(pMessage);
	}
}
