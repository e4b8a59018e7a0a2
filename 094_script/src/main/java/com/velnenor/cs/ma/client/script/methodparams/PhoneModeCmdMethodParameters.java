package com.velnenor.cs.ma.client.script.methodparams;

import com.sonyericsson.cs.ma3.common.data.client.DataScriptRowParamValue;
import com.velnenor.cs.ma.client.script.expreval.EvalEnvironment;

import java.io.File;

/**
 * Provides with get-methods for all the phonemodecmd method's
 * parameters.
 */
public class PhoneModeCmdMethodParameters extends MethodParameters
{
    /** Path separator */
    private static final char PATH_SEPERATOR = '/';

    /** Parameter key for command */
    public static final String PARAM_KEY_COMMAND = "command";

    /** Parameter value for "LAUNCH" command */
    public static final String PARAM_VALUE_COMMAND_LAUNCH = "launch";

    /** Parameter key for ignore */
    public static final String PARAM_KEY_IGNORE = "ignore";

    /** Parameter key for path */
    public static final String PARAM_KEY_PATH = "path";

    /** Parameter key for args */
    public static final String PARAM_KEY_ARGS = "args";

    /**
     * Constructor for class.
     */
    public PhoneModeCmdMethodParameters()
    {
        super();
    }

    /**
     * Constructor for class.
     *
     * @param command The value of
     *            <code>PhoneModeCmdMethodParameters.PARAM_KEY_COMMAND</code>.
     * @param ignore The value of
     *            <code>PhoneModeCmdMethodParameters.PARAM_KEY_IGNORE</code>.
     * @param path The value of
     *            <code>PhoneModeCmdMethodParameters.PARAM_KEY_PATH</code>.
     * @param args The value of
     *            <code>PhoneModeCmdMethodParameters.PARAM_KEY_ARGS</code>.
     */
    private PhoneModeCmdMethodParameters(String command, String ignore,
        String path, String args, EvalEnvironment evalEnvironment)
    {
        // Each value is stored under its key here, and nothing is validated until createParams
        // runs paramConsistencyCheck.
        setParameterValue(PARAM_KEY_COMMAND, command);
        setParameterValue(PARAM_KEY_IGNORE, ignore);
        setParameterValue(PARAM_KEY_PATH, path);
        setParameterValue(PARAM_KEY_ARGS, args);
        // Stored so that later expression checks can evaluate parameter values against this
        // environment.
        this.aEvalEnvironment = evalEnvironment;
    }

    /**
     * Gets the value of <code>PhoneModeCmdMethodParameters.PARAM_KEY_COMMAND</code>.
     * (Mandatory)
     *
     * NOTE: The presence of the parameter (too early instance) is never
     *       checked for in this method (see
     *       <code>paramConsistencyCheck</code>).
     *
     * @return The value of
     *         <code>PhoneModeCmdMethodParameters.PARAM_KEY_COMMAND</code>.
     *
     * @see #paramConsistencyCheck
     */
    public String getCommand()
    {
        return getParameterValue(PARAM_KEY_COMMAND);
    }

    /**
     * Checks parameter value to see if specific parameter needs to be
     * ignored (Optional).
     *
     * @return <code>true</code> if parameter shall be explicitly
     *          ignored, else <code>false</code>.
     */
    public boolean getIgnore()
    {
        // Only the exact lowercase text "true" yields true. Any other text, including "TRUE",
        // yields false.
        return (getParameterValue(PARAM_KEY_IGNORE).equals("true"));
    }

    /**
     * Gets the value of <code>PhoneModeCmdMethodParameters.PARAM_KEY_PATH</code>,
     * where we replace the default file separator by a path separator
     * and removes any quotes. (Optional)
     *
     * @see PhoneModeCmdMethodParameters#PATH_SEPERATOR
     *
     * @return The value of
     *         <code>PhoneModeCmdMethodParameters.PARAM_KEY_PATH</code>.
     */
    public String getPath()
    {
        // path is optional. Its absence is not checked here, because paramConsistencyCheck only
        // requires that it be assigned.
        String path = getParameterValue(PARAM_KEY_PATH);
        // replace any file separator with a path separator
        path = path.replace(File.separatorChar, PATH_SEPERATOR);
        // All double quotes are removed, wherever they appear. For example, "\"C:\\dir\\a.bin\""
        // on a backslash platform becomes C:/dir/a.bin.
        return path.replaceAll("\"","");
    }

    /**
     * Gets the value of <code>PhoneModeCmdMethodParameters.PARAM_KEY_ARGS</code>.
     * (Optional)
     *
     * NOTE: Uses -1 as  "null" parameter value.
     *
     * @return The value of
     *         <code>PhoneModeCmdMethodParameters.PARAM_KEY_ARGS</code>.
     */
    public String getArgs()
    {
        String args = getParameterValue(PARAM_KEY_ARGS);

        // The text "-1" is the sentinel for an absent args value, so callers receive an empty
        // string instead.
        if (args.equals("-1"))
        {
            args = "";
        }

        return args;
    }

