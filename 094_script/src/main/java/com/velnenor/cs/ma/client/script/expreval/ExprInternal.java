package com.velnenor.cs.ma.client.script.expreval;

import com.velnenor.cs.generic.bytes.ByteUtils;
import com.velnenor.cs.generic.charset.StandardCharset;
import com.velnenor.cs.ma.client.script.expreval.dataobjectinterface.FileVersionInterface;
import com.velnenor.cs.ma.client.script.expreval.dataobjectinterface.ObjectInterface;
import com.velnenor.cs.ma.client.script.expreval.dataobjectinterface.ScriptMethodRowInterface;
import com.velnenor.cs.ma.client.script.expreval.dataobjectinterface.SendFileRowInterface;
import com.velnenor.cs.ma.client.script.expreval.nodes.DataTypeNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataObjects.FileVersionNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataObjects.ObjectNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataObjects.ScriptRowNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataObjects.SendFileRowNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes.ArrayNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes.HexNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes.NumberNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes.StringNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes.VarNode;
import com.velnenor.cs.ma.client.script.expreval.parser.EvalValue;
import com.velnenor.cs.ma.client.script.expreval.parser.NodeTree;
import com.velnenor.cs.ma.client.script.expreval.parser.Parser;
import com.velnenor.cs.ma.client.script.methodparams.ScriptVariableTable;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;

/* do not change the visibility to public, this class should only be used internally.  */
/**
 * Expression functionality that depends on the script model (Variable and other script classes).
 * <p>
 * This class access all script classes to be able to implement more expression functionality.
 */
class ExprInternal {

    /**
     * Array type names come from ScriptVariableTable, so they match how declared types are spelled
     * there.
     */
    static final String VARTYPE_STRING = "string";
    static final String VARTYPE_UINT8_ARRAY = ScriptVariableTable.getArrayForType("uint8");
    static final String VARTYPE_BOOLEAN = "bool";
    static final String VARTYPE_INT8 = "int8";
    static final String VARTYPE_INT32 = "int32";
    static final String VARTYPE_UINT32 = "uint32";
    static final String VARTYPE_STRING_ARRAY = ScriptVariableTable.getArrayForType("string");
    static final String VARTYPE_ARRAY = "array";

    /**
     * Scope values select the target environment in createVar: script is env, service is its
     * parent, and session is the grandparent.
     */
    static final int SCOPE_SCRIPT = 1;
    static final int SCOPE_SERVICE = 2;
    static final int SCOPE_SESSION = 3;

    static final char LPAR = '(';
    static final char RPAR = ')';
    static final char LCURL = '{';
    static final char RCURL = '}';

    static final char LBRAC = '[';
    static final char RBRAC = ']';
    static final char COMMA = ',';
    static final char CIT_MARK = '\"';
    static final char ESCAPE = '\\';

