package com.velnenor.cs.ma.client.script.methodparams;

import com.sonyericsson.cs.ma3.common.data.client.DataScriptRowParamValue;
import com.velnenor.cs.ma.client.script.ExpressionWarningException;
import com.velnenor.cs.ma.client.script.expreval.EvalEnvironment;

/**
 * Container for method parameters for the send file method.
 */
public class SendFileMethodParameters extends MethodParameters
{

	// Parameter key constants
	/** Stringconstant:"data". */
	public static final String PARAM_KEY_DATA = "data";
	/** Stringconstant:"tiptext". */
	private static final String PARAM_KEY_TIPTEXT = "tiptext";
	/** Stringconstant:"loadertype". */
	public static final String PARAM_KEY_LOADERTYPE = "loadertype";

	/** Stringconstant:"selectfile". */
	public static String OPTION_VALUE_SELECTFILE = "selectfile";
	/** Stringconstant:"cs". */
	public static String OPTION_CS_LOADERTYPE = "cs";
	/** Stringconstant:"flash". */
	public static String OPTION_FLASH_LOADERTYPE = "flash";

	/** Filename of file to be send. */
	private String fileName;

	/** 
	 * Default constructor.
	 */
	public SendFileMethodParameters()
    {
    }
	
	/**
	 * Constructor for building from parameter list.
	 * 
	 * @param aDataScriptRowParamValues
	 *            Array of arrays of parameters (name and value) for the
	 *            method.
	 */
	public SendFileMethodParameters( final DataScriptRowParamValue[] aDataScriptRowParamValues )
	{
		// Parameters come from a stored script row; no consistency check runs here, unlike
		// createParams.
		super( aDataScriptRowParamValues );
	}

	/**
	 * Constructor for creating from setMethodParameters.
	 *
	 * @param aFileId		Filename of file to be send.
	 * @param aLoaderType	Type of flash loader.
	 * @param aEvalEnvironment	Evaluation environment.
	 * @param fileName		File name of file to be sent.
	 */
	private SendFileMethodParameters(final String aFileId,  final String aLoaderType, 
			final EvalEnvironment aEvalEnvironment, final String fileName)
	{
		// Only data and loadertype are stored; tiptext is never set by this constructor.
		setParameterValue(PARAM_KEY_DATA, aFileId);
		setParameterValue(PARAM_KEY_LOADERTYPE, aLoaderType);
		// The environment is kept so validate can pass it on to sendFileValidation.
		this.aEvalEnvironment = aEvalEnvironment;
		this.fileName = fileName;
	}
	
