package com.velnenor.cs.ma3.client.filepresentation;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma3.client.internal.ClientCommonErrorCodes;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The <code>FilePresentationToken</code> is a single token of a parsed
 * file presentation: either free text or a tag with an identifier and
 * optional parameters.
 */
public class FilePresentationToken {

	/**
	 * The logger instance.
	 */
	private static LoggerInterface aLogger = LoggingHandler.createLogger();
	
	
    /** The token unknown type.
     * 
     * No specific tag identifier was found
     * 
     */
    public static final int TOKEN_TYPE_UNKNOWN = -1;
    
	/** The token free text type.
	 * 
	 * No tag identifier was found
	 * 
	 */
    public static final int TOKEN_TYPE_FREE_TEXT = 1;

    /** The token Name tag type.
     *
     */
    public static final int TOKEN_TYPE_NAME = 2;

    /** The token Descr tag type.
     * 
     */
    public static final int TOKEN_TYPE_DESCR = 3;

    /** The token Type tag type. */
    public static final int TOKEN_TYPE_TYPE = 4;

    /** The token Version tag type. */
    public static final int TOKEN_TYPE_VERSION = 6;

    /** The token Mode tag type. */
    public static final int TOKEN_TYPE_MODE = 7;
    
    /** The token FileProp tag type. */
    public static final int TOKEN_TYPE_FILE_PROP = 8;

    /** The token FileLength tag type. */
    public static final int TOKEN_TYPE_FILE_LENGTH = 9;

    /** The identifier for the name tag. */
    public static final String TAG_IDENTIFIER_NAME = "Name";

    /** The identifier for the descr tag. */
    public static final String TAG_IDENTIFIER_DESCR = "Descr";

    /** The identifier for the type tag. */
    public static final String TAG_IDENTIFIER_TYPE = "Type";

    /** The identifier for the version tag. */
    public static final String TAG_IDENTIFIER_VERSION = "Version";

    /** The identifier for the mode tag. */
    public static final String TAG_IDENTIFIER_MODE = "Mode";

    /** The identifier for the FileProp tag. */
    public static final String TAG_IDENTIFIER_FILE_PROP = "FileProp";

    /** The identifier for the FileLength tag. */
    public static final String TAG_IDENTIFIER_FILE_LENGTH = "FileLength";

    
    /**
	 * The identifier or free text in this token.
	 */
	private String aIdentifier;
	
	/**
	 * The parameters for the identifier.
	 */
	private String[] aParameters;
	
	/**
	 * The file pres token type.
	 */
	private int aType;
	
	/**
	 * Creates and initializes a new instance of the <code>FilePresentationToken</code>.
	 *
	 * @param identifier The identifier or free text for the token.
	 * @param parameters The parameters for the identifier.
	 * @param type The token type.
	 */
	private FilePresentationToken(String identifier, String[] parameters, int type) {
		this.aIdentifier = identifier;
		this.aParameters = parameters;
		this.aType = type;
	}

	/**
	 * Gets the identifier or free text for a Pattern Token.
	 *
	 * @return Identifier or free text for the token.
	 *
	 * @see #getType()
	 */
	public String getIdentifier() {
		return aIdentifier;
	}
	
	/**
	 * Gets the parameters for a Pattern Token.
	 *
	 * @return An array of parameters, can be empty if no parameters were defined.
	 *
	 * @see #getType()
	 */
	public String[] getParameters() {
		return aParameters;
	}
	