    /**
     * Evaluate the expression and convert the value to the first of the given types that fits
     */
    protected static EvalResult eval(EvalEnvironment env, String expressionStr, String[] types, boolean validate) {
        ArrayList<Problem> problemList = new ArrayList<Problem>();
        Problem[] problems;
        EvalResult result;
        try {

            EvalValue expressionValue = evaluate(expressionStr, env, problemList, validate);

            // In validation mode, a plain variable value or an absent type list gives a result
            // with only the collected problems, and no type conversion is done.
            if (validate && (expressionValue.getDataTypeNode().getClass() == VarNode.class || types == null)) {
                problems = problemListToArray(problemList);
                result = new EvalResult(problems);
            } else {
                // Each type is tried in the given order. An ExprEvalException in one branch is
                // swallowed by the inner catch, so the next type is tried. The first type that
                // converts wins.
                for (int i = 0; i < types.length; i++) {
                    try {
                    	String valueType = types[i];
                    	
                        if (valueType.equals(VARTYPE_STRING)) {

                            problems = problemListToArray(problemList);
                            result = new EvalResultString(expressionValue.getString(), problems);
                            return result;

                        } else if (valueType.equals(VARTYPE_BOOLEAN)) {

                            problems = problemListToArray(problemList);
                            result = new EvalResultBoolean(expressionValue.getBool(), problems);
                            return result;

                        } else if (valueType.equals(VARTYPE_INT8)) {

                            long number = expressionValue.getNumber();

                            // Only -128..127 is accepted for int8. A value outside that range
                            // fails this type and the loop moves on to the next one.
                            if (number >= Byte.MIN_VALUE && number <= Byte.MAX_VALUE) {
                                problems = problemListToArray(problemList);
                                result = new EvalResultInt8(number, problems);
                                return result;
                            } else {
                                throw new ExprEvalException("Number variable out of range: " + " " + number +
                                    " is outside [" + Byte.MIN_VALUE + ".." + Byte.MAX_VALUE + "]",
                                    1);
                            }

                        } else if (valueType.equals(VARTYPE_INT32)) {

                            long number = expressionValue.getNumber();

                            // The number is a long, so it is range-checked before it is treated as
                            // an int32. For example, 2147483648 fails this type and the next type
                            // is tried.
                            if (number >= Integer.MIN_VALUE && number <= Integer.MAX_VALUE) {
                                problems = problemListToArray(problemList);
                                result = new EvalResultInt32(number, problems);
                                return result;
                            } else {
                                throw new ExprEvalException("Number variable out of range: " + " " + number +
                                    " is outside [" + Integer.MIN_VALUE + ".." + Integer.MAX_VALUE + "]",
                                    1);
                            }

                        } else if (valueType.equals(VARTYPE_UINT32)) {

                            // The expression is evaluated again without validation, so uint32
                            // always gets a real number even in validation mode. Any problems this
                            // raises are appended to the same list.
                            expressionValue = evaluate(expressionStr,env,problemList,false);

                            long number = expressionValue.getNumber();

                            // uint32 is stored in a long. This allows 0..4294967295; a negative
                            // value fails this type.
                            if (number >= 0 && number <= 0xFFFFFFFFL) {
                                problems = problemListToArray(problemList);
                                result = new EvalResultUint32(number, problems);
                                return result;
                            } else {
                                throw new ExprEvalException("Number variable out of range: " + " " + number +
                                    " is outside [" + 0 + ".." + 0xFFFFFFFFL + "]",
                                    1);
                            }

                        } else if (valueType.equals(VARTYPE_ARRAY)) {

                            problems = problemListToArray(problemList);
                            result = new EvalResultArray(expressionValue.getArray(), problems);
                            return result;

                        } else if (valueType.equals(VARTYPE_UINT8_ARRAY)) {

                            DataTypeNode node = expressionValue.getDataTypeNode();
                            // A hex literal is unwrapped to its array so both forms convert the
                            // same way.
                            if (node instanceof HexNode) {
                                node = ((HexNode) node).getArrayNode();
                            }

                            if (node instanceof ArrayNode && !((ArrayNode) node).isNullArray()) {
                                // In validation mode only the shape is checked; the elements are
                                // not converted.
                                if (validate) {
                                    problems = problemListToArray(problemList);
                                    result = new EvalResult(problems);
                                    return result;
                                } else {
                                    DataTypeNode[] arrayValue;
                                    arrayValue = ((ArrayNode) node).getValue();
                                    byte[] resultArray = new byte[arrayValue.length];

                                    for (int j = 0; j < arrayValue.length; j++) {
                                        DataTypeNode dataTypeNode = arrayValue[j];
                                        if (dataTypeNode instanceof NumberNode) {
                                            long nbr = ((NumberNode) dataTypeNode).getNumber();

                                            // Each element must be 0..255 and is stored as a
                                            // signed byte, so 255 becomes -1 in the array.
                                            if (nbr >= 0 && nbr <= 0xff) {
                                                resultArray[j] = ByteUtils.unsignedByteToSignedByte((int) nbr);
                                            } else {
                                                throw new ExprEvalException("Array elements must be numbers in range [0,255]", 1);
                                            }

                                        } else {
                                            throw new ExprEvalException("Array elements must be numbers in range [0,255]", 1);
                                        }
                                    }

                                    problems = problemListToArray(problemList);
                                    result = new EvalResultUint8Array(resultArray, problems);
                                    return result;
                                }
                            } else if (node instanceof ArrayNode && ((ArrayNode) node).validAsHex()) {
                                problems = problemListToArray(problemList);
                                byte[] empty = {};
                                result = new EvalResultUint8Array(empty, problems);
                                return result;
                            } else if (node instanceof ArrayNode && ((ArrayNode) node).isNullArray()) {
                                throw new ExprEvalException("Unassigned variable (null)", 1);
                            } else {
                                throw new ExprEvalException("Expression must be a number array", 1);
                            }

                        } else if (valueType.equals(VARTYPE_STRING_ARRAY)) {

                            DataTypeNode node = expressionValue.getDataTypeNode();

                            if (node instanceof ArrayNode) {
                                if (validate) {
                                    problems = problemListToArray(problemList);
                                    result = new EvalResult(problems);
                                    return result;
                                } else {
                                    ArrayNode arrayNode = (ArrayNode) node;
                                    // Unlike the uint8 branch, an unassigned string array gives a
                                    // result without a value, not an error.
                                    if (arrayNode.isNullArray()) {
                                        problems = problemListToArray(problemList);
                                        result = new EvalResult(problems);
                                        return result;
                                    }

                                    DataTypeNode[] arrayValue = arrayNode.getValue();
                                    String[] resultArray = new String[arrayValue.length];
                                    for (int j = 0; j < resultArray.length; j++) {

                                        DataTypeNode dataTypeNode = arrayValue[j];

                                        // All elements must be StringNode. One non-string element
                                        // rejects the whole array for this type.
                                        if (dataTypeNode instanceof StringNode) {

                                            resultArray[j] = ((StringNode) dataTypeNode).getString();
                                        } else {

                                            throw new ExprEvalException("Expression must be an array of strings",
                                                1);
                                        }
                                    }
                                    problems = problemListToArray(problemList);
                                    result = new EvalResultStringArray(resultArray, problems);
                                    return result;
                                }
                            } else {
                                throw new ExprEvalException("Expression must be a number array", 1);
                            }

                        }
                    } catch (ExprEvalException e) {

                    }
                }
                // This is reached only when no type matched. The message lists all tried types,
                // for example "string,bool".
                StringBuilder stringBuilder = new StringBuilder(100);
                for (int j = 0; j < types.length; j++) {
                    stringBuilder.append(types[j]).append(",");
                }
                // This drops the trailing comma. It assumes at least one type; an empty types
                // array would make the length -1.
                stringBuilder.setLength(stringBuilder.length() - 1); // trim end

                problemList.add(new Problem(2, 1,
                    "Expression type must be one of: " + stringBuilder));
            }
        } catch (ExprEvalException e) {
            // Parse or evaluation errors from the first evaluate land here, and the types are
            // never tried.
            problemList.add(e.getAsProblem());
        }

        problems = problemListToArray(problemList);
        result = new EvalResult(problems);

        return result;
    }