	/**
	 * Returns an instance of this class with the specified values.
	 * 
	 * @param aFileId		Filename of file to be send.
	 * @param aLoaderType	Type of flash loader.
	 * @param aEvalEnvironment	Evaluation environment.
	 * @param fileName		File name of file to be sent.
	 * @return An instance of {@link SendFileMethodParameters} with the
	 *         specified values.
	 */
	public static SendFileMethodParameters createParams(final String aFileId, final String aLoaderType, 
			final EvalEnvironment aEvalEnvironment, final String fileName) 
	{
		SendFileMethodParameters lParams = new SendFileMethodParameters(aFileId, 
				aLoaderType, aEvalEnvironment, fileName);
		// paramConsistencyCheck is empty for this class, so createParams accepts any values.
		lParams.paramConsistencyCheck();
		return lParams;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.velnenor.cs.ma.client.script.methodparams.MethodParameters#
	 * paramConsistencyCheck()
	 */
	@Override
	protected void paramConsistencyCheck()
	{
		// No checks yet
	}

	/**
	 * @return The tip text parameter.
	 */
	public String getTipText()
	{
		// tiptext is not among the names accepted by checkIfParamValid.
		return getParameterValue( PARAM_KEY_TIPTEXT );
	}

	/**
	 * @return The loader type parameter.
	 */
	public String getLoaderType()
	{
		return getParameterValue( PARAM_KEY_LOADERTYPE );
	}

	/**
	 * Returns the reference to the file to be sent as param value.
	 *
	 * @return	File reference.
	 */
	public String getFileReference()
	{
		return getParameterValue(PARAM_KEY_DATA);
	}
	
	/**
	 * Stores the file ID in the parameter list.
	 *
	 * @param aFileID	File ID.
	 */
	public void setFileReference(String aFileID)
	{
		setParameterValue(PARAM_KEY_DATA, aFileID);
	}
	
	@Override
	protected void checkIfParamValid( final String aParam )
			throws ParameterValidationException
	{
		// Only loadertype and data are accepted as parameter names.
		if( !aParam.equals( PARAM_KEY_LOADERTYPE ) && !aParam.equals(PARAM_KEY_DATA))
		{
			throw new ParameterValidationException( "Parameter: \"" + aParam
					+ "\" is not valid for this method!\n\n"
					+ "Valid parameters are:\n" + PARAM_KEY_LOADERTYPE + "\n" + PARAM_KEY_DATA + "." );
		}
	}

	@Override
	protected void checkIfParamValueValid( String aParam, String aValue )
			throws ParameterValidationException
	{
		if( aParam.equals( PARAM_KEY_LOADERTYPE ) )
		{
			// loadertype must be one of the values from getEligibleValues: "cs" or "flash".
			ParameterValidationUtils.predefinedValueValidation( getEligibleValues( aParam ), aValue, aParam );
		}
	}
	
	@Override
	public void validate(String aParams, String aMethodParamsClean) 
			throws ParameterValidationException, ExpressionWarningException
	{
		// Only the first call stores what super.validate returns in aMethodParams; later calls
		// validate without replacing it.
		if(aMethodParams.isEmpty())
		{
			aMethodParams = super.validate(aParams);
		}
		else
		{
			super.validate(aParams);
		}
		
		// The dragged file is read from the cleaned string, while the data reference is read from
		// the raw string.
		String lFile = getFileParam(aMethodParamsClean);
		String lFileReference = getFileReferenceParam(aParams);
		
		// A dragged file takes precedence over the file reference field
		if( lFile == null || lFile.equals("") || lFile.equals("-1") )
		{
			if( lFileReference == null || lFileReference.equals("") || lFileReference.equals("-1") )
			{
				String lMessage = "Make sure to either use the file reference field or file drag a file into this script row";
				ExpressionWarningException lException = new ExpressionWarningException();
				lException.addWarning(PARAM_KEY_DATA, lMessage);
				throw lException;
			}
			// The data reference is stored and checked only when no file was dragged. With a
			// dragged file, the data field is left as it was and sendFileValidation is skipped.
			setFileReference(lFileReference);
			ParameterValidationUtils.sendFileValidation(this, aEvalEnvironment);
		}
	}
	
	/**
	 * Returns the "file" parameter
	 * @param aParams
	 * @return value of parameter "file"
	 */
	private String getFileParam(String aParams)
	{
		String lFileParam = null;
		if(aParams != null)
		{
			// Each token is expected to contain '='. The name is the text before the first '=' and
			// the value is the rest, so "file=a=b" gives "a=b".
			String[] paramList = tokenizeParameters( aParams );
	
			for( int i = 0; i < paramList.length; i++ )
			{
				String lParameterName = paramList[i].substring( 0, paramList[i]
					.indexOf( "=" ) );
	
				String lParameterValue = paramList[i].substring( paramList[i]
					.indexOf( "=" ) + 1 );
				
				if(lParameterName.equals("file"))
				{
					// If "file" appears more than once, the last occurrence wins.
					lFileParam = lParameterValue;
				}
			}
		}
		return lFileParam;
	}
	
	/**
	 * Returns the "data" parameter
	 * @param aParams
	 * @return the value of the parameter "data"
	 */
	private String getFileReferenceParam(String aParams)
	{
		String lFileReference = null;
		// Unlike getFileParam, this method has no null guard, so aParams must not be null.
		String[] paramList = tokenizeParameters( aParams );

		for( int i = 0; i < paramList.length; i++ )
		{
			String lParameterName = paramList[i].substring( 0, paramList[i]
				.indexOf( "=" ) );

			String lParameterValue = paramList[i].substring( paramList[i]
				.indexOf( "=" ) + 1 );
			
			if(lParameterName.equals(PARAM_KEY_DATA))
			{
				// If "data" appears more than once, the last occurrence wins.
				lFileReference = lParameterValue;
			}
		}
		
		return lFileReference;
	}

	@Override
	public boolean allowUnspecifiedParameter()
	{
		return true;
	}
	
	@Override
	public String[] getEligibleValues( String aParam )
	{
		if( aParam.equals( PARAM_KEY_LOADERTYPE ) )
		{
			return new String[] { OPTION_CS_LOADERTYPE, OPTION_FLASH_LOADERTYPE };
		}
		// null means that parameter has no fixed list of values.
		return null;
	}
}
