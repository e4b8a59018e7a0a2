package com.velnenor.cs.device.io.a2.protocol.logging;

import com.sonyericsson.cs.logging.ErrorCode;

/**
 * APPS errorcodes map.
 * Map errorcodes to patterns. This is a summary of all errors that
 * this feature produces.
 */
public enum A2ProtocolErrorCodes implements ErrorCode {
    
    /** [param]. */
    EC_F7_000,
    
    /** Failed to connect started. */
    EC_F7_001,
    
    /** Failed to connect to loader. */
    EC_F7_002,
    
    /** Unable to open serial port. */
    EC_F7_003,
    
    /** Reading XML response from loader failed. */
    EC_F7_004,
    
    /** Writing to phone failed. */
    EC_F7_005,
    
    /** Failed to retrieve serial communication instance. */
    EC_F7_006,
    
    /** The loader has reported an error. */
    EC_F7_007,
    
    /** Failed to read loader response. */
    EC_F7_008,
    
    /** receiveDataFromPhone, [param]. */
    EC_F7_009,
    
    /** Failed to terminate socket. */
    EC_F7_00A,
    
    /** Failed to close the communication. */
    EC_F7_00B,
    
    /** Loader does not support UTP. */
    EC_F7_00C,
    
    /** UTP does not start correct. */
    EC_F7_00D,
    
    /** Failed to get a serial communication with phone. */
    EC_F7_00E,
    
    /** Unsupported method. */
    EC_F7_00F,
    
    /** Could not find Windows driver for a g device. */
    EC_F7_010,
    
    /** Failed to start UTP for loader.  Picture check. */
    EC_F7_011,

    /** UTP did not reply to Hello. */
    EC_F7_012,
    
    /** UTP did not reply OK to Launch MCF. */
    EC_F7_013,
    
    /** UTP did not reply OK to Start Port Server. */
    EC_F7_014,
    
    /** UTP did not reply OK to Reply To RNDIS. */
    EC_F7_015,
    
    /** UTP did not reply to ICMMCMD_UTP_HELLO. */
    EC_F7_016,
    
    /** UTP did not reply OK to ICMMCMD_LAUNCH_MCF. */
    EC_F7_017,
    
    /** Failed to start UTP. */
    EC_F7_018,
    
    /** Failed to register the driver. */
    EC_F7_019,
    
    /** Failed getting node list. */
    EC_F7_01A,
    
    /** Phone did not respond correctly. */
    EC_F7_01B,
    
    /** Failed to contact drivers. */
    EC_F7_01C,
    
    /** kept order in enum forever unused. */
    EC_F7_01D,
    
    /** Failed to flash USIF. */
    EC_F7_01E,
    
    /** Failed to start USIF. */
    EC_F7_01F,
    
    /** Failed to bind object. */
    EC_F7_020,
    
    /** Failed to terminate service. */
    EC_F7_021,
    
    /** Phone not found. */
    EC_F7_022,
    
    /** SW version mismatch between OS versions. */
    EC_F7_023,
    
    /** Indicates that the expected COM port was not found. */
    EC_F7_024,
    
    /** Mismatch between MCF file and network version. */
    EC_F7_025,
    
    /**  Error reading file. */
    EC_F7_026,
    
    /** not supported any USIF instance. */
    EC_F7_027,
    
    /** phone disconnected. */
    EC_F7_028,
    
    /** Unknown net. */
    EC_F7_029,
    
    /** Version numbers do not match. */
    EC_F7_02A,
    
    /** response incorrect. */
    EC_F7_02B,
    
    /** Error sending file data. */
    EC_F7_02C,
    
    /** Device disconnected. [param]. */
    EC_F7_02D,
    
    /** Error, expected reponse [param] but received [param]. */
    EC_F7_02E,
    
    /** Unexpected response. [param]. */
    EC_F7_02F,
    
    /** Incompatible versions [param]. */
    EC_F7_030,
    
    /** Failed to flash. [param]. */
    EC_F7_031,
    
    /** Transmitted data inconsistent on server side [param]. */
    EC_F7_032,
    
    /** Transmitted data inconsistent on server side [param]. */
    EC_F7_033,
    