    /**
     * Create a variable and assign the result (if no errors) of evaluating the expression to the
     * variable
     *
     * @param env variable environment containing the variable
     * @param expressionEnv expression environment
     * @param targetVariableName name of variable to create
     * @param type variable type, can be null for the default string type
     * @param scope variable scope, local, service or session (see SCOPE types)
     * @param isConst true if variable should be a static/constant
     * @param expressionObj expression in string format or an {@link ObjectInterface} object
     * containing the result from executing the script
     * @param dataField_int the index to the array to be written to
     * @param validate set to true if validation mode
     * @return the result
     */
    public static EvalResult createVar(EvalEnvironment env, EvalEnvironment expressionEnv, String targetVariableName,
            String type, int scope, boolean isConst, Object expressionObj, int dataField_int, boolean validate) {

        // A null type means the variable is created with the default string type.
        String varType = type;
        if (varType == null)
            varType = VARTYPE_STRING;
        ArrayList<Problem> problemList = new ArrayList<Problem>();
        Problem[] problems;
        EvalResult result;

        try {
            // Get environment for the session and global scope
            EvalEnvironment globalEnv = env.geParentEnvironment();
            EvalEnvironment serviceEnv = globalEnv.geParentEnvironment();

            // An existing session variable is not an error when the same session-scoped
            // declaration runs again. In that case it is assigned to when an expression is given,
            // and otherwise left as is.
            if (serviceEnv.getVariable(targetVariableName) != null) {
                if (scope == SCOPE_SESSION) {
                    if (expressionObj != null) {
                        return setVar(env, expressionEnv, targetVariableName, expressionObj, validate);
                    } else {
                        problems = problemListToArray(problemList);
                        result = new EvalResult(problems);
                        return result;
                    }
                } else {
                    result = new EvalResult(new Problem(2, 2,
                        "Variable does already exist in session: " + targetVariableName));
                    return result;
                }
            }

            // A name may exist in only one scope. Any clash with service or script scope is
            // reported, and nothing is created.
            if (globalEnv.getVariable(targetVariableName) != null) {
                result = new EvalResult(new Problem(2, 2,
                    "Variable does already exist globally: " + targetVariableName));
                return result;
            }

            if (env.getVariable(targetVariableName) != null) {
                result = new EvalResult(new Problem(2, 2,
                    "Variable does already exist locally: " + targetVariableName));
                return result;
            }

            Variable var = new Variable(targetVariableName, varType, isConst);

            // The value is assigned before the variable is added to its scope. An evaluation error
            // therefore leaves no variable behind.
            if (expressionObj != null) { // calculate Expression
				EvalValue expressionValue = evaluate(expressionObj, expressionEnv, problemList, validate);
                // dataField_int is passed to the assignment as the data field for the array.
                var.assign(expressionValue.getDataTypeNode(), problemList, validate, dataField_int);
            }
            switch (scope) {
                case SCOPE_SCRIPT:
                    env.addVariable(targetVariableName, var);
                    break;
                case SCOPE_SERVICE:
                    globalEnv.addVariable(targetVariableName, var);
                    break;
                case SCOPE_SESSION:
                    serviceEnv.addVariable(targetVariableName, var);
                    break;
                default:
                    // A scope outside 1..3 is a programming error and is not reported as a
                    // problem. It escapes the ExprEvalException catch.
                    throw new RuntimeException("Unknown Scope: " + scope);
            }

        } catch (ExprEvalException e) {
            problemList.add(e.getAsProblem());
        }

        problems = problemListToArray(problemList);
        result = new EvalResult(problems);

        return result;
    }