	/**
	 * Get the token type.
	 *
	 * @return The token type.
	 *
	 * @see #TOKEN_TYPE_FREE_TEXT
	 * @see #TOKEN_TYPE_NAME
	 * @see #TOKEN_TYPE_DESCR
	 * @see #TOKEN_TYPE_TYPE
	 * @see #TOKEN_TYPE_VERSION
	 * @see #TOKEN_TYPE_MODE
	 * @see #TOKEN_TYPE_FILE_PROP
	 * @see #TOKEN_TYPE_FILE_LENGTH
	 */
	public int getType() {
		return aType;
	}
	
	
	/**
	 * Creates a <code>FilePresentationToken</code> from a tag or free text String.
	 *
	 * @param tagOrFreeText The raw tag string or free text.
	 *
	 * @return The newly created <code>FilePresentationToken</code>.
	 *
	 * @throws FilePresentationParseException If we are unable to parse the provided
	 *                                        tagOrFreeText.
	 *
	 * @see #getIdentifier()
	 * @see #getParameters()
	 * @see #getType()
	 */
	public static FilePresentationToken createFileInfoToken(String tagOrFreeText) throws FilePresentationParseException {
		// Stays UNKNOWN only for tags whose identifier matches none of the known names; free text
		// is always FREE_TEXT.
		int type = TOKEN_TYPE_UNKNOWN;
		String identifier = "";
		String[] parameters = new String[0];
		// A tag reaching here has already passed the TAG pattern in the parser, but a direct
		// caller may pass any bracketed string, and parseTag then validates it.
		if (tagOrFreeText.startsWith("[") && tagOrFreeText.endsWith("]")) {
			// Must be tag - strip then parse the parameters
			String parts[] = parseTag(tagOrFreeText.substring(1, tagOrFreeText.length() - 1));
			// parseTag always returns at least one element, so the identifier is never null here.
			identifier = getIdentifierFromParsedTag(parts);
			// now take a look at the identifier type & apply type
			if (identifier.equals(TAG_IDENTIFIER_NAME)) {
				type = TOKEN_TYPE_NAME;
			} else if (identifier.equals(TAG_IDENTIFIER_DESCR)) {
				type = TOKEN_TYPE_DESCR;
			} else if (identifier.equals(TAG_IDENTIFIER_TYPE)) {
				type = TOKEN_TYPE_TYPE;
			} else if (identifier.equals(TAG_IDENTIFIER_VERSION)) {
				type = TOKEN_TYPE_VERSION;
			} else if (identifier.equals(TAG_IDENTIFIER_MODE)) {
				type = TOKEN_TYPE_MODE;
			} else if (identifier.equals(TAG_IDENTIFIER_FILE_PROP)) {
				type = TOKEN_TYPE_FILE_PROP;
				// Only FileProp and unknown tags keep parameters; the other known tags always end
				// up with an empty array even if parameters were written.
				parameters = getParametersFromParsedTag(parts);
			} else if (identifier.equals(TAG_IDENTIFIER_FILE_LENGTH)) {
				type = TOKEN_TYPE_FILE_LENGTH;
			} else {
				// unknown tag - keep its parameters
				parameters = getParametersFromParsedTag(parts);
			}
		}
		else {
			type = TOKEN_TYPE_FREE_TEXT;
			// Free text is kept as the identifier
			identifier =  tagOrFreeText;
		}
		return new FilePresentationToken(identifier, parameters, type);
	}
	
