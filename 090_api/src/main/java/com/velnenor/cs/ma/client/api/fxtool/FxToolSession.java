/*
 * Declares the operations a device session offers over one integer handle: reading boot, system
 * and loader information, transferring and configuring loaders, dumping flash and partition data,
 * reading and writing TAUnit entries, flashing a software package, streaming data, authenticating
 * and shutting down. Every operation except getHandle and getLoaderLogs may throw IOException. The
 * nested enums supply the arguments that choose what a query returns, which loader is sent and how
 * authentication runs.
 */
package com.velnenor.cs.ma.client.api.fxtool;

import com.velnenor.cs.ma.domain.ta.TAUnit;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

/**
 * #Flow definitions
 * ##openStream -> (write)* -> closeStream
 * ----dumpFlashToBuffer
 * ----readTAUnit
 * #Utility operations (safe calls)
 * ##close closeTAPartition
 * ----shutdown
 */
public interface FxToolSession {
    int getHandle();
    String getBootInfo() throws IOException;
    Optional<String> getBootIdentifierValue(BootIdentifier pBootIdentifier) throws IOException;
    String getSystemInfo(boolean pIsFast) throws IOException;
    byte[] getLoaderInfo(String pLoaderId) throws IOException;
    /**
     * Takes the same pIsFast flag as getSystemInfo; the identifier is one SystemIdentifier
     * constant.
     */
    Optional<String> getSystemIdentifierValue(SystemIdentifier pSystemIdentifier, boolean pIsFast) throws IOException;
    String transferLoader(String pLoaderInfo, LoaderType pLoaderType) throws IOException;
    void setLoaderConfig(byte[] pConfig) throws IOException;
    byte[] dumpFlashToBuffer(String pPartition, int pDumpLevel) throws IOException;
    List<String> getPartitionInfoData(byte pInfoLevel) throws IOException;
    void openTAPartition(byte pTAPartition) throws IOException;
    void writeTAUnit(TAUnit pTAUnit) throws IOException;
    TAUnit readTAUnit(int pTAIndex) throws IOException;
    void readAllTA(final Path targetLocation) throws IOException;
    /**
     * Returns an int; startFlash, abortFlash and getBytesFlashed each take an int handle, and
     * getBytesFlashed returns a long.
     */
    int prepareFlash(String pSoftwarePackage) throws IOException;
    void startFlash(int pHandle) throws IOException;
    void closeTAPartition() throws IOException;
    void abortFlash(int pHandle) throws IOException;
    long getBytesFlashed(int pHandle) throws IOException;
    void close() throws IOException;
    void shutdown(byte pMode) throws IOException;
    void openStream(String pStreamName) throws IOException;
    void writeStream(InputStream pStream) throws IOException;
    void closeStream() throws IOException;
    void synch(long pTimeoutMillis) throws IOException;
    Optional<String> getLoaderLogs();
    void writePlatformConfig(String pConfig) throws IOException;
    /**
     * Returns a byte array and challengeResponse accepts one; protocol and level come from the
     * AuthProtocol and AuthLevel enums below.
     */
    byte[] initAuthentication(AuthProtocol pProtocol, AuthLevel pLevel) throws IOException;
    void challengeResponse(byte[] pResponse) throws IOException;

    /**
     * Members of an interface are implicitly public and static, so this enum and the ones declared
     * only as static below all have the same visibility.
     */
    public static enum BootIdentifier {
        //"Boot Internal layer". 0x01.
        BOOTLOADER_VERSION,
        PROT_VERSION,
        ASIC_VERSION,
        PRODUCT,
        DEVICE_SERIAL_NR,
        VERSION_SONY,                     //SW Version
        DEVICE_ID,                        //SDMId.
        RAM_INFO,
        AUTL_LEVEL,
        PLATFORM_ID,
        SUBSYSTEM_ID,
    }

    /**
     * Constants choosing the value getSystemIdentifierValue returns.
     */
    static enum SystemIdentifier {
        //Commands which are part of the "System layer". 0xF0
        IMEI,
        UFS_INFO,
        EMMC_INFO,
        PHONE_ID,
        ROOTING_STATUS,
        SECURITY_STATE,
        DEFAULT_SECURITY,
        LOADER_VERSION,
        BATTERY,
    }

    static enum RootingStatus {
        ROOTABLE,
        NOT_ROOTABLE,
        ROOTED,
    }

    static enum LogLevel {
        NONE,
        ERR,
        WRN,
        INFO,
        DEB,
        LOG,
        DUMP
    }

    /**
     * Chooses the kind of loader passed to transferLoader.
     */
    static enum LoaderType {
        //FastbootLoader::LoaderType values - shared code
        NO_LOADER,
        S1_LOADER,
        SOMC_FASTBOOT, //Semc Fastboot Shutdown Loader - 0x02
    }

    static enum AuthProtocol {
        //AuthenticationMethod values - shared code
        PROTOCOL_SAKE,
    }

    static enum AuthLevel {
        LEVEL_ACTIVATION,           //!< Activation
        LEVEL_CUSTOMER_SERVICE,     //!< Customer Service
        LEVEL_PRODUCTION,           //!< Production
        LEVEL_NONE,
    }
}