    /**
     * Set a variable to the result (if no errors) of evaluating the expression to the variable
     *
     * @param env variable environment containing the variable
     * @param expressionEnv expression environment
     * @param targetVariableName name of variable to set value to
     * @param expressionObj expression in string format or an {@link ObjectInterface} object
     * containing the result from executing the script
     * @return the result
     */
    public static EvalResult setVar(EvalEnvironment env, EvalEnvironment expressionEnv, String targetVariableName,
            Object expressionObj, boolean validate) {

        ArrayList<Problem> problemList = new ArrayList<Problem>();
        Problem[] problems;
        EvalResult result;

        try {

            // Check If empty data field
            EvalValue expressionValue = handleEmptyDataField(env, targetVariableName, expressionObj, validate, problemList);

            if (expressionValue == null) {
                expressionValue = evaluate(expressionObj, expressionEnv, problemList, validate);
            }

            // -1 means no data field for the array.
            setVar(env, targetVariableName, expressionValue.getDataTypeNode(), -1, problemList, validate);

        } catch (ExprEvalException e) {
            problemList.add(e.getAsProblem());
        }
        problems = problemListToArray(problemList);
        result = new EvalResult(problems);

        return result;
    }

    /**
     * If the expression is the empty data field marker "-1", returns a value holding the current
     * value of the target variable, or a new element instance if the variable is an array.
     * Otherwise returns null.
     *
     * @throws ExprEvalException
     */
    private static EvalValue handleEmptyDataField(EvalEnvironment env, String targetVariableName, Object expressionObj,
            boolean validate, ArrayList<Problem> problemList) throws ExprEvalException {

        DataTypeNode node = null;
        EvalValue evalValue = null;

        // Only the exact string "-1" counts as the marker. ObjectInterface expressions never do.
        if (expressionObj instanceof String && expressionObj.equals("-1")) {

            node = getDataTypeNode(env, targetVariableName, validate, problemList);

            if (node instanceof ArrayNode) {
                try {
                    // The array's element type is instantiated by reflection and needs an
                    // accessible no-argument constructor. If that fails, the array node itself is
                    // returned.
                    node = (DataTypeNode) ((ArrayNode) node).getElementType().newInstance();

                } catch (InstantiationException | IllegalAccessException e) {

                }
            }

        }

        if (node != null) {
            evalValue = new EvalValue(node);
        }

        return evalValue;

    }

    /**
     * Get the DataTypeNode for the given variable name, an array index in the name is ignored
     *
     * @throws ExprEvalException
     */
    private static DataTypeNode getDataTypeNode(EvalEnvironment env, String targetVariableName, boolean validate,
            ArrayList<Problem> problemList) throws ExprEvalException {

        DataTypeNode node = null;

        if (targetVariableName != null) {
            String arrayVarName = targetVariableName;
            // "name[expr]" resolves to "name". The index is only stripped when the name ends with
            // RBRAC.
            if (targetVariableName.indexOf(LBRAC) > -1 && targetVariableName.endsWith(String.valueOf(RBRAC))) {
                arrayVarName = targetVariableName.substring(0, targetVariableName.indexOf(LBRAC));
            }

            Variable var = getVar(env, arrayVarName, validate, problemList);

            if (var != null)
                node = var.getValue();

        }

        return node;
    }

    /**
     * Set a variable to the given script method row
     *
     * @param env variable environment containing the variable
     * @param scriptEnv expression environment
     * @param targetVariableName name of variable to set value to
     * @param rowObj content wanted to be written to variable {@link ScriptMethodRowInterface}
     * @return the result
     */
    public static EvalResult setVar(EvalEnvironment env, EvalEnvironment scriptEnv, String targetVariableName,
            ScriptMethodRowInterface rowObj, boolean validate) {
        ArrayList<Problem> problemList = new ArrayList<Problem>();
        Problem[] problems;
        EvalResult result;
        ObjectNode node;

        try {
            // The object node is built before the variable lookup, so an unsupported row type is
            // reported even if the variable is missing.
            node = createObjectNode(rowObj);

            Variable targetVar = getVar(env, targetVariableName, validate, problemList);
            if (targetVar != null)
                targetVar.assign(node, problemList, validate, -1);

        } catch (ExprEvalException e) {
            problemList.add(e.getAsProblem());
        }
        problems = problemListToArray(problemList);
        result = new EvalResult(problems);
        return result;
    }

