package com.velnenor.cs.ma.client.script.methodparams;

/**
 * Constants and helpers for the script variable types.
 */
public class ScriptVariableTable
{
    /** VARIABLE_TYPE_UINT8 */
    public static final String VARIABLE_TYPE_UINT8 = "uint8";
    /** VARIABLE_TYPE_INT8 */
    public static final String VARIABLE_TYPE_INT8 = "int8";
    /** VARIABLE_TYPE_UINT16 */
    public static final String VARIABLE_TYPE_UINT16 = "uint16";
    /** VARIABLE_TYPE_INT16 */
    public static final String VARIABLE_TYPE_INT16 = "int16";
    /** VARIABLE_TYPE_UINT32 */
    public static final String VARIABLE_TYPE_UINT32 = "uint32";
    /** VARIABLE_TYPE_INT32 */
    public static final String VARIABLE_TYPE_INT32 = "int32";
    /** VARIABLE_TYPE_STRING */
    public static final String VARIABLE_TYPE_STRING = "string";
    /** VARIABLE_TYPE_BOOLEAN */
    public static final String VARIABLE_TYPE_BOOLEAN = "bool";
    /** VARIABLE_TYPE_ARRAY */
    public static final String VARIABLE_TYPE_ARRAY = "array";
    /** VARIABLE_TYPE_FILEVERSION */
    public static final String VARIABLE_TYPE_FILEVERSION = "fileversion";


    /** VARIABLE_START_ARRAY */
    public static final String VARIABLE_START_ARRAY = "[";
    /** VARIABLE_END_ARRAY */
    public static final String VARIABLE_END_ARRAY = "]";

    // Value used as maxlength when maxlength is not set
    public static final int VARIABLEVALUE_MAXLENGTH_NOT_SET = -1;

    // Value used as index when index is not set
    public static final int VARIABLEVALUE_INDEX_NOT_SET = -1;

    // Values used for BOOLEAN Variable
    public static final String VARIABLEVALUE_TRUE = "true";
    public static final String VARIABLEVALUE_FALSE = "false";

    // Values for scope of variables
    public static final String VARIABLEVALUE_SCOPE_LOCAL = "local";
    public static final String VARIABLEVALUE_SCOPE_GLOBAL = "global";
    public static final String VARIABLEVALUE_SCOPE_SESSION = "session";

    // Hex-value prefix
    public static final String HEXVALUE_PREFIX = "0x";

    /**
     * Return array for the variable type.
     */
    public static final String getArrayForType(String theVariable)
    {
        // For example, "string" becomes "string[]". isArray recognises exactly this suffix.
        return (theVariable + VARIABLE_START_ARRAY + VARIABLE_END_ARRAY);
    }

    /**
     * Get all the types available for variable definitions.
     *
     * @return String array with all available types.
     */
    public static final String[] getAllAvailableTypes()
    {
        // The array form and the bare VARIABLE_TYPE_ARRAY are left out of this list.
        return new String[] { VARIABLE_TYPE_UINT8,
                              VARIABLE_TYPE_UINT16,
                              VARIABLE_TYPE_UINT32,
                              VARIABLE_TYPE_INT8,
                              VARIABLE_TYPE_INT16,
                              VARIABLE_TYPE_INT32,
                              VARIABLE_TYPE_STRING,
                              VARIABLE_TYPE_BOOLEAN,
                              VARIABLE_TYPE_FILEVERSION };
    }

    /**
     * Check if the data type is an array.
     *
     * @param theScriptVariableType The data type to be checked.
     *
     * @return If the data type is an array TRUE is returned else
     *         FALSE is returned.
     */
    public static final boolean isArray(String theScriptVariableType)
    {
        boolean result = false;

        // A null type counts as not an array, so callers need no separate null check.
        if (theScriptVariableType == null)
        {
            return false;
        }

        // Only the exact suffix "[]" marks an array. There is no check that a base type comes
        // before it.
        if (theScriptVariableType.endsWith(VARIABLE_START_ARRAY + VARIABLE_END_ARRAY))
        {
            result = true;
        }

        return result;
    }
}
