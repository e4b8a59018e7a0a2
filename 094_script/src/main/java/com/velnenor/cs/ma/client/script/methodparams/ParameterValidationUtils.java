/*
 * Static checks for the parameters of script method calls, each of which either returns normally
 * or throws ParameterValidationException for a hard error or ExpressionWarningException for
 * warnings only. Plain-text checks (mandatory, forbidden, boolean, integer, comma lists) look only
 * at the string. Expression checks delegate to ExprCheck against a shared EvalEnvironment and turn
 * the returned Problem array into exceptions: the first error aborts at once, while warnings are
 * gathered and thrown together after the loop. The command-specific validators first strip
 * parameter escapes, then check list structure and counts, and only then evaluate each item.
 */
package com.velnenor.cs.ma.client.script.methodparams;

import com.velnenor.cs.ma.client.script.ExpressionWarningException;
import com.velnenor.cs.ma.client.script.expreval.EvalEnvironment;
import com.velnenor.cs.ma.client.script.expreval.EvalResult;
import com.velnenor.cs.ma.client.script.expreval.ExprCheck;
import com.velnenor.cs.ma.client.script.expreval.Problem;
import com.velnenor.cs.ma3.client.filepresentation.FilePresentationParseException;
import com.velnenor.cs.ma3.client.filepresentation.FilePresentationParser;
import com.velnenor.cs.ma3.client.filepresentation.FilePresentationToken;

import java.util.Arrays;
import java.util.List;

/**
 * Holds no state, so the methods can be called in any order; whatever state the expression checks
 * depend on lives in the EvalEnvironment passed in.
 */
public class ParameterValidationUtils {

	public static void expressionValidation(EvalEnvironment environment, String methodParamName, String expression, String[] expectedTypes)
		throws ParameterValidationException, ExpressionWarningException {
		// A null result or a null problem array counts as a pass, so callers cannot tell "not
		// checked" from "checked and clean".
		EvalResult res = ExprCheck.eval(environment, expression, expectedTypes);
		if(res == null)
			return;

		String warnings = "";
		Problem[] problems = res.getProblems();
		if(problems == null)
			return;
		
		// problem type 2 is an error, type 1 a warning
		for(int i=0; i<problems.length; i++){
			// Errors abort immediately with code -2, so any warnings already collected for earlier
			// problems are dropped.
			if(problems[i].getType() == 2)
				throw new ParameterValidationException("Parameter: \""+methodParamName+"\" has errors: "+problems[i].getDescription(), -2);
			// Warning descriptions are appended back to back with no separator, so two warnings
			// "A" and "B" are reported as the single text "AB".
			if(problems[i].getType() == 1)
				warnings += problems[i].getDescription();
		}
		// All warnings for this parameter travel in one exception under the parameter name, which
		// lets list validators pull them out again with getWarning.
		if(warnings!=null && warnings.length()>0){
			
			ExpressionWarningException e = 
				new ExpressionWarningException("Parameter: \""+methodParamName+"\" has expression warnings (script may be invalid).");
			e.addWarning(methodParamName, warnings);
			throw e;
		}
	}

	
	/**
	 * A null validValues array disables the check so that any value is accepted.
	 */
	public static void predefinedValueValidation(String[] validValues, String value, String methodParamName) throws ParameterValidationException{
		
		if(validValues == null)
			return;
		List<String> list = Arrays.asList(validValues);
		// Matching uses String.equals through List.contains, so it is case-sensitive: with valid
		// values {"on","off"}, "ON" is rejected.
		if(list.contains(value)){
			return;
		}
		else{
			String messageErrorList = "Valid parameters are:\n" + stringArrayToStringList(validValues);
			throw new ParameterValidationException("The value: \""+value+"\" is not valid for the parameter: \""+methodParamName+"\".\n\n"+messageErrorList);
		}

	}
	