    public static EvalResult sendFile(EvalEnvironment env, String sourceVariable, boolean validate) {

        String fileVariableStr = sourceVariable;
        ArrayList<Problem> problemList = new ArrayList<Problem>();
        Problem[] problems;
        EvalResult result;
        EvalValue fileVariableValue;

        // "-1" is the empty data field, which is accepted without checks.
        if (fileVariableStr.equals("-1")) {

        } else {

        	boolean isArray = false;
            int arrayIndex = -1;

            try {
                // In "name[expr]" the index expression is evaluated in env, and the result is
                // truncated to int.
                if (fileVariableStr.indexOf(LBRAC) > -1 && fileVariableStr.endsWith(String.valueOf(RBRAC))) {
                    fileVariableValue = evaluate(
                        fileVariableStr.substring(fileVariableStr.indexOf(LBRAC) + 1, fileVariableStr.length() - 1), env, problemList, validate);
                    arrayIndex = (int) fileVariableValue.getNumber();
                    isArray = true;
                    fileVariableStr = fileVariableStr.substring(0, fileVariableStr.indexOf(LBRAC));
                }

                // The variable must be a fileversion, or an indexed element of a fileversion
                // array. Anything else gives an incompatibility problem.
                if (isFileVersionVariable(isArray, getVar(env, fileVariableStr, validate, problemList), arrayIndex, env, validate)) {
                } else {
                    throw new ExprEvalException("Expression type and variable type is incompatible", 1);
                }
            } catch (ExprEvalException e) {
                problemList.add(e.getAsProblem());
            }
        }

        problems = problemListToArray(problemList);
        result = new EvalResult(problems);
        return result;

    }

    public static EvalResult config(EvalEnvironment env, String fileVariableStr, boolean validate) {

        ArrayList<Problem> problemList = new ArrayList<Problem>();
        Problem[] problems;
        EvalResult result;
        EvalValue fileVariableValue;

        // an empty data field is also acceptable
        if (fileVariableStr.equals("-1")) {

        } else {

        	boolean isArray = false;
            int arrayIndex = -1;
            try {
                // This is the same index handling as in sendFile. The index expression is
                // evaluated, and the name is reduced to its base.
                if (fileVariableStr.indexOf(LBRAC) > -1 && fileVariableStr.endsWith(String.valueOf(RBRAC))) {
                    fileVariableValue = evaluate(
                        fileVariableStr.substring(fileVariableStr.indexOf(LBRAC) + 1, fileVariableStr.length() - 1), env, problemList, validate);
                    arrayIndex = (int) fileVariableValue.getNumber();
                    isArray = true;
                    fileVariableStr = fileVariableStr.substring(0, fileVariableStr.indexOf(LBRAC));
                }

                if (isFileVersionVariable(isArray, getVar(env, fileVariableStr, validate, problemList), arrayIndex, env, validate)) {
                } else {
                    throw new ExprEvalException("Expression type and variable type is incompatible", 1);
                }
            } catch (ExprEvalException e) {
                problemList.add(e.getAsProblem());
            }
        }

        problems = problemListToArray(problemList);
        result = new EvalResult(problems);
        return result;

    }

    /**
     * <p>
     * If no array index is used, check that the variable value is a <code>FileVersionNode</code>
     * <p>
     * If an array index is used, check that the variable type is like
     * <code>fileversion[SIZE]</code> and that the index is within bounds
     *
     * @param isArray
     * @param result
     * @return True if variable type is non Array and <code>FileVersionNode</code> or Array of <code>fileversion</code>
     * @throws ExprEvalException
     */
    private static boolean isFileVersionVariable(boolean isArray, Variable result, int arrayIndex, EvalEnvironment env, boolean validate)
        throws ExprEvalException {

        boolean isFileVersionVariable = false;
        int arraySize = -1;
        // A scalar fileversion accessed with an index is an error, not just a mismatch.
        if (result != null && result.getValue() instanceof FileVersionNode) {
            if (isArray) {
                final Object[] arguments = { "" };
                throw new ExprEvalException(MessageFormat.format("Variable is not an array: ", arguments) + result.getName(),
                    2);
            } else {
                isFileVersionVariable = true;
            }
        }
        if (isArray) {
            if (result != null && result.getValue() instanceof ArrayNode) {

                String varType = result.getType();

                // The array size is taken from the declared type, such as "fileversion[4]". The
                // size expression is evaluated, and its problems are discarded.
                if (varType.indexOf(LBRAC) > -1 && varType.endsWith(String.valueOf(RBRAC))) {

                    String sizeExpression = varType.substring(varType.indexOf(LBRAC) + 1, varType.length() - 1);
                    arraySize = (int) evaluate(sizeExpression, env, new ArrayList<Problem>(), validate).getNumber();

                    varType = varType.substring(0, varType.indexOf(LBRAC));

                    // A valid index is 0..size-1. For example, with size 4, index 4 throws and
                    // index 3 passes. A bad index throws even when the element type is not
                    // fileversion.
                    if ((arraySize - 1) >= arrayIndex && arrayIndex >= 0) {

                        if (varType.equals("fileversion")) {
                            isFileVersionVariable = true;
                        }
                    } else {
                        final Object[] arguments = { arrayIndex + "" };
                        throw new ExprEvalException(MessageFormat.format("Array index out of bounds '?' ", arguments) + result.getName(),
                            2);
                    }
                }
            }
        }

        return isFileVersionVariable;
    }

