/*
 * Defines the shared base for S1 protocol messages: each one carries a command code and a message
 * type, both fixed in the constructor and only readable afterwards. Subclasses pick the type
 * (request, OK response or error response) and pass the code through, so code and type together
 * tell what kind of message an object is.
 */
package com.velnenor.cs.device.io.s1.protocol.communication;

public abstract class S1Command
{

    /**
     * Command codes as plain int values; only the listed numbers have names here, so codes such as
     * 15 or 19 have no constant.
     */
    public static final int COMMAND_CODE_VERSION = 1;
    public static final int COMMAND_CODE_CHANGE_BAUD_RATE = 2;
    public static final int COMMAND_CODE_EXECUTE_SOFTWARE = 3;
    public static final int COMMAND_CODE_SHUTDOWN = 4;
    public static final int COMMAND_CODE_VALIDATE_SIN_HEADER = 5;
    public static final int COMMAND_CODE_DATA_IMAGE = 6;
    public static final int COMMAND_CODE_GET_LAST_ERROR = 7;
    public static final int COMMAND_CODE_FORCE_OPEN_TA = 8;
    public static final int COMMAND_CODE_OPEN_TA = 9;
    public static final int COMMAND_CODE_CLOSE_TA = 10;
    public static final int COMMAND_CODE_FORMAT_TA = 11;
    public static final int COMMAND_CODE_READ_TA_UNIT = 12;
    public static final int COMMAND_CODE_WRITE_TA_UNIT = 13;
    public static final int COMMAND_CODE_READ_MEMORY_IMAGE = 14;
    public static final int COMMAND_CODE_BIND_TO_HW = 16;
    public static final int COMMAND_CODE_AUTHENTICATE = 17;
    public static final int COMMAND_CODE_READ_ALL_TA = 18;
    public static final int COMMAND_CODE_GET_PARTITION_LIST = 21;
    public static final int COMMAND_CODE_SET_LOADER_CONFIGURATION = 25;

    protected static final int COMMAND_TYPE_REQUEST = 0;
    protected static final int COMMAND_TYPE_RESPONSE_OK = 1;
    protected static final int COMMAND_TYPE_RESPONSE_ERROR = 2;

    private int aCode;
    private int aType;

    protected S1Command(int pCode, int pType)
    {
        aCode = pCode;
        aType = pType;
    }

    public int getCode()
    {
        return aCode;
    }

    public int getType()
    {
        return aType;
    }
}
