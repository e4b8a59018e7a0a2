package com.velnenor.cs.ma.client.script.methodparams;

import com.sonyericsson.cs.ma3.common.data.client.DataScriptRowParamValue;

/**
 * Container for method parameters for the setBaudrate method.
 * 
 */
public class SetBaudrateMethodParameters extends MethodParameters
{

	// Parameter key constants
	/** Key for supported baudrates. */
	public static final String PARAM_KEY_BAUDRATES = "baudrates";
	/** Key for commands. */
	public static final String PARAM_KEY_COMMANDS = "commands";
	/** Key for delay before change. */
	public static final String PARAM_KEY_DELAYBEFORE = "delaybefore";
	/** Key for delay after change. */
	public static final String PARAM_KEY_DELAYAFTER = "delayafter";
	/** Key for delay between commands. */
	public static final String PARAM_KEY_DELAYBETWEEN = "delaybetween";
	/** Key for argument clientonly. */
	public static final String PARAM_KEY_CLIENTONLY = "clientonly";

	public SetBaudrateMethodParameters()
    {
    }

	/**
	 * Constructor for building from parameter list.
	 * 
	 * @param aDataScriptRowParamValues
	 *            Array of arrays of parameters (name and value) for the
	 *            method.
	 */
	public SetBaudrateMethodParameters(
			final DataScriptRowParamValue[] aDataScriptRowParamValues )
	{
		// Parameters come from a stored script row; no consistency check runs here.
		super( aDataScriptRowParamValues );
	}

	/**
	 * 
	 * Constructor to use when called by script runner.
	 *
	 * @param aBaudrates	List of possible baudrates.
	 * @param aCommands		Commands to use on the rate change.
	 * @param aDelayBefore	Delay before change.
	 * @param aDelayAfter	Delay after change.
	 * @param aDelayBetween	Delay between commands.
	 * @param aClientOnly	Rate should only be changed on client.
	 */
	private SetBaudrateMethodParameters(final String aBaudrates, final String aCommands, 
			final String aDelayBefore, final String aDelayAfter, final String aDelayBetween, 
			final String aClientOnly)
	{
		setParameterValue(PARAM_KEY_BAUDRATES, aBaudrates);
		setParameterValue(PARAM_KEY_COMMANDS, aCommands);
		setParameterValue(PARAM_KEY_DELAYBEFORE, aDelayBefore);
		setParameterValue(PARAM_KEY_DELAYAFTER, aDelayAfter);
		setParameterValue(PARAM_KEY_DELAYBETWEEN, aDelayBetween);
		setParameterValue(PARAM_KEY_CLIENTONLY, aClientOnly);
	}
	
	/**
	 * Creates a new SetBaudrateMethodParameters with the specified values.
	 * 
	 * @param aBaudrates	List of possible baudrates.
	 * @param aCommands		Commands to use on the rate change.
	 * @param aDelayBefore	Delay before change.
	 * @param aDelayAfter	Delay after change.
	 * @param aDelayBetween	Delay between commands.
	 * @param aClientOnly	Rate should only be changed on client.
	 * @throws ParameterValidationException
	 *             If parameters are missing or not allowed for the method call.
	 */
	public static SetBaudrateMethodParameters createParams( final String aBaudrates,
			final String aCommands, final String aDelayBefore, final String aDelayAfter, 
			final String aDelayBetween, final String aClientOnly )
			throws ParameterValidationException
	{
		SetBaudrateMethodParameters lParams = new SetBaudrateMethodParameters(
				aBaudrates, aCommands, aDelayBefore, aDelayAfter, aDelayBetween, aClientOnly);
		// Checks that baudrates is set and that its count matches commands when commands is
		// stored.
		lParams.paramConsistencyCheck();
		return lParams;
	}

	/**
	 * @return List of possible baudrates.
	 */
	public int[] getBaudrates()
	{
		// A limit of -1 keeps trailing empty entries, so "9600,115200," gives three entries. An
		// entry that is not an integer stays 0 in the result.
		String[] lBaudrates = (getParameterValue( PARAM_KEY_BAUDRATES )).split(",", -1);
		int[] lReturn = new int[lBaudrates.length];
		
		for(int i = 0; i < lBaudrates.length; i++)
		{
			try
			{
				lReturn[i] = Integer.parseInt(lBaudrates[i]);
			}
			catch(NumberFormatException eNFE)
			{
				
			}
		}
		return lReturn;
	}

	/**
	 * @return The commands to use on the baudrate switch.
	 */
	public String[] getCommands()
	{
		// The same -1 limit is used as in getBaudrates, so both lists are counted the same way in
		// paramConsistencyCheck.
		return getParameterValue( PARAM_KEY_COMMANDS ).split(",", -1);
	}