    /**
     * Set a variable to the given binary values, as a string if possible, otherwise as a number array
     *
     * @param env variable environment containing the variable
     * @param targetVariableName name of variable to set value to
     * @param binaryValues the data to be set to the variable
     * @param arrayIndex data field passed on when assigning the variable
     * @param validate set to true if validation mode
     * @return the result
     */
    public static EvalResult setVar(EvalEnvironment env, String targetVariableName, byte[] binaryValues, int arrayIndex, boolean validate) {
        ArrayList<Problem> problemList = new ArrayList<Problem>();

        // Bytes are first tried as an ISO-8859-1 string, one char per byte. If the variable
        // rejects a string, the assignment is retried below as a number array.
        setVar(env, targetVariableName, new StringNode(
            ByteUtils.bytesToString(binaryValues, StandardCharset.ISO_8859_1_CHARSET, false)), arrayIndex, problemList, validate);

        EvalResult result;

        result = new EvalResult(problemListToArray(problemList));

        if (result.hasErrors()) {
            // The string attempt's problems are discarded, so only the problems of the
            // number-array attempt are reported.
            problemList = new ArrayList<Problem>();

            DataTypeNode[] arrayValue = new DataTypeNode[binaryValues.length];
            for (int i = 0; i < arrayValue.length; i++) {
                // Bytes become unsigned numbers 0..255. For example, byte -1 becomes 255.
                arrayValue[i] = new NumberNode(ByteUtils.signedByteToUnsignedByte(binaryValues[i]));
            }
            try {
                setVar(env, targetVariableName, new ArrayNode(arrayValue, NumberNode.class), arrayIndex, problemList, validate);
            } catch (ExprEvalException e) {
                problemList.add(e.getAsProblem());
            }

            result = new EvalResult(problemListToArray(problemList));
        }

        return result;
    }

    /**
     * Set a variable to the given array of Strings
     *
     * @param env variable environment containing the variable
     * @param targetVariableName name of variable to set value to
     * @param values array of Strings to be set to the variable
     * @return the result
     */
    public static EvalResult setVar(EvalEnvironment env, String targetVariableName, String[] values, boolean validate) {
        ArrayList<Problem> problemList = new ArrayList<Problem>();
        DataTypeNode[] arrayValue = new DataTypeNode[values.length];
        for (int i = 0; i < arrayValue.length; i++) {
            arrayValue[i] = new StringNode(values[i]);
        }

        try {
            setVar(env, targetVariableName, new ArrayNode(arrayValue, StringNode.class), -1, problemList, validate);
        } catch (ExprEvalException e) {
            problemList.add(e.getAsProblem());
        }

        return new EvalResult(problemListToArray(problemList));
    }

    /**
     * Set a variable to the result (if no errors) of an expression
     *
     * @param env variable environment containing the variable
     * @param targetVariable name of variable to set value to, optionally with an array index
     * @param expressionNode a expression node containing the data to be set to the variable
     * @param addArrayNewElementDataField data field passed on when assigning the variable
     * @param problems list of problems to add any error encountered during executing the script
     */
    private static void setVar(EvalEnvironment env, String targetVariable, DataTypeNode expressionNode, int addArrayNewElementDataField,
            Collection<Problem> problems, boolean validate) {

        try {

            int arrayIndex = -1;
            String targetVar = targetVariable;
            boolean isArraySet = false;

            if (targetVariable.indexOf(LBRAC) > -1 && targetVariable.endsWith(String.valueOf(RBRAC))) {

                isArraySet = true;
                targetVar = targetVariable.substring(0, targetVariable.indexOf(LBRAC));
            }
            Variable var = getVar(env, targetVar, validate, problems);

            if (var != null) {

                if (isArraySet) {
                    if (!(var.getValue() instanceof ArrayNode)) {
                        throw new ExprEvalException("Expression must be an array" + targetVar, 2);
                    }

                    // The index expression is evaluated every time the variable is set. Problems
                    // from that evaluation are dropped, and only the bounds check below reports.
                    String indexStr = targetVariable.substring(targetVariable.indexOf("[") + 1, targetVariable.length() - 1);

                    arrayIndex = (int) evaluate(indexStr, env, new ArrayList<Problem>(), validate).getNumber();

                    ArrayNode an = (ArrayNode) var.getValue();

                    int arrayLength = an.getLength();

                    // The index must be in 0..length-1. For example, with length 3, index 3 is out
                    // of bounds.
                    if (arrayIndex < 0 || arrayLength <= arrayIndex) {
                        final Object[] arguments = { arrayIndex + "" };
                        throw new ExprEvalException(MessageFormat.format("Array index out of bounds '?' ", arguments) + targetVar,
                            2);
                    }
                }

                // The constant check comes after the index check, so a bad index on a constant
                // reports the index error.
                if (var.isConstant())
                    throw new ExprEvalException("Cannot set variable, variable is a constant: " + targetVar, 2);

                if (isArraySet == false) {
                    try {
                        var.assign(expressionNode, problems, validate, addArrayNewElementDataField);
                    } catch (ClassCastException e) {
                        throw new ExprEvalException("Variable might not be a valid array: " + targetVar, 2);
                    }
                } else {
                    var.assignArrayIndex(expressionNode, arrayIndex, problems, validate, addArrayNewElementDataField);
                }
            }

        } catch (ExprEvalException e) {
            problems.add(e.getAsProblem());
        }

    }

