/*
 * Getters for Acc and App byte counters and maximum packet sizes.
 */
package com.velnenor.cs.device.io.a2;

public interface A2ConnectionProperties {
	byte getAccInCounter();

	byte getAccOutCounter();

	byte getAppInCounter();

	byte getAppOutCounter();

	int getAccMaximumPacketSize();

	int getAppMaximumPacketSize();
}