	/**
	 * @return The delay before switch in ms.
	 */
	public int getDelayBefore()
	{
		// A stored "-1" means no delay and is returned as 0 ms. Non-numeric text makes parseInt
		// throw NumberFormatException.
		int lDelay = Integer.parseInt(getParameterValue( PARAM_KEY_DELAYBEFORE ));
		if(lDelay != Integer.parseInt("-1"))
		{
			return lDelay;
		}
		return 0;
	}

	/**
	 * @return The delay after switch in ms.
	 */
	public int getDelayAfter()
	{
		// A stored "-1" is returned as 0 ms, as in getDelayBefore.
		int lDelay = Integer.parseInt(getParameterValue( PARAM_KEY_DELAYAFTER ));
		if(lDelay != Integer.parseInt("-1"))
		{
			return lDelay;
		}
		return 0;
	}
	
	/**
	 * @return The delay between commands in ms.
	 */
	public int getDelayBetween()
	{
		// A stored "-1" is returned as 0 ms, as in getDelayBefore.
		int lDelay = Integer.parseInt(getParameterValue( PARAM_KEY_DELAYBETWEEN ));
		if(lDelay != Integer.parseInt("-1"))
		{
			return lDelay;
		}
		return 0;
	}
	
	/**
	 * @return Whether or not baudrate should only be changed on client.
	 */
	public boolean getClientOnly()
	{
		// Only "true", in any case, gives true; null or any other text gives false.
		return new Boolean(getParameterValue(PARAM_KEY_CLIENTONLY));
	}

	@Override
	protected void paramConsistencyCheck()
			throws ParameterValidationException
	{
		// baudrates is mandatory. commands is optional, but when present it needs one entry per
		// rate, e.g. "9600,115200" needs two commands.
		ParameterValidationUtils.assignedValueValidation(PARAM_KEY_BAUDRATES, getParameterValueOrNull( PARAM_KEY_BAUDRATES ));
		if(isParamterStored(PARAM_KEY_COMMANDS)
				&& getBaudrates().length != getCommands().length)
		{
			throw new ParameterValidationException( "The number of values in " +
					"the \"" + PARAM_KEY_BAUDRATES + "\" parameter must be equal " +
							"to the number of values in the parameter \"" + PARAM_KEY_COMMANDS + "\"");
		}
	}

	@Override
	protected void checkIfParamValid( final String aParam )
			throws ParameterValidationException
	{
		if( !aParam.equals( PARAM_KEY_BAUDRATES )
			&& !aParam.equals( PARAM_KEY_CLIENTONLY )
			&& !aParam.equals( PARAM_KEY_COMMANDS )
			&& !aParam.equals( PARAM_KEY_DELAYAFTER )
			&& !aParam.equals( PARAM_KEY_DELAYBEFORE )
			&& !aParam.equals( PARAM_KEY_DELAYBETWEEN ))
		{
			throw new ParameterValidationException( "Parameter: \"" + aParam
					+ "\" is not valid for this method!\n\n"
					+ "Valid parameters are:\n"
					+ PARAM_KEY_BAUDRATES + ",\n"
					+ PARAM_KEY_CLIENTONLY + ",\n"
					+ PARAM_KEY_COMMANDS + ",\n"
					+ PARAM_KEY_DELAYAFTER + ",\n"
					+ PARAM_KEY_DELAYBEFORE + ",\n"
					+ PARAM_KEY_DELAYBETWEEN + "." );
		}
	}

	@Override
	protected void checkIfParamValueValid( String aParam, String aValue )
			throws ParameterValidationException
	{
		if( aParam.equals( PARAM_KEY_BAUDRATES ))
		{
			// baudrates must be a comma-separated numeric list.
			ParameterValidationUtils.numericListValueValidation( aParam, aValue );
		}
		else
			if( aParam.equals( PARAM_KEY_COMMANDS ))
			{
				// commands must be a comma-separated text list.
				ParameterValidationUtils.textListValueValidation( aParam, aValue );
			}
			else
				if(aParam.equals( PARAM_KEY_DELAYBEFORE )
				|| aParam.equals( PARAM_KEY_DELAYAFTER )
				|| aParam.equals( PARAM_KEY_DELAYBETWEEN ))
				{
					// The three delays must be integers; "-1" is later read as 0.
					ParameterValidationUtils.integerValueValidation( aParam, aValue );
				}
	}
	
	@Override
	public String[] getEligibleValues( final String aParam )
	{
		// No parameter of this method has a fixed list of values.
		return null;
	}
}