    /** Transmitted data inconsistent on server side [param]. */
    EC_F7_034,
    
    /** Unsupported file [param]. */
    EC_F7_035,
    
    /** Failed to extract Java application. */
    EC_F7_036,
    
    /** Not an Android Package file. */
    EC_F7_037,
    
    /** Error finding SIP resolver on target. */
    EC_F7_038,
    
    /** Failed to write SIP resolver application. */
    EC_F7_039,

    /** Unable to write recovery PPU file for clean up later. */
    EC_F7_03A,
    
    /** Device not found. */
    EC_F7_03B,
    
    /** SW version mismatch between OS versions. */
    EC_F7_03C,
    
    /** Error, expected a certain response, but got something else. */
    EC_F7_03D,
    
    /** not allowed to flash only a partition table. */
    EC_F7_03E,
    
    /** Wrong header version. */
    EC_F7_03F,
    
    /** Unsupported phone Not supported by this tool. */
    EC_F7_040,

    /** Unsupported phone Failed to retrive relevant system info. */
    EC_F7_041,
    
    /** Unsupported phone Not supported by this tool. */
    EC_F7_042,
    
    /** Unsupported phone Not supported by this tool. */
    EC_F7_043,
    
    /** Unsupported phone Not supported by this tool. */
    EC_F7_044,
    
    /** Unsupported phone Not supported by this tool. */
    EC_F7_045,
    
    /** Unsupported phone Not supported by this tool. */
    EC_F7_046,
    
    /** Unsupported phone Not supported by this tool. */
    EC_F7_047,
    
    /** Unsupported phone Not supported by this tool. */
    EC_F7_048,
    
    /** Unsupported phone Not supported by this tool. */
    EC_F7_049,
    
    /** Unsupported phone Not supported by this tool. */
    EC_F7_04A,
    
    /** Unsupported phone Not supported by this tool. */
    EC_F7_04B,
    
    /** Unsupported phone Not supported by this tool. */
    EC_F7_04C,
    
    /** Unsupported phone Not supported by this tool. */
    EC_F7_04D,
    
    /** Unsupported phone Not supported by this tool. */
    EC_F7_04E,
    
    /** Unsupported phone Not supported by this tool. */
    EC_F7_04F,
    
    /** Unsupported phone Not supported by this tool. */
    EC_F7_050,
    
    /** Unsupported phone Not supported by this tool. */
    EC_F7_051,
    
    /** Unsupported phone Not supported by this tool. */
    EC_F7_052,
    
    /** Unsupported phone Not supported by this tool. */
    EC_F7_053,
    
    /** Unsupported phone Not supported by this tool. */
    EC_F7_054,
    
    /** Unsupported phone Not supported by this tool. */
    EC_F7_055,
    
    /** Unsupported phone Not supported by this tool. */
    EC_F7_056,
    
    /** Unsupported phone Not supported by this tool. */
    EC_F7_057,
    
    /** Unsupported phone Not supported by this tool. */
    EC_F7_058,
    
    /** Unsupported phone Not supported by this tool. */
    EC_F7_059,
    
    /** Unsupported phone Not supported by this tool. */
    EC_F7_05A,
    
    /** Unsupported phone Not supported by this tool. */
    EC_F7_05B,
    
    /** Unsupported phone Not supported by this tool. */
    EC_F7_05C,
    
    /** Unsupported phone Not supported by this tool. */
    EC_F7_05D,
    
    /** Unsupported phone Not supported by this tool. */
    EC_F7_05E,
    
    /** Unsupported phone Not supported by this tool. */
    EC_F7_05F,
    
    /** Unsupported phone Not supported by this tool. */
    EC_F7_060,
    
    /** Unsupported phone Not supported by this tool. */
    EC_F7_061,
    
    /** Unsupported phone Not supported by this tool. */
    EC_F7_062,
    
    /** Unsupported phone Not supported by this tool. */
    EC_F7_063,
    
    /** Unsupported phone Not supported by this tool. */
    EC_F7_064,

    /** Unsupported phone Not supported by this tool. */
    EC_F7_065,

    /** Unsupported phone Not supported by this tool. */
    EC_F7_066,

    /** Unsupported phone Not supported by this tool. */
    EC_F7_067,

