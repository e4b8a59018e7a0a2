/*
 * Plain stand-in for sfi.dll (Windows), the vendor SFI host library that flashes phones over
 * USB. On Windows it is only reached through the wrapper SFIFlash.dll; no Java class declares a
 * native method that it provides.
 *
 * This stand-in has no device behind it and holds no code: it exists so that
 * com.velnenor.cs.device.io.sfi.protocol.win32.x86.Activator can load "sfi" before "SFIFlash".
 * Serves no Java class directly (see SFIFlash.c for SFIFlashNativeLayerImpl).
 */
