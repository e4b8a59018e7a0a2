package com.velnenor.cs.ma.client.script.methodparams;

import com.sonyericsson.cs.ma3.common.data.client.DataScriptRowParamValue;
import com.velnenor.cs.ma.client.script.ExpressionWarningException;
import com.velnenor.cs.ma.client.script.expreval.EvalEnvironment;

/**
 * Provides with get-methods for all the prompt method's parameters.
 */
public class PromptMethodParameters extends MethodParameters
{
    /** PARAM_KEY_PROMPTNAME */
    public static final String PARAM_KEY_PROMPTNAME = "promptname";
    /** PARAM_KEY_MODE */
    public static final String PARAM_KEY_MODE = "mode";
    /** PARAM_KEY_TEXT */
    public static final String PARAM_KEY_TEXT = "text";
    /** PARAM_KEY_TITLE */
    public static final String PARAM_KEY_TITLE = "title";
    /** PARAM_KEY_BUTTONS */
    public static final String PARAM_KEY_BUTTONS = "buttons";
    /** PARAM_KEY_SELECTTEXT */
    public static final String PARAM_KEY_SELECTTEXT = "selecttext";
    /** PARAM_KEY_DEFAULTBUTTON */
    public static final String PARAM_KEY_DEFAULTBUTTON = "defaultbutton";
    /** PARAM_KEY_DEFAULTSELECT */
    public static final String PARAM_KEY_DEFAULTSELECT = "defaultselect";
    /** PARAM_KEY_BUTTONRESULT */
    public static final String PARAM_KEY_BUTTONRESULT = "buttonresult";
    /** PARAM_KEY_SELECTRESULT */
    public static final String PARAM_KEY_SELECTRESULT = "selectresult";

    /** PARAM_VALUE_MODE_ALERT */
    public static final String PARAM_VALUE_MODE_ALERT = "alert";
    /** PARAM_VALUE_MODE_CONTINUE */
    public static final String PARAM_VALUE_MODE_CONTINUE = "continue";
    /** PARAM_VALUE_MODE_SELECT */
    public static final String PARAM_VALUE_MODE_SELECT = "select";
    /** PARAM_VALUE_MODE_CLOSE */
    public static final String PARAM_VALUE_MODE_CLOSE = "close";

    /** Constructor for class */
    public PromptMethodParameters()
    {
        super();
    }

    /**
     * Constructor for class
     *
     * @param promptName
     * @param mode
     * @param text
     * @param title
     * @param buttons
     * @param selectText
     * @param defaultButton
     * @param defaultSelect
     * @param buttonResult
     * @param selectResult
     */
    public PromptMethodParameters(
        String promptName, String mode, String text,
        String title, String buttons, String selectText,
        String defaultButton, String defaultSelect,
        String buttonResult, String selectResult, EvalEnvironment evalEnvironment)
    {
        // Values are only stored here, and validation of individual values happens elsewhere.
        // createParams checks only that promptname and mode are present.
        setParameterValue(PARAM_KEY_PROMPTNAME, promptName);
        setParameterValue(PARAM_KEY_MODE, mode);
        setParameterValue(PARAM_KEY_TEXT, text);
        setParameterValue(PARAM_KEY_TITLE, title);
        setParameterValue(PARAM_KEY_BUTTONS, buttons);
        setParameterValue(PARAM_KEY_SELECTTEXT, selectText);
        setParameterValue(PARAM_KEY_DEFAULTBUTTON, defaultButton);
        setParameterValue(PARAM_KEY_DEFAULTSELECT, defaultSelect);
        setParameterValue(PARAM_KEY_BUTTONRESULT, buttonResult);
        setParameterValue(PARAM_KEY_SELECTRESULT, selectResult);
        // The expression checks below evaluate against this environment, so it must be set before
        // checkIfParamValueValid runs.
        this.aEvalEnvironment = evalEnvironment;
    }

    /**
     * Constructor for class
     *
     * @param scriptRowParameterValues
     */
    public PromptMethodParameters(DataScriptRowParamValue[] scriptRowParameterValues)
    {
        super(scriptRowParameterValues);
    }

    /** @return MethodParameters instance for this class */
    public static PromptMethodParameters createParams(
        String promptName, String mode, String text,
        String title, String buttons, String selectText,
        String defaultButton, String defaultSelect,
        String buttonResult, String selectResult, EvalEnvironment evalEnvironment)
        throws ParameterValidationException
    {
        PromptMethodParameters instance;

        instance = new PromptMethodParameters(promptName, mode, text,
                title, buttons, selectText, defaultButton,
                defaultSelect, buttonResult, selectResult, evalEnvironment);
        // Only promptname and mode are required. Every other key may be left unassigned.
        instance.paramConsistencyCheck();

        return instance;
    }