    /** Unsupported phone Not supported by this tool. */
    EC_F7_068,

    /** Unsupported phone Not supported by this tool. */
    EC_F7_069,

    /** Unsupported phone Not supported by this tool. */
    EC_F7_06A,

    /** Unsupported phone Not supported by this tool. */
    EC_F7_06B,

    /** Unsupported phone Not supported by this tool. */
    EC_F7_06C,

    /** Unsupported phone Not supported by this tool. */
    EC_F7_06D,

    /** Unsupported phone Not supported by this tool. */
    EC_F7_06E,

    /** Unsupported phone Not supported by this tool. */
    EC_F7_06F,

    /** Unsupported phone Not supported by this tool. */
    EC_F7_070,

    /** Unsupported phone Not supported by this tool. */
    EC_F7_071,

    /** Unsupported phone Not supported by this tool. */
    EC_F7_072,

    /** Unsupported phone Not supported by this tool. */
    EC_F7_073,

    /** Unsupported phone Not supported by this tool. */
    EC_F7_074,

    /** Unsupported phone Not supported by this tool. */
    EC_F7_075,

    /** Unsupported phone Not supported by this tool. */
    EC_F7_076,
    
    /** Unexpected disconnect of socket. */
    EC_F7_077,
    
    /** Signature verification failed. */
    EC_F7_07A,
    
    /** Process is waiting for socket to disconnect. */
    EC_F7_07D,
    
    /** Waiting for phone to disconnect. */
    EC_F7_07E,
    
    /** Could not open the current Android Package. */
    EC_F7_07F,
    
    /** Socket communication is broken. */
    EC_F7_080,
    
    //============== SpiOid USB Protocol related error codes =============
    
    /** OID: Failed to extract the md5 protocol data. */
    EC_F7_081,
    
    /** OID: Error 1 of the md5 protocol */
    EC_F7_082,
    
    /** OID: Error 2 of the md5 protocol */
    EC_F7_083,

    /** OID: Failed to flash a file for the md5 protocol */
    EC_F7_086,
    
    /** OID: Failed to start the interface for the md5 protocol */
    EC_F7_087,
    
    /** OID: Failed to execute the protocol data for the md5 protocol */
    EC_F7_088,
    

    /** Failed to parse bootrom with the header class. [param]. */
    EC_F7_089,
    
    /** Failed to parse USN file. [param]. */
    EC_F7_08A,
    
    /** Error in button configuration. */
    EC_F7_08B,
    
    /** Interrupted while waiting for Flash Interface. */
    EC_F7_08C,
    
    /** Error initializing Poseidon host. */
    EC_F7_08D,
    
    /** Timed out waiting for Poseidon to initialize. */
    EC_F7_08E,
    
    /** Unable to check Poseidon version. */
    EC_F7_08F,
    
    /** Error in decoding xml message from loader. */
    EC_F7_090,
    
    /** Flash interface response did not match. */
    EC_F7_091,
    
    /** Empty flash interface name. */
    EC_F7_092,
    
    /** Unable to release USB anchor lock at Poseidon. */
    EC_F7_093,
    
    /** Unable to pick up query device info from Poseidon. */
    EC_F7_094,
    
    /** Unknown response from Poseidon server. */
    EC_F7_095,
    
    /** CID not found. */
    EC_F7_096,
    
    /** Error sending decode response to loader. */
    EC_F7_097,
    
    /** Trying to load obsolate FFU */
    EC_F7_098,
    
    /** SW version mismatch between OS versions. */
    EC_F7_099,
    
    /** General failure */
    EC_F7_09A,
    
    /** Failed to remove cid file from file system. */
    EC_F7_09B,
    
    /** Filenames must contains a cid */
    EC_F7_09C,
    
    /** Failed to append the total signature length */
    EC_F7_09D,
    
    /** Failed to read loader data checksum */
    EC_F7_09E,
    
    /** CMC  did not detect any attached phone. */
    EC_F7_09F,
    
    /** CMC did not detect the port name of the attached phone. */
    EC_F7_0A0,
    
    /** A Port was not found. */
    EC_F7_0A1,
    
    /** An OID failed, this may be a transient error. */
    EC_F7_0A2,
    
