/*
 * Describes the running client: its identity, version, OS, installer names and the optional
 * functions it supports. All of these are fixed at construction except the two startup timestamps.
 * The three application-ID constants set the isEmma, isFlashTool and isRepairClient flags once in
 * the constructor, and since the constants differ, at most one flag is true. The startup duration
 * comes from two setter calls that must both happen before it is read.
 */
package com.velnenor.cs.ma.client.api.client;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.os.OsTools;

import java.util.Arrays;
import java.util.List;

public class ClientInfo {

  @SuppressWarnings("unused")
  private static LoggerInterface aLogger = LoggingHandler.createLogger();

  public static final String EMMA_APPLICATION_ID = "cs.ma3.client.emma";
  public static final String FLASH_TOOL_APPLICATION_ID = "cs.ma3.client.xft";
  public static final String REPAIR_CLIENT_APPLICATION_ID = "com.velnenor.swup.ma.client.repair";

  private final String                   aApplicationId;
  private final ClientVersion                  aVersion;
  /**
   * Set after construction; both stay 0 until their setters run.
   */
  private       long                           aStartupTimestampMillis;
  private       long                           aStartedTimestampMillis;
  private final boolean                        aUsesGUI;
  private final boolean                        aUserInLogName;
  private final String                        aFriendlyName;
  private final String                         aClientId;
  private final String                         aUpdateApplicationName;
  private final String                         aExecName;
  private final String                         aLatestInstallerWIN;
  private final String                         aLatestInstallerMACOS;
  private final List<OptionalFunction> aSupportedFunctionTypes;
  private       boolean                        aIsRepairClient;
  private       boolean                        aIsEmma;
  private       boolean                        aIsFlashTool;
  private final OsTools.OS                           aOs;

  public ClientInfo(String pApplicationId, ClientVersion pVersion, boolean pUsesGUI, boolean pUserInLogName,
                    String pFriendlyName, String pClientId, String pUpdateApplicationName, String pExecName,
                    String pLatestInstallerWIN, String pLatestInstallerMACOS, OsTools.OS pOs,
                    OptionalFunction... pSupportedOptionalFunctions) {
    aApplicationId = pApplicationId;
    aVersion = pVersion;
    aUsesGUI = pUsesGUI;
    aUserInLogName = pUserInLogName;
    aFriendlyName = pFriendlyName;
    aClientId = pClientId;
    aUpdateApplicationName = pUpdateApplicationName;
    aExecName = pExecName;
    aLatestInstallerWIN = pLatestInstallerWIN;
    aLatestInstallerMACOS = pLatestInstallerMACOS;
    aOs = pOs;

    // Arrays.asList wraps the varargs array as a fixed-size list. When no functions are given the
    // list is empty, so isSupported returns false for any non-empty query.
    aSupportedFunctionTypes = Arrays.asList(pSupportedOptionalFunctions);

    // The constant is the receiver of equals, so a null application ID gives false for all three
    // flags rather than throwing.
    aIsEmma = EMMA_APPLICATION_ID.equals(pApplicationId);
    aIsFlashTool = FLASH_TOOL_APPLICATION_ID.equals(pApplicationId);
    aIsRepairClient = REPAIR_CLIENT_APPLICATION_ID.equals(pApplicationId);
  }

  public void setStartupTimestampMillis(long pStartupTimestampMillis) {
    aStartupTimestampMillis = pStartupTimestampMillis;
  }

  public void setStartedTimestampMillis(long pStartedTimeMillis) {
    aStartedTimestampMillis = pStartedTimeMillis;
  }

  /**
   * Started minus startup; for example, startup 1000 and started 3500 give 2500. If only the
   * startup time was set, started is still 0 and the result is negative.
   */
  public long getStartupDurationMillis() {
    return aStartedTimestampMillis - aStartupTimestampMillis;
  }

  public String getApplicationId() {
    return aApplicationId;
  }

  public ClientVersion getVersion() {
    return aVersion;
  }

  public boolean isUsingGUI() {
    return aUsesGUI;
  }

  public boolean isUserInLogName() {
    return aUserInLogName;
  }

  public String getFriendlyName() {
    return aFriendlyName;
  }

  public String getClientId() {
    return aClientId;
  }

  public String getUpdateApplicationName() {
    return aUpdateApplicationName;
  }

  public String getExecName() {
    return aExecName;
  }

  /**
   * @return Preferred name, with exact case, of latest installer for current client.
   */
  public String getLatestInstaller() {
    // Only WINDOWS picks the WIN name, and any other OS value falls through to the MACOS name. If
    // aOs is null, the equals call throws NullPointerException.
    if(getOs().equals(OsTools.OS.WINDOWS)) {
      return aLatestInstallerWIN;
    }
    return aLatestInstallerMACOS;
  }

  /**
   * Returns true only if every requested function is in the supported list. With no arguments the
   * loop is skipped and the result is true.
   */
  public boolean isSupported(OptionalFunction... pFunctions) {
    for (OptionalFunction vFunction : pFunctions) {
      if (!aSupportedFunctionTypes.contains(vFunction)) {
        return false;
      }
    }
    return true;
  }

  public boolean isEmma() {
    return aIsEmma;
  }

  public boolean isFlashTool() {
    return aIsFlashTool;
  }

  public boolean isRepairClient() {
    return aIsRepairClient;
  }

  public OsTools.OS getOs() {
    return aOs;
  }

}
