/*
 * Plain stand-in for serialio.dll (Windows), the native half of the third-party SerialIO
 * library that opens, configures, reads and writes serial (COM) ports for the Java classes
 * Serialio.SerialPortLocal and Serialio.SerialConfig.
 *
 * Those Java classes are not in this tree (the package Serialio is missing), so the names of
 * their native methods are unknown and this stand-in provides none; it holds no code and
 * reports no port. It exists so that com.velnenor.cs.serialio.Activator can load "serialio".
 * Serves no Java class yet (the caller is com.velnenor.cs.serialio.impl.SerialCommunicationNativeImpl).
 */