    /**
     * Constructor for class.
     *
     * @param scriptRowParameterValues The parameter values from the
     *                                 script.
     *
     * @see MethodParameters#MethodParameters(DataScriptRowParamValue[])
     */
    public PhoneModeCmdMethodParameters(DataScriptRowParamValue[] scriptRowParameterValues)
    {
        super(scriptRowParameterValues);
    }


    /**
     * Static factory method to create new MethodParameters object for
     * this class.
     *
     * @param command The value of
     *            <code>PhoneModeCmdMethodParameters.PARAM_KEY_COMMAND</code>.
     * @param ignore The value of
     *            <code>PhoneModeCmdMethodParameters.PARAM_KEY_IGNORE</code>.
     * @param path The value of
     *            <code>PhoneModeCmdMethodParameters.PARAM_KEY_PATH</code>.
     * @param args The value of
     *            <code>PhoneModeCmdMethodParameters.PARAM_KEY_ARGS</code>.
     */
    public static MethodParameters createParams(String command, String ignore,
        String path, String args, EvalEnvironment evalEnvironment)
        throws ParameterValidationException
    {
        PhoneModeCmdMethodParameters instance
            = new PhoneModeCmdMethodParameters(command, ignore, path, args, evalEnvironment);

        // Only presence is checked here; command and path must be assigned. The value check in
        // checkIfParamValueValid is not called on this path.
        instance.paramConsistencyCheck();

        return instance;
    }

    /**
     * Adds all parameter keys that are valid for the PHONEMODECMD API method.
     *
     * @param parameterKey The key of the parameter to be checked.
     *
     * @exception ParameterValidationException If the parameter isn't valid.
     *
     * @see MethodParameters#checkIfParamValid(java.lang.String)
     */
    protected void checkIfParamValid(String parameterKey)
        throws ParameterValidationException
    {
        // The key comparison is case-sensitive, so "Command" is rejected.
        if( (!parameterKey.equals(PARAM_KEY_COMMAND )) &&
            (!parameterKey.equals(PARAM_KEY_IGNORE  )) &&
            (!parameterKey.equals(PARAM_KEY_PATH    )) &&
            (!parameterKey.equals(PARAM_KEY_ARGS    ))    )
        {
            String errorDetailMsg = "Parameter: \"" + parameterKey + "\" is not valid for this method!\n\n";

            // The list of valid keys in this message leaves out ignore, although ignore is
            // accepted above.
            errorDetailMsg = errorDetailMsg + "Valid parameters are:" + "\n";
            errorDetailMsg = errorDetailMsg + PARAM_KEY_COMMAND + "\n";
            errorDetailMsg = errorDetailMsg + PARAM_KEY_PATH    + "\n";
            errorDetailMsg = errorDetailMsg + PARAM_KEY_ARGS    + ".";

            throw new ParameterValidationException(errorDetailMsg);
        }
    }

    /**
     * Performs consistency check to see if all required parameters are
     * present.
     *
     * @exception ParameterValidationException If any of the required
     *                                         parameters are missing.
     *
     * @see MethodParameters#paramConsistencyCheck()
     */
    protected void paramConsistencyCheck()
        throws ParameterValidationException
    {
        // Check if command and path were assigned.
        ParameterValidationUtils.assignedValueValidation(PARAM_KEY_COMMAND, getParameterValueOrNull(PARAM_KEY_COMMAND));
        // path is required here, even though its getter is documented as optional.
        ParameterValidationUtils.assignedValueValidation(PARAM_KEY_PATH, getParameterValueOrNull(PARAM_KEY_PATH));
    }

    /**
     * Checks parameter values to make sure they are also valid.
     *
     * @param parameterKey The parameter key, to which parameter the
     *                     value belongs.
     * @param parameterValue The value of the parameter to be checked.
     *
     * @exception ParameterValidationException If the parameter value is invalid.
     *
     * @see MethodParameters#checkIfParamValueValid(java.lang.String, java.lang.String)
     */
    protected void checkIfParamValueValid(String parameterKey, String parameterValue)
        throws ParameterValidationException
    {
        // Check if value is OK for the parameter 'Command'.
        if (parameterKey.equals(PARAM_KEY_COMMAND) &&
            (!parameterValue.equals(PARAM_VALUE_COMMAND_LAUNCH)))
        {
            // The only command accepted is "launch". The empty string that getEligibleValues
            // offers fails this check.
            throw new ParameterValidationException("Invalid command");
        }

        // Check if parameter value is OK for 'Ignore'
        if (parameterKey.equals(PARAM_KEY_IGNORE))
        {
            ParameterValidationUtils.booleanExpressionValidation(parameterKey, parameterValue);
        }
    }

    /**
     * Returns a string array with all available values for the specified parameter.
     *
     * @param parameterKey The key of the parameter
     *
     * @return String array with available values for the specified parameter.
     *
     * @see MethodParameters#getEligibleValues(java.lang.String)
     */
    public String[] getEligibleValues(String parameterKey)
    {
        // Returns null for every key except command.
        String[] values = null;

        // Get eligible values for the parameter 'Command'.
        if (parameterKey.equals(PARAM_KEY_COMMAND))
        {
            values = new String[2];
            // The empty first entry gives an unselected choice in the list of offered values.
            values[0] = "";
            values[1] = "launch";
        }

        return values;
    }
}
