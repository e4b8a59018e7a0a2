/*
 * Plain stand-in for BHQ.dll (Windows), the vendor library that flashes BHQ phones over a
 * serial (COM) port. On Windows it is only reached through the wrapper BHQFlash.dll; no Java
 * class declares a native method that it provides.
 *
 * This stand-in has no device behind it and holds no code: it exists so that
 * com.velnenor.cs.device.io.bhq.protocol.Activator can load "BHQ" before "BHQFlash".
 * Serves no Java class directly (see BHQFlash.c for BHQFlashNativeLayer).
 */