	/**
	 * Joins the items with ", " and no trailing separator, so {"a","b","c"} becomes "a, b, c" and
	 * an empty array becomes "".
	 */
	private static String stringArrayToStringList(String[] strings){
		int len = strings.length;
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < len; i++) {
			builder.append(strings[i]);
			if(i<len-1) builder.append(", ");
		}
		return builder.toString();
	}
	
	public static String booleanToString(boolean booleanValue){
		if(booleanValue){
			return "true";
		}else{
			return "false";
		}
	}
	
	/**
	 * Only the exact lowercase text "true" maps to true; "TRUE", " true" and null all give false.
	 */
	public static boolean stringToBoolean(String text){
		if( text==null )
			return false;
		if(text.equals("true")){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Validates that a value has been assigned to a parameter.
	 * @param methodParamName
	 * @param parameter
	 * @throws ParameterValidationException
	 */
	public static void assignedValueValidation(String methodParamName, String parameter) throws ParameterValidationException{
		// Only null and the empty string fail; a value made only of spaces counts as assigned.
		if(parameter == null || parameter.length() == 0)
			 throw new ParameterValidationException("Parameter: \""+methodParamName+"\" is mandatory and has to be assigned a value.");

	}
	
	/**
	 * Validates that no value has been assigned to a parameter.
	 * @param mandatoryParamName
	 * @param methodParamName
	 * @param parameter
	 * @throws ParameterValidationException
	 */
	public static void unAssignedValueValidation(String mandatoryParamName, String methodParamName, String parameter) throws ParameterValidationException{
		// The reverse of assignedValueValidation: mandatoryParamName is used only to name the
		// conflicting parameter in the message.
		if(parameter == null || parameter.length() == 0)
			return;
		else
			throw new ParameterValidationException("Parameter: \""+methodParamName+"\" cannot be used in conjunction with the parameter \""+mandatoryParamName+"\", and must not be assigned a value.");

	}
	
	public static void booleanExpressionValidation(String methodParamName, String text) throws ParameterValidationException{
		
		// The text must not be null, because equals is called on it; the match is case-sensitive,
		// so "True" fails.
		if(text.equals("true") || text.equals("false")){
			return;
		}else{
			throw new ParameterValidationException("Parameter: \""+methodParamName+"\" must be assigned a boolean value. \n\n"
					+"Boolean values are: \n"
					+"true"+",\n"
					+"false"
					, -2);
		}
	}
	
	/**
	 * Validates a list of integers expressed as a string with items separated by ','
	 * @param methodParamName
	 * @throws ParameterValidationException
	 */

	public static void numericListValueValidation(String methodParamName, String text) throws ParameterValidationException{
		if( text==null )
			throw new ParameterValidationException("Parameter: \""+methodParamName+"\" must be a list of integers (comma separated)", -1);

		// The limit -1 keeps trailing empty strings, so "1,2," splits into ["1","2",""] and fails
		// on the empty last item; an empty text splits into [""] and fails the same way.
		String[] texts = text.split(",", -1);
		int count = texts.length;
		for(int i=0; i<count; i++){
			String item = texts[i];
			if(item.length() == 0)
				throw new ParameterValidationException("Parameter: \""+methodParamName+"\" must be a list of integers (comma separated)", -1);
			try {
				// Integer.parseInt accepts neither spaces nor values outside the int range, so "1,
				// 2" fails at value number 2 because of the leading space.
				Integer.parseInt(item);
			}
			catch(NumberFormatException e){
				throw new ParameterValidationException("Parameter: \""+methodParamName+"\" must be a list of integers; value number " + (i+1) +" in the list is not an integer.\n\n");
			}
		}
	}
	
	public static void integerValueValidation(String methodParamName, String text) throws ParameterValidationException {
		try {
			// Integer.parseInt throws NumberFormatException for null as well, so a null text is
			// reported as "must be assigned an integer" instead of escaping as another exception.
			Integer.parseInt(text);
		}catch(NumberFormatException e){
			throw new ParameterValidationException("Parameter: \""+methodParamName+"\" must be assigned an integer.");
		}
	}
	
	/**
	 * Validates a list of strings separated by ','
	 * @param methodParamName
	 * @throws ParameterValidationException
	 */

	public static void textListValueValidation(String methodParamName, String text) throws ParameterValidationException{
		if( text==null )
			throw new ParameterValidationException("Parameter: \""+methodParamName+"\" must be a list of texts or hex values (comma separated)", -1);

		// Only empty items are rejected: "a,,b" and "a," fail, while "a, b" passes, because
		// nothing checks an item's content.
		String[] texts = text.split(",", -1);
		for(int i=0; i<texts.length; i++){
			if(texts[i].length() == 0)
				throw new ParameterValidationException("Parameter: \""+methodParamName+"\" must be a list of texts or hex values (comma separated)", -1);
			
		}	
	}
	
	/**
	 * Validates an expression list
	 */
	public static void expressionListValueValidation(EvalEnvironment environment, String methodParamName, String text, String[] expectedTypes) throws ParameterValidationException, ExpressionWarningException{

		// Also catches the empty text, since lastIndexOf returns -1 and length()-1 is -1 too; the
		// text must be non-null.
		if(text.lastIndexOf(",")==(text.length()-1)){
			throw new ParameterValidationException("Parameter: \""+methodParamName+"\" must be a list of expressions (comma separated)", -1);
		}


		// Splitting is left to ExprCheck and not done with String.split, so the tokenizer decides
		// where one expression ends and the next begins.
		String[] expressions = ExprCheck.tokenizeExpressionList(text);
		
		if(expressions == null || expressions.length == 0)
			throw new ParameterValidationException("Parameter: \""+methodParamName+"\" must be a list of expressions (comma separated)", -1);
		int count = expressions.length;
			// One collector gathers the warnings of every item, so the caller sees all warnings at
			// once instead of only those of the first item.
			ExpressionWarningException e = 
				new ExpressionWarningException("Parameter: \""+methodParamName+"\" has expression warnings (script may be invalid).");
			for(int i=0; i<count; i++){
				String expr = expressions[i];
				if(expr.length() == 0)
					throw new ParameterValidationException("Parameter: \""+methodParamName+"\" must be a list of expressions (comma separated)", -1);
			
				try{
					// A ParameterValidationException raised here is not caught and ends validation
					// at the first faulty expression; only warnings are caught and moved into the
					// collector.
					expressionValidation(environment, methodParamName, expr, expectedTypes);
				}catch(ExpressionWarningException w){
					// Each item's warnings are stored under the same parameter name, taken back
					// out of the per-item exception with getWarning.
					e.addWarning(methodParamName, w.getWarning(methodParamName));
				}
			}
			if(e.size()>0)
				throw e;
			
	}

	/**
	 * Only "restoreflash" and "dumpflash" (in any case) get checks; any other command passes
	 * without a look at the other fields. The command must be non-null because equalsIgnoreCase is
	 * called on it.
	 */
	public static void loaderCmdValidation(LoaderCmdMethodParameters method, EvalEnvironment environment) throws ParameterValidationException, ExpressionWarningException{
		
		String address = MethodParameters.removeParameterEscapes(method.getAddress());
		String offset = MethodParameters.removeParameterEscapes(method.getOffset());
		String length = MethodParameters.removeParameterEscapes(method.getLength());
		String command = MethodParameters.removeParameterEscapes(method.getCommand());
		String data = MethodParameters.removeParameterEscapes(method.getData());
		String store = MethodParameters.removeParameterEscapes(method.getStoreVariable());
		
		// Both flash commands need an address that evaluates as uint32; it is checked before any
		// other field, so a missing address is reported first.
		if(command.equalsIgnoreCase("restoreflash") || command.equalsIgnoreCase("dumpflash")){
			if(address != null)
				expressionValidation(environment, "address", address, new String[]{"uint32"});
			else
				throw new ParameterValidationException("Command "+command+" requires parameter "+"address"+"!\n\n");
		}
		
		if(command.equalsIgnoreCase("dumpflash")){
			// A field is treated as missing only when it is null after escape removal; an empty
			// string reaches expressionValidation and is judged there.
			if(length != null)
				expressionValidation(environment, "length", length, new String[]{"uint32"});
			else
				throw new ParameterValidationException("Command "+command+" requires parameter "+"length"+"!\n\n");
			// offset is optional for dumpflash and is checked only when present.
			if(offset != null)
				expressionValidation(environment, "offset", offset, new String[]{"uint32"});
			// The store target must have the uint8 array type that ScriptVariableTable gives for
			// "uint8", so dump results can only go into a byte array variable.
			if(store != null)
				expressionValidation(environment, "store", store, new String[]{ScriptVariableTable.getArrayForType("uint8")});
			else
				throw new ParameterValidationException("Command "+command+" requires parameter "+"store"+"!\n\n");
		}

		if(command.equalsIgnoreCase("restoreflash")){
			// restoreflash takes its bytes from data, which must be of the same uint8 array type
			// that dumpflash stores into.
			if(data != null)
				expressionValidation(environment, "data", data, new String[]{ScriptVariableTable.getArrayForType("uint8")});
			else
				throw new ParameterValidationException("Command "+command+" requires parameter "+"data"+"!\n\n");
		}
	}
	
	public static void createVarValidation(CreateVarMethodParameters method, EvalEnvironment environment) throws ParameterValidationException, ExpressionWarningException{
		String varName = MethodParameters.removeParameterEscapes(method.getVariableName());
		String varData = MethodParameters.removeParameterEscapes(method.getVariableData());
		String[] varData_ = null;
		int len2 = 0;
		// A null data parameter leaves varData_ null and len2 at 0; this null later marks "no data
		// given" and turns off the count check.
		if(varData != null){
			 varData_ = ExprCheck.tokenizeExpressionList(varData);
			 len2 = varData_.length;
		}
		

		// An inparam value of -1 means no inparam is set, so data and inparam cannot both be
		// given.
		if(len2 > 0 && (method.getVariableInParam() != -1)){
			throw new ParameterValidationException("When the \"inparam\" parameter is specified, the parameter \"data\" may not be used.", -1);
		}
		
		// varName must be non-null; the limit -1 keeps empty names, so "a,,b" gives three names
		// and fails inside the loop on the empty middle one.
		String[] varNames = varName.split(",", -1);
		int len = varNames.length;
		// When inparam or outparam is set, exactly one variable name is allowed, because only one
		// variable can be bound to that parameter.
		if(len > 1){
			if(method.getVariableInParam() != -1)
				throw new ParameterValidationException("When the \"inparam\" parameter is specified, the parameter \"varname\" may only have one variable specified.", -1);
			if(method.getVariableOutParam() != -1)
				throw new ParameterValidationException("When the \"outparam\" parameter is specified, the parameter \"varname\" may only have one variable specified.", -1);
		}
		
		// When data is present, names and values must pair up one to one: "a,b" with data "1,2"
		// passes, while "a,b" with "1" fails (2 against 1). This check also keeps varData_[i] in
		// bounds in the loop.
		if(varData_ !=null && !(len == len2))
			throw new ParameterValidationException("The number of variable names in the \"varname\" parameter must be equal to the number of values in the parameter \"data\"", -1);
		
		ExpressionWarningException e = 
			new ExpressionWarningException("Parameter: \"varname\" has expression warnings (script may be invalid).");
		
		for(int i = 0; i < len; i++){
			String vName = varNames[i];
			// Without data each variable is created with null data, so createVar receives the
			// variable with no initial value.
			String vData = (varData_==null)?null:varData_[i];

			if(vName.length() == 0)
				throw new ParameterValidationException("Parameter: \"varname\" must be a list of variables (comma separated)", -1);
			if(vData != null && vData.length() == 0)
				throw new ParameterValidationException("Parameter: \"data\" must be a list of expressions (comma separated)", -1);

			
			// Type, scope, constant flag and maximum length are the same for every name in the
			// list; only the name and its data item change per call.
			EvalResult res = ExprCheck.createVar(environment, vName, method.getVariableType(), method.getScopeId(), method.getVariableConstant(), vData, method.getVariableMaxLength());
			if(res == null)
				continue;
			Problem[] problems = res.getProblems();
			if(problems == null)
				continue;
			
			// problem categories: 1 data, 2 variable name, 3 type, 4 max length
			for(int j=0; j<problems.length; j++){
				
				if(problems[j].getType() == 2){
					// Each category is mapped to the parameter the user must correct; error
					// problems whose category is not listed here are ignored and do not stop
					// validation.
					switch(problems[j].getCategory()){
						case 2:	throw new ParameterValidationException("Parameter: \"varname\" has errors: "+problems[j].getDescription(), -2);
						case 1:		throw new ParameterValidationException("Parameter: \"data\" has errors: "+problems[j].getDescription(), -2);
						case 3:		throw new ParameterValidationException("Parameter: \"type\" has errors: "+problems[j].getDescription(), -2);
						case 4:throw new ParameterValidationException("Parameter: \"maxlength\" has errors: "+problems[j].getDescription(), -2);
					}
				}
				else if(problems[j].getType() == 1){
					// Warnings are filed under the matching parameter name in one collector, which
					// is thrown only after every variable has been checked.
					switch(problems[j].getCategory()){
					case 2:
						e.addWarning("varname", problems[j].getDescription()); 
						break;
					case 1:   
						e.addWarning("data",    problems[j].getDescription());
						break;
					case 3:   
						e.addWarning("type", problems[j].getDescription());
						break;
					case 4:
						e.addWarning("maxlength", problems[j].getDescription());
						break;
					}
				}
			}
		}
		if(e.size()>0)
			throw e;
	}
	
	
	public static void setVarValidation(SetVarMethodParameters method, EvalEnvironment environment) throws ParameterValidationException, ExpressionWarningException{
		String varName = MethodParameters.removeParameterEscapes(method.getVariableName());
		String varData = MethodParameters.removeParameterEscapes(method.getVariableData());
		String[] varData_ = null;
		int len2 = 0;
		if(varData != null){
			 varData_ = ExprCheck.tokenizeExpressionList(varData);
			 len2 = varData_.length;
		}
		
		// varName must be non-null, and unlike createVarValidation, data is required: a null data
		// leaves len2 at 0, and since split always yields at least one name the count check then
		// fails.
		String[] varNames = varName.split(",", -1);
		int len = varNames.length;
		
		// The count check comes before the trailing-comma check, so "a,b," with data "1,2" is
		// reported as a count mismatch (3 names against 2 values).
		if(!(len == len2))
			throw new ParameterValidationException("The number of variable names in the \"varname\" parameter must be equal to the number of values in the parameter \"data\"", -1);
		
		// Also rejects an empty varName, since lastIndexOf gives -1, which equals length()-1.
		if(varName.lastIndexOf(",")==(varName.length()-1))
			throw new ParameterValidationException("Parameter: \"varname\" must be a list of variables (comma separated)", -1);
		
		ExpressionWarningException e = 
			new ExpressionWarningException("Parameter: \"varname\" has expression warnings (script may be invalid).");
		

		
		for(int i = 0; i < len; i++){
			String vName = varNames[i];
			// Indexing is in bounds because the count check above ensured len equals len2.
			String vData = varData_[i];
			
			if(vName.length() == 0)
				throw new ParameterValidationException("Parameter: \"varname\" must be a list of variables (comma separated)", -1);
			if(vData.length() == 0)
				throw new ParameterValidationException("Parameter: \"data\" must be a list of expressions (comma separated)", -1);
			
			EvalResult res = ExprCheck.setVar(environment, vName, varData_[i]);
			if(res == null)
				continue;
			Problem[] problems = res.getProblems();
			if(problems == null)
				continue;
			
			
			for(int j=0; j<problems.length; j++){
				
				if(problems[j].getType() == 2){
					// Only categories 1 (data) and 2 (varname) are reported; problems of other
					// categories are skipped whether they are errors or warnings.
					switch(problems[j].getCategory()){
						case 2:	throw new ParameterValidationException("Parameter: \"varname\" has errors: "+problems[j].getDescription(), -2);
						case 1:		throw new ParameterValidationException("Parameter: \"data\" has errors: "+problems[j].getDescription(), -2);
						default: break;
					}
				}else if(problems[j].getType() == 1){
					switch(problems[j].getCategory()){
						case 2:	
							e.addWarning("varname", problems[j].getDescription());
							break;
						case 1:		
							e.addWarning("data", problems[j].getDescription());
							break;
					}
				}
			}
		}
		if(e.size()>0)
			throw e;
	}
	

	/**
	 * Single-variable form of the set check: both data and name problems are reported under the
	 * caller's parameter name, so the user sees which method parameter to correct.
	 */
	public static void setVarValidation(EvalEnvironment environment, String methodParamName, String varName, String varData) throws ParameterValidationException, ExpressionWarningException{
		
		ExpressionWarningException e = 
			new ExpressionWarningException("Parameter: \""+methodParamName+"\" has expression warnings (script may be invalid).");

		
		// No escape removal or list splitting is done here; varName and varData are passed to
		// ExprCheck as given.
		EvalResult res = ExprCheck.setVar(environment, varName, varData);
		if(res == null)
			return;

		Problem[] problems = res.getProblems();
		if(problems == null)
			return;
		
		for(int i=0; i<problems.length; i++){

			if(problems[i].getType() == 2){
				switch(problems[i].getCategory()){
					case 2:	throw new ParameterValidationException("Parameter: \""+methodParamName+"\" has errors: "+problems[i].getDescription(), -2);
					case 1:		throw new ParameterValidationException("Parameter: \""+methodParamName+"\" has errors: "+problems[i].getDescription(), -2);
					default: break;
				}
			}else if(problems[i].getType() == 1){
				switch(problems[i].getCategory()){
					case 2:	
						e.addWarning(methodParamName, problems[i].getDescription());
						break;
					case 1:		
						e.addWarning(methodParamName, problems[i].getDescription());
						break;
				}
			}
		}


		if(e.size()>0)
			throw e;
	}
	

	public static void setVarToProductValueValidation(EvalEnvironment environment, String methodParamName, String varName, int mode) throws ParameterValidationException, ExpressionWarningException{
		

		// mode is passed to ExprCheck unchanged; this method only turns the resulting problems
		// into exceptions.
		EvalResult res = ExprCheck.setVarToProductData(environment, varName, mode);
		
		String warnings = "";
		
		if(res == null)
			return;
		
		Problem[] problems = res.getProblems();
		if(problems == null)
			return;
		
		
		for(int i=0; i<problems.length; i++){
			// Same handling as expressionValidation: the first error throws with code -2, and the
			// remaining warnings are joined without separators into one exception.
			if(problems[i].getType() == 2)
				throw new ParameterValidationException("Parameter: \""+methodParamName+"\" has errors: "+problems[i].getDescription(), -2);
			if(problems[i].getType() == 1)
				warnings += problems[i].getDescription();
		}
		if(warnings!=null && warnings.length()>0){
			
			ExpressionWarningException e = 
				new ExpressionWarningException("Parameter: \""+methodParamName+"\" has expression warnings (script may be invalid).");
			e.addWarning(methodParamName, warnings);
			throw e;
		}
	}
	
	public static void sendFileValidation(SendFileMethodParameters method, EvalEnvironment environment) throws ParameterValidationException, ExpressionWarningException{
		String fileReference = MethodParameters.removeParameterEscapes(method.getFileReference());
		// fileReference must be non-null; it is split before the trailing-comma check, and the
		// split keeps empty items so "a,,b" fails in the loop.
		String[] texts = fileReference.split(",", -1);
		int count = texts.length;
		
		// An empty fileReference fails here too, because lastIndexOf returns -1, which equals
		// length()-1.
		if(fileReference.lastIndexOf(",")==(fileReference.length()-1)){
			throw new ParameterValidationException("Parameter: \"data\" must be a list of variables (comma separated)", -1);
		}
		
		ExpressionWarningException e = 
			new ExpressionWarningException("Parameter: \"data\" has expression warnings (script may be invalid).");
		
		for(int i=0; i<count; i++){
			String expr = texts[i];
			if(expr.length() == 0)
				throw new ParameterValidationException("Parameter: \"data\" must be a list of variables (comma separated)", -1);
		
			// Each entry is checked on its own with ExprCheck.sendFile, so one list can mix
			// entries that resolve differently.
			EvalResult res = ExprCheck.sendFile(environment, expr);
			if(res == null)
				continue;
			Problem[] problems = res.getProblems();
			if(problems == null)
				continue;
			
			for(int j=0; j<problems.length; j++){
				
				if(problems[j].getType() == 2){
					// Data and name problems are both reported as the single "data" parameter, the
					// only user-facing parameter of this command.
					switch(problems[j].getCategory()){
						case 1:		throw new ParameterValidationException("Parameter: \"data\" has errors: "+problems[j].getDescription(), -2);
						case 2:	
							throw new ParameterValidationException("Parameter: \"data\" has errors: "+problems[j].getDescription(), -2);
						default: break;
					}
				}else if(problems[j].getType() == 1){
					switch(problems[j].getCategory()){
						case 1:		
							e.addWarning("data", problems[j].getDescription());
							break;
						case 2:	
							e.addWarning("data", problems[j].getDescription());
							break;
					}
				}
			}
		}
		if(e.size()>0)
			throw e;
	}

	/**
	 * Applies the same structure and per-entry checks as sendFileValidation, including the
	 * ExprCheck.sendFile call for each entry, and reports every problem under "data".
	 */
	public static void verifyFreeMemValidation(VerifyFreeMemMethodParameters method, EvalEnvironment environment) throws ParameterValidationException, ExpressionWarningException{
		String fileReference = MethodParameters.removeParameterEscapes(method.getFileReference());
		String[] texts = fileReference.split(",", -1);
		int count = texts.length;
		
		if(fileReference.lastIndexOf(",")==(fileReference.length()-1)){
			throw new ParameterValidationException("Parameter: \"data\" must be a list of variables (comma separated)", -1);
		}
		
		ExpressionWarningException e = 
			new ExpressionWarningException("Parameter: \"data\" has expression warnings (script may be invalid).");
		
		for(int i=0; i<count; i++){
			String expr = texts[i];
			if(expr.length() == 0)
				throw new ParameterValidationException("Parameter: \"data\" must be a list of variables (comma separated)", -1);
		
			EvalResult res = ExprCheck.sendFile(environment, expr);
			if(res == null)
				continue;
			Problem[] problems = res.getProblems();
			if(problems == null)
				continue;
			
			for(int j=0; j<problems.length; j++){
				
				if(problems[j].getType() == 2){
					switch(problems[j].getCategory()){
						case 1:		throw new ParameterValidationException("Parameter: \"data\" has errors: "+problems[j].getDescription(), -2);
						case 2:	
							throw new ParameterValidationException("Parameter: \"data\" has errors: "+problems[j].getDescription(), -2);
						default: break;
					}
				}else if(problems[j].getType() == 1){
					switch(problems[j].getCategory()){
						case 1:		
							e.addWarning("data", problems[j].getDescription());
							break;
						case 2:	
							e.addWarning("data", problems[j].getDescription());
							break;
					}
				}
			}
		}
		if(e.size()>0)
			throw e;
	}
	
	public static void filePresentationValidation(String text) throws ParameterValidationException{
		try{
			// A null token array is accepted as valid, so only a parse failure or an unknown tag
			// rejects the text.
			FilePresentationToken[] arr = FilePresentationParser.parseFileInfo(text);
			if(arr != null){
				for(int i = 0; i<arr.length; i++){
					// type -1 marks an unrecognized tag
					if(arr[i].getType() == -1)
						throw new ParameterValidationException("Unknown tag: "+arr[i].getIdentifier(), -1);
				}
			}	
		}
		catch (FilePresentationParseException e) {
			// Only the parser's message is kept, and the exception is raised without an explicit
			// error code, unlike the unknown-tag case, which passes -1.
			throw new ParameterValidationException(e.getMessage());
		}

	}
}