    /** get-method for promptname param */
    public String getPromptName()
    {
        return getParameterValue(PARAM_KEY_PROMPTNAME);
    }

    /** get-method for mode param */
    public String getMode()
    {
        return getParameterValue(PARAM_KEY_MODE);
    }

    /** get-method for text param */
    public String getText()
    {
        return getParameterValue(PARAM_KEY_TEXT);
    }

    /** get-method for title param */
    public String getTitle()
    {
        return getParameterValue(PARAM_KEY_TITLE);
    }

    /** get-method for buttons param */
    public String getButtons()
    {
        return getParameterValue(PARAM_KEY_BUTTONS);
    }

    /** get-method for selecttext param */
    public String getSelectText()
    {
        return getParameterValue(PARAM_KEY_SELECTTEXT);
    }

    /** get-method for defaultbutton param */
    public String getDefaultButton()
    {
        return getParameterValue(PARAM_KEY_DEFAULTBUTTON);
    }

    /** get-method for defaultselect param */
    public String getDefaultSelect()
    {
        return getParameterValue(PARAM_KEY_DEFAULTSELECT);
    }

    /** get-method for buttonresult param */
    public String getButtonResult()
    {
        return getParameterValue(PARAM_KEY_BUTTONRESULT);
    }

    /** get-method for selectresult param */
    public String getSelectResult()
    {
        return getParameterValue(PARAM_KEY_SELECTRESULT);
    }


    /**
     * Adds all parameter keys that are valid for the PROMPT API
     * method.
     *
     * @param parameterKey The key of the parameter to be checked.
     *
     * @exception ParameterValidationException If the parameter isn't
     *                                         valid.
     */
    protected void checkIfParamValid(String parameterKey)
        throws ParameterValidationException
    {
        // Any key outside these ten is rejected. A new parameter must be added both here and to
        // the error text below.
        if( (!parameterKey.equals(PARAM_KEY_PROMPTNAME   )) &&
            (!parameterKey.equals(PARAM_KEY_MODE         )) &&
            (!parameterKey.equals(PARAM_KEY_TEXT         )) &&
            (!parameterKey.equals(PARAM_KEY_TITLE        )) &&
            (!parameterKey.equals(PARAM_KEY_BUTTONS      )) &&
            (!parameterKey.equals(PARAM_KEY_SELECTTEXT   )) &&
            (!parameterKey.equals(PARAM_KEY_DEFAULTBUTTON)) &&
            (!parameterKey.equals(PARAM_KEY_DEFAULTSELECT)) &&
            (!parameterKey.equals(PARAM_KEY_BUTTONRESULT )) &&
            (!parameterKey.equals(PARAM_KEY_SELECTRESULT ))    )
        {
            String errorDetailMsg;
            errorDetailMsg = "Parameter: \"" + parameterKey + "\" is not valid for this method!\n\n";

            errorDetailMsg = errorDetailMsg + "Valid parameters are:" + "\n";
            errorDetailMsg = errorDetailMsg + PARAM_KEY_PROMPTNAME    + ",\n";
            errorDetailMsg = errorDetailMsg + PARAM_KEY_MODE          + ",\n";
            errorDetailMsg = errorDetailMsg + PARAM_KEY_TEXT          + ",\n";
            errorDetailMsg = errorDetailMsg + PARAM_KEY_TITLE         + ",\n";
            errorDetailMsg = errorDetailMsg + PARAM_KEY_BUTTONS       + ",\n";
            errorDetailMsg = errorDetailMsg + PARAM_KEY_SELECTTEXT    + ",\n";
            errorDetailMsg = errorDetailMsg + PARAM_KEY_DEFAULTBUTTON + ",\n";
            errorDetailMsg = errorDetailMsg + PARAM_KEY_DEFAULTSELECT + ",\n";
            errorDetailMsg = errorDetailMsg + PARAM_KEY_BUTTONRESULT  + ",\n";
            errorDetailMsg = errorDetailMsg + PARAM_KEY_SELECTRESULT  + ".";

            throw new ParameterValidationException(errorDetailMsg);
        }
    }


    /**
     * Performs consistency check to see if all required parameters are
     * present.
     *
     * @exception ParameterValidationException If any of the required parameters are missing.
     *
     * @see MethodParameters#paramConsistencyCheck()
     */
    protected void paramConsistencyCheck()
        throws ParameterValidationException
    {
        // Check if mandatory parameters were assigned.
        ParameterValidationUtils.assignedValueValidation(PARAM_KEY_PROMPTNAME, getParameterValueOrNull(PARAM_KEY_PROMPTNAME));
        // mode is required, and its value must also be one of the four values from
        // getEligibleValues.
        ParameterValidationUtils.assignedValueValidation(PARAM_KEY_MODE, getParameterValueOrNull(PARAM_KEY_MODE));
    }