    /**
     * Gets a variable from the table if found. In validation mode a missing variable is added as a
     * problem and null is returned, otherwise the parent environment is searched as well.
     *
     * @throws ExprEvalException if the variable was not found outside validation mode
     */
    private static Variable getVar(EvalEnvironment env, String targetVariableName, boolean validate, Collection<Problem> problems)
        throws ExprEvalException {

        Variable targetVar = env.getVariable(targetVariableName);

        // In validation mode only env itself is searched. A miss there is a problem with severity
        // 1, and null is returned.
        if (targetVar == null) {
            if (validate) {
                problems.add(new Problem(1, 2,
                    "Variable not found (must be global or session): " + targetVariableName));
            } else {
                // Outside validation mode, one parent level is also searched. The session level
                // two levels up is not.
                targetVar = env.geParentEnvironment().getVariable(targetVariableName);
                if (targetVar == null) {
                    throw new ExprEvalException("Variable not found: " + targetVariableName, 2);
                }
            }
        }
        return targetVar;
    }

    /**
     * Get the type of the variable with the given variableName, if the variable does not exist,
     * return null
     *
     * @param env the environment to search in
     * @param variableName the variable name to search for
     * @return a string containing the variable type
     */
    public static String getVariableType(EvalEnvironment env, String variableName) {

        String type = null;
        try {
            // The lookup runs in validation mode so it never throws; any failure just gives null.
            Variable var = getVar(env, variableName, true, new ArrayList<Problem>());
            if (var != null) {
                type = var.getType();
            }
        } catch (ExprEvalException e) {
        }

        return type;
    }