    /** Failed to read al3 file checksum */
    EC_F7_0A3,
    
    /**SCEP check failed while preparing the UTP client. */
    EC_F7_0A4,
    
    /** SCEP check failed while checking cert color. */
    EC_F7_0A5,
    
    /** SCEP check failed while flash alignment. */
    EC_F7_0A6,
    
    /** Failure initiated by Unix Daemon. */
    EC_F7_0A7,
    
    /** Unexpected failure initiated by Unix Daemon. */
    EC_F7_0A8,
    
    /** Loader messages came in the wrong order. */
    EC_F7_0A9,
    
    /** Failed to write zip file. */
    EC_F7_0AA,
    
    /** Attempted write past end of zip file. */
    EC_F7_0AB,
    
    /**  Not all signature blocks can be presented by the tool. Placeholder keep phones working. */
    EC_F7_0AC,
    
    /**  Max size has been exceded while reading the system version. */
    EC_F7_0AD,
    
    /**  Timed out waiting for progress while downloading file. */
    EC_F7_0AE,
    
    /**  Failed to load KeyTool. */
    EC_F7_0AF,
    
    /**  Missing source phone up to date. */
    EC_F7_0B0,
    
    /**  Failed to handle file header. */
    EC_F7_0B1,
    
    /**  Unexpected file encountered. */
    EC_F7_0B2,
    
    /**  Encountered a skip size file. */
    EC_F7_0B3,
    
    /**  Encountered an al3 version of the file. */
    EC_F7_0B4,
    
    /**  Transcoding from binary to XML failified. */
    EC_F7_0B5,
    
    /**  Transcoding from XML to binary failified. */
    EC_F7_0B6,
    
    /**  AL3 Transcoder failed. */
    EC_F7_0B7,
    
    /**  có Transcoder failed. */
    EC_F7_0B8,
    
    /**  No valid FID filter. */
    EC_F7_0B9,
    
    /**  Could not find transcoder. */
    EC_F7_0BA,
    
    /**  Failed to replace AL3 file with encoded FID. */
    EC_F7_0BB,
    
    /**  Exception in AL3 file type detection. */
    EC_F7_0BC,
    
    /**  No encrypted a region found in AL3 file. */
    EC_F7_0BD,
    
    /**  No compressed b region found in AL3 file. */
    EC_F7_0BE,
    
    /**  There is already an AL3 entry for this Fid. */
    EC_F7_0BF,
    
    /**  Unable to create input stream for file. */
    EC_F7_0C0,
    
    /**  Unable to remove specified fid from AL3. */
    EC_F7_0C1,
    
    /**  Unable to build MCFwith fid removed. */
    EC_F7_0C2,
    
    /**  Failed to remove old 01 signature block from footer. */
    EC_F7_0C3,
    
    /** Failed to add old 01 signature to footer. */
    EC_F7_0C4,
    
    /** No 01 level footer signature found for file type during replacement. */
    EC_F7_0C5,
    
    /** An error occurred during an MSI task, for instance downloading images from the web server. */
    EC_F7_0C6,
    
    /** Failed to identify UTP driver. */
    EC_F7_0C7,
    
    /** UTP driver failed to start. */
    EC_F7_0C8,
    
    /** UTP driver failed to get mount points. */
    EC_F7_0C9,
    
    /** Failed to use UTP driver. */
    EC_F7_0CA,
    
    /** A timeout when trying to detect the target A2 phone. */
    EC_F7_0CB,
    
    /** The MCF file is not supported by the current phone. */
    EC_F7_0CC,
    
    /** Could not find a good alignment for the RPUS2 */
    EC_F7_0CD,
    
    /** Could not execute the specified command on retail. */
    EC_F7_0CE,
    
    /** Interrupted while waiting for USB to enumerate */
    EC_F7_0CF,
    
    /** Undo failed duering RPUS2 flash */
    EC_F7_0D0,
    
    /** Undo failed duering NAND flash */
    EC_F7_0D1,
    
    /** Undo failed duering file or partition erase */
    EC_F7_0D2,
    
    /** Failed to re-boot devive */
    EC_F7_0D3,
    
    /** Could not handle the found files/file types */
    EC_F7_0D4,
    
    }