    /**
     * Checks parameter values to make sure they are also valid.
     *
     * @param parameterKey The parameter key, to which parameter the
     *                     value belongs.
     * @param parameterValue The value of the parameter to be checked.
     *
     * @exception ParameterValidationException
     * @exception ExpressionWarningException
     *
     */
    protected void checkIfParamValueValid(String parameterKey, String parameterValue)
        throws ParameterValidationException, ExpressionWarningException
    {
        // mode
        if( parameterKey.equals(PARAM_KEY_MODE))
        {
            // Check that the value is one of the predefined values.
            ParameterValidationUtils.predefinedValueValidation(getEligibleValues(parameterKey), parameterValue, parameterKey);
        }
        // text title defaultbutton defaultselect
        else if( parameterKey.equals(PARAM_KEY_TEXT ) ||
                 parameterKey.equals(PARAM_KEY_TITLE ) ||
                 parameterKey.equals(PARAM_KEY_DEFAULTBUTTON ) ||
                 parameterKey.equals(PARAM_KEY_DEFAULTSELECT ) )
        {
            // Check that the value is a string expression.
            String[] validTypes = new String[1];
            // text, title, defaultbutton and defaultselect must each evaluate to a single string.
            validTypes[0] = ScriptVariableTable.VARIABLE_TYPE_STRING;

            ParameterValidationUtils.expressionValidation(this.aEvalEnvironment, parameterKey, parameterValue, validTypes);
        }
        // buttons
        else if( parameterKey.equals(PARAM_KEY_BUTTONS ) )
        {
            // Check that the parameter is a list of string expressions.
            String[] validTypes = new String[1];
            validTypes[0] = ScriptVariableTable.VARIABLE_TYPE_STRING;

            // buttons is checked as a list of string expressions, not as one expression.
            ParameterValidationUtils.expressionListValueValidation(this.aEvalEnvironment, parameterKey, parameterValue, validTypes);
        }
        // buttonresult selectresult
        else if( parameterKey.equals(PARAM_KEY_BUTTONRESULT ) ||
                 parameterKey.equals(PARAM_KEY_SELECTRESULT ) )
        {
            // A null type list is passed here, so buttonresult and selectresult are validated as
            // expressions without restricting their type.
            ParameterValidationUtils.expressionValidation(this.aEvalEnvironment, parameterKey, parameterValue, null);
        }
        // selecttext
        else if( parameterKey.equals(PARAM_KEY_SELECTTEXT ) )
        {
            try
            {
                // Check that parameter is a string array.
                String[] validTypes = new String[1];
                // The first attempt accepts a value of type "string[]", the array form built by
                // getArrayForType.
                validTypes[0] = ScriptVariableTable.getArrayForType(ScriptVariableTable.VARIABLE_TYPE_STRING);

                ParameterValidationUtils.expressionValidation(this.aEvalEnvironment, parameterKey, parameterValue, validTypes);
            }
            catch (final ParameterValidationException e)
            {
                try
                {
                    // The parameter is not string array.
                    // Check that the parameter is a list of string expressions.
                    String[] validTypes = new String[1];
                    validTypes[0] = ScriptVariableTable.VARIABLE_TYPE_STRING;

                    // This fallback runs only when the value is not a string array, and then it
                    // accepts a list of string expressions.
                    ParameterValidationUtils.expressionListValueValidation(this.aEvalEnvironment, parameterKey, parameterValue, validTypes);
                }
                catch (final ParameterValidationException f)
                {
                    // Errors of type -2 are passed on unchanged
                    if (f.getErrorType() == -2)
                    {
                        // Errors of type -2 from the list check are rethrown as they are, so their
                        // specific detail reaches the caller.
                        throw f;
                    }

                    // Any other failure is replaced by one combined message with error type -1.
                    // Both attempts have failed at this point.
                    throw new ParameterValidationException("Parameter: \"" + parameterKey +
                            "\" must be a list of expressions (comma separated) or a string array.", -1);
                }
            }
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
        String[] values = null;

        if (parameterKey.equals(PARAM_KEY_MODE))
        {
            // The order of these values is the order in which they are offered. The mode check
            // uses the same array.
            values = new String[4];
            values[0] = PARAM_VALUE_MODE_ALERT;
            values[1] = PARAM_VALUE_MODE_CONTINUE;
            values[2] = PARAM_VALUE_MODE_SELECT;
            values[3] = PARAM_VALUE_MODE_CLOSE;
        }
        return values;
    }

}