    public static boolean isVariableExisting(EvalEnvironment env, String varName) {
        Variable tmpVar;
        try {
            // Validation mode is used, so only env is searched and a miss returns null instead of
            // throwing.
            tmpVar = getVar(env, varName, true, new ArrayList<Problem>());
        } catch (ExprEvalException e) {
            return false;
        }
        if (tmpVar == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Clear the content of the specified variable
     *
     * @param env environment to search
     * @param varName name of variable to clear
     * @return the result
     */
    public static EvalResult clearVar(EvalEnvironment env, String varName, boolean validate) {

        ArrayList<Problem> problemList = new ArrayList<Problem>();
        Problem[] problems;
        EvalResult result;

        try {
            Variable targetVar = getVar(env, varName, validate, problemList);

            // In validation mode a missing variable only adds a problem, and there is nothing to
            // clear.
            if (targetVar != null)
                targetVar.clear();

        } catch (ExprEvalException e) {
            problemList.add(e.getAsProblem());
        }
        problems = problemListToArray(problemList);
        result = new EvalResult(problems);

        return result;
    }

    /**
     * Delete a variable from the given scope
     *
     * @param env the environment to delete from
     * @param varName the variable name to delete
     * @return If the variable where deleted, empty result is returned. If a variable by the name was
     * not found a problem is returned
     */
    public static EvalResult deleteVar(EvalEnvironment env, String varName, boolean validate) {

        // Try to delete var
        boolean removed = env.deleteVar(varName);

        Problem[] problems = new Problem[0];
        // This follows the same lookup rule as getVar. In validation mode only env is tried;
        // otherwise the parent is tried too.
        if (!removed) {
            if (validate) {
                problems = new Problem[1];
                problems[0] = new Problem(1, 2,
                    "Variable not found (must be global or session): " + varName);
            } else if (!env.geParentEnvironment().deleteVar(varName)) {
                problems = new Problem[1];
                problems[0] = new Problem(2, 2, "Variable not found: " + varName);
            }
        }
        return new EvalResult(problems);
    }

    /**
     * General evalutation method
     *
     * @throws ExprEvalException on errors
     */
    private static EvalValue evaluate(Object expressionObj, EvalEnvironment env, Collection<Problem> problems, boolean validate)
        throws ExprEvalException {

        if (expressionObj instanceof String) {
            Parser parser = new Parser((String) expressionObj, problems, env);
            // Parsing problems are added to the shared list. Validation returns a value without
            // running the expression.
            NodeTree tree = new NodeTree(parser.getResult());
            if (validate) {
                return tree.validate();
            } else {
                return tree.eval();
            }

        } else if (expressionObj instanceof ObjectInterface) {

            ObjectNode objectNode = createObjectNode((ObjectInterface) expressionObj);
                return new EvalValue(objectNode);

        } else {
            // A null expressionObj fails here with a NullPointerException, not an
            // ExprEvalException.
            throw new ExprEvalException("Not a valid type: " + expressionObj.getClass().getName(), 2);
        }
    }

    /**
     * Convert the {@link FileVersionInterface}, {@link SendFileRowInterface} or
     * {@link ScriptMethodRowInterface} objects to the correct ObjectNode
     *
     * @param objectInterface
     * @return {@link FileVersionNode}; {@link SendFileRowNode}; {@link ScriptRowNode}
     * @throws ExprEvalException
     */
    private static ObjectNode createObjectNode(ObjectInterface objectInterface) throws ExprEvalException {

        ObjectNode objectNode;

        if (objectInterface instanceof FileVersionInterface) {
            objectNode = new FileVersionNode((FileVersionInterface) objectInterface);
        } else if (objectInterface instanceof SendFileRowInterface) {
            objectNode = new SendFileRowNode((SendFileRowInterface) objectInterface);
        } else if (objectInterface instanceof ScriptMethodRowInterface) {
            // A script row node carries no data from the row object.
            objectNode = new ScriptRowNode();
        } else {
            throw new ExprEvalException("Not a valid type: " + objectInterface.getClass().getName(), 2);
        }

        return objectNode;
    }

    /**
     * This gives a snapshot, so problems added to the list later do not appear in a result already
     * built.
     */
    private static Problem[] problemListToArray(ArrayList<Problem> list) {
        Problem[] problems = new Problem[list.size()];
        list.toArray(problems);
        return problems;
    }

    /**
     * Tokenize the list of expressions. Split is done on COMMA that are outside of parentheses,
     * curly braces and strings. A trailing COMMA gives an empty last token.
     *
     * @param exprList a list of expressions separated with COMMA
     * @return an array of tokens
     */
    public static String[] tokenizeExpressionList(String exprList) {

		if (exprList == null) {
			return null;
		}

        ArrayList<String> exprEvalTokenList = new ArrayList<String>();

        int lastSplit = 0;
        int lParenOpen = 0;
        int lBrackOpen = 0;
        boolean stringInList = false;

        char lastCharacter = ' ';

        for (int i = 0; i < exprList.length(); i++) {

			// The previous character is only used to tell an escaped quote from a string
			// delimiter. At index 0 it is the character itself, which is never ESCAPE when it is a
			// quote.
			if (i > 0) {
				lastCharacter = exprList.charAt(i - 1);
			} else {
				lastCharacter = exprList.charAt(0);
			}

            if (exprList.charAt(i) == LPAR && !stringInList) {
                // within parenthesis

                lParenOpen++;
            } else if (exprList.charAt(i) == RPAR && !stringInList) {
                // outside parenthesis

                lParenOpen--;
            } else if (exprList.charAt(i) == LCURL && !stringInList) {

                lBrackOpen++;
            } else if (exprList.charAt(i) == RCURL && !stringInList) {

                lBrackOpen--;
            } else if (exprList.charAt(i) == CIT_MARK) {
                // between strings

                if (lastCharacter != ESCAPE) {
                    stringInList = !stringInList;
                }
            } else if (exprList.charAt(i) == COMMA && lParenOpen == 0 && lBrackOpen == 0 && !stringInList) {
                // split outside parenthesis

                String entry = exprList.substring(lastSplit, i);
                exprEvalTokenList.add(entry);

                // The next token starts after the comma, so the separator never appears in any
                // token.
                lastSplit = i + 1;
            }
        }
        // A trailing COMMA adds an empty last token, so "a,b," gives three tokens: "a", "b" and
        // "".
        if (exprList.charAt(exprList.length() - 1) != COMMA) {
            String entry = exprList.substring(lastSplit, exprList.length());
            exprEvalTokenList.add(entry);
        } else {
            exprEvalTokenList.add("");
        }

		// The list always gets at least one entry above, so this check never returns null on its
		// own.
		if (exprEvalTokenList.size() == 0) {
			return null;
		}

        String[] exprEvalTokens = new String[exprEvalTokenList.size()];
        for (int i = 0; i < exprEvalTokens.length; i++) {

            exprEvalTokens[i] = exprEvalTokenList.get(i);
        }

        return exprEvalTokens;
    }

}
