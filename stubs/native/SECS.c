/*
 * Plain stand-in for SECS.dll (Windows), the vendor security module that signs SIM-lock and
 * authentication data with the activation dongle (a smart-card token) and the SECS server.
 * On Windows it is only reached through the wrapper SECSWrapper.dll; no Java class declares a
 * native method that it provides.
 *
 * This stand-in holds no code: it exists so that com.velnenor.cs.ma3.secs.internal.Activator can
 * load "SECS" before "SECSWrapper", whose stand-in is the dongle and signs.
 * Serves no Java class directly (see SECSWrapper.c for SECSNativeAPIImpl).
 */
