/*
 * Holds no state and defines no methods of its own.
 */
package com.velnenor.cs.device.io.diag.protocol.utils;

public class DiagCommunicationHelper
{

}