   /**
    * Parses a tag on the format &lt;identifier&gt;[(&lt;parameters&gt;)].
    *
    * @param tagString The raw tag string to parse.
    *
    * @return An array with the identifier in the first element (position 0).<br>
    *         If there exists tag parameters these are represented in the
    *         array from the second element, i.e., the first parameter in
    *         the parameter list is in the second array element (position 1).<br>
    *         Please see {@link #getIdentifierFromParsedTag(String[])} and
    *         {@link #getParametersFromParsedTag(String[])} to split the
    *         return tag array.
    *
    * @throws FilePresentationParseException If we are unable to parse the provided tagString.
    *
    * @see #getIdentifierFromParsedTag(String[])
    * @see #getParametersFromParsedTag(String[])
    */
    public static String[] parseTag(String tagString) throws FilePresentationParseException {
    	String workString = tagString;
    	
    	// The patterns are compiled on every call, sharing the parser's IDENTIFIER and PARAMETERS
    	// definitions so both stay in step.
    	Pattern identPat = Pattern.compile(FilePresentationParser.IDENTIFIER);
    	Pattern paramsPat = Pattern.compile(FilePresentationParser.PARAMETERS);

    	Matcher identMatcher = null;
    	Matcher paramsMatcher = null;
    	String identifierString = "";
        String[] parameterStringArray = new String[0];
    	
    	identMatcher = identPat.matcher(workString);
    	
    	// lookingAt anchors at the start only; the remainder is checked separately below.
    	if (identMatcher.lookingAt()) { 
    		identifierString = identMatcher.group();
    		workString = workString.substring(identifierString.length());
    	}
    	else {
    		String errorMessage = "Unable to locate identifier first in '" + workString + "'.";
    		aLogger.error(ClientCommonErrorCodes.EC_C3_002, errorMessage);
    	    // The offset is measured within the stripped tag and the reported text is only the
    	    // unparsed remainder, not the whole presentation.
    	    int charOffset = tagString.length() - workString.length();
    	    throw new FilePresentationParseException(errorMessage, charOffset, workString);
    	}
    	
    	if (workString.length() == 0) {
    		// Then just return the identifier
    	}
    	else { 
    		// Try to parse the "(" & ")" for parameters
    		paramsMatcher = paramsPat.matcher(workString);
    		// lookingAt accepts a prefix, so text after a valid parameter list, e.g. "Name(a)x",
    		// is silently ignored rather than rejected.
    		if (paramsMatcher.lookingAt()) {
    			String parameters = paramsMatcher.group();
    			parameterStringArray = parseParameters(parameters);
    		}
    		else {
        		String errorMessage = "Unable to locate parameters first in '" + workString + "'.";
        		aLogger.error(ClientCommonErrorCodes.EC_C3_003, errorMessage);
        	    int charOffset = tagString.length() - workString.length();
        	    throw new FilePresentationParseException(errorMessage, charOffset, workString);    			
    		}
    	}

    	// Layout is identifier at index 0 and parameters from index 1, e.g. "FileProp(a,b)" gives
    	// ["FileProp","a","b"].
    	String[] rtnStringArray = new String[parameterStringArray.length + 1];
    	rtnStringArray[0] = identifierString;
    	for (int i = 0; i < parameterStringArray.length; i++) {
    		rtnStringArray[i+1] = parameterStringArray[i]; 
    	}
    	return rtnStringArray;  		    	
	}   	

   /**
    * Parses a parameter string defined as:<br>
    * <code>
    * PARAMETERS regex: "(" + IDENTIFIER + ("," + IDENTIFIER)* + ")"
    * </code>
    *
    * @param parameterString The parameter string to parse.
    *
    * @return An array containing the parsed parameters.
   */
    private static String[] parseParameters(String parameterString) {
	    String nonParamEnclosingString = parameterString;
	    String[] stringArray = new String[0];
	    if (parameterString.startsWith("(") && parameterString.endsWith(")")) {
	    	// strip the left and right "(" & ")"
	    	nonParamEnclosingString = parameterString.substring(1, parameterString.length()-1);
	    }
	    else {
	    	// not enclosed in parentheses - no parameters
	    	return stringArray;
	    }
	    	
	    // The PARAMETERS pattern guarantees non-empty identifiers between commas, so split yields
	    // no empty entries when called from parseTag.
	    return nonParamEnclosingString.split("\\,");
    }	
    
   /** 
    * Gets the identifier from a parsed tag returned from {@link #parseTag(String)}.
    *
    * @param parsedTag The parsed tag as described in {@link #parseTag(String)}.
    *
    * @return The tag's identifier.
    * @see #parseTag(String)
    * @see #getParametersFromParsedTag(String[])
    */
    public static String getIdentifierFromParsedTag(String [] parsedTag) {
            String rtnString = null;
            // Returns null only for an empty array, which parseTag never produces.
            if (parsedTag.length > 0) {
                    rtnString = parsedTag[0];
            }
            return rtnString;
    }
    
   /** 
    * Gets the parameters from a parsed tag returned from {@link #parseTag(String)}.
    * 
    * @param parsedTag The parsed tag as described in {@link #parseTag(String)}.
    * 
    * @return The parameters in the parsed tag.
    *
    * @see #parseTag(String)
    * @see #getIdentifierFromParsedTag(String[])
    */
    public static String[] getParametersFromParsedTag(String [] parsedTag) {
            // An empty array would give a negative size and throw NegativeArraySizeException;
            // parseTag output always has length at least one.
            String [] rtnString = new String [parsedTag.length -1];
            for (int i = 0; i < rtnString.length; i++) {
                    rtnString[i] = parsedTag[i+1];
            }
            return rtnString;
    }
}
