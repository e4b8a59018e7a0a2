package com.velnenor.cs.ma.client.script.methodparams;

import com.sonyericsson.cs.ma3.common.data.client.DataScriptRowParamValue;

/**
 * Container for method parameters for the setComOption method.
 * 
 */
public class SetComOptionMethodParameters extends MethodParameters
{

	// Parameter key constants
	/** Stringconstant:"bus". */
	public static final String PARAM_KEY_BUS = "bus";
	/** Stringconstant:"busdelay". */
	public static final String PARAM_KEY_BUSDELAY = "busdelay";
	/** Stringconstant:"flow". */
	public static final String PARAM_KEY_FLOW = "flow";
	/** Stringconstant:"flowdelay". */
	public static final String PARAM_KEY_FLOWDELAY = "flowdelay";
	/** Stringconstant:"bauds". */
	public static final String PARAM_KEY_BAUD = "bauds";
	/** Stringconstant:"bauddelay". */
	public static final String PARAM_KEY_BAUDDELAY = "bauddelay";
	/** Stringconstant:"dcio". */
	public static final String PARAM_KEY_DCIO = "dcio";
	/** Stringconstant:"dciodelay". */
	public static final String PARAM_KEY_DCIODELAY = "dciodelay";
	/** Stringconstant:"vpp". */
	public static final String PARAM_KEY_VPP = "vpp";
	/** Stringconstant:"vppdelay". */
	public static final String PARAM_KEY_VPPDELAY = "vppdelay";
	/** Stringconstant:"onreq". */
	public static final String PARAM_KEY_ONREQ = "onreq";
	/** Stringconstant:"onreqdelay". */
	public static final String PARAM_KEY_ONREQDELAY = "onreqdelay";

	/** Stringconstant:"1". */
	public static final String OPTION_BUS_ACB = "1";
	/** Stringconstant:"0". */
	public static final String OPTION_BUS_EDB = "0";
	/** Stringconstant:"2". */
	public static final String VPP_OPTION_12V = "2";
	/** Stringconstant:"1". */
	public static final String VPP_OPTION_3V = "1";
	/** Stringconstant:"0". */
	public static final String VPP_OPTION_OFF = "0";

	public SetComOptionMethodParameters()
    {
    }

	/**
	 * Constructor for building from parameter list.
	 * 
	 * @param aDataScriptRowParamValues
	 *            Array of arrays of parameters (name and value) for the
	 *            method.
	 */
	public SetComOptionMethodParameters(
			final DataScriptRowParamValue[] aDataScriptRowParamValues )
	{
		// Parameters come from a stored script row; no consistency check runs here.
		super( aDataScriptRowParamValues );
	}

	/**
	 * Called when method invoked by script runner.
	 *
	 * @param aBus		New value for bus setting.
	 * @param aBusDelay	Bus change delay.
	 * @param aFlow		New flow setting.
	 * @param aFlowDelay	Flow change delay.
	 * @param aBauds		New baud rates.
	 * @param aBaudDelay	Bauds change delay.
	 * @param aDcio			New DCIO setting.
	 * @param aDcioDelay	DCIO change delay.
	 * @param aVpp		New VPP setting. 
	 * @param aVppDelay	VPP change delay.
	 * @param aOnreq		New ONREQ setting.
	 * @param aOnreqDelay	ONREQ change delay.
	 */
	private SetComOptionMethodParameters(final String aBus, final String aBusDelay, 
			final String aFlow, final String aFlowDelay, final String aBauds,
			final String aBaudDelay, final String aDcio, final String aDcioDelay,
			final String aVpp, final String aVppDelay, final String aOnreq, final String aOnreqDelay)
	{
		setParameterValue(PARAM_KEY_BUS, aBus);
		setParameterValue(PARAM_KEY_BUSDELAY, aBusDelay);
		setParameterValue(PARAM_KEY_FLOW, aFlow);
		setParameterValue(PARAM_KEY_FLOWDELAY, aFlowDelay);
		setParameterValue(PARAM_KEY_BAUD, aBauds);
		setParameterValue(PARAM_KEY_BAUDDELAY, aBaudDelay);
		setParameterValue(PARAM_KEY_DCIO, aDcio);
		setParameterValue(PARAM_KEY_DCIODELAY, aDcioDelay);
		setParameterValue(PARAM_KEY_VPP, aVpp);
		setParameterValue(PARAM_KEY_VPPDELAY, aVppDelay);
		setParameterValue(PARAM_KEY_ONREQ, aOnreq);
		setParameterValue(PARAM_KEY_ONREQDELAY, aOnreqDelay);
	}
	
	/**
	 * Returns an instance of this class with the specified values.
	 * 
	 * @param aBus		New value for bus setting.
	 * @param aBusDelay	Bus change delay.
	 * @param aFlow		New flow setting.
	 * @param aFlowDelay	Flow change delay.
	 * @param aBauds		New baud rates.
	 * @param aBaudDelay	Bauds change delay.
	 * @param aDcio			New DCIO setting.
	 * @param aDcioDelay	DCIO change delay.
	 * @param aVpp		New VPP setting. 
	 * @param aVppDelay	VPP change delay.
	 * @param aOnreq		New ONREQ setting.
	 * @param aOnreqDelay	ONREQ change delay.
	 * @return An instance of {@link SetComOptionMethodParameters} with the
	 *         specified values.
	 */
	public static SetComOptionMethodParameters createParams(final String aBus, 
			final String aBusDelay, final String aFlow, final String aFlowDelay, 
			final String aBauds, final String aBaudDelay, final String aDcio, 
			final String aDcioDelay, final String aVpp, final String aVppDelay, 
			final String aOnreq, final String aOnreqDelay )
	{
		SetComOptionMethodParameters lParams = new SetComOptionMethodParameters(aBus, 
		aBusDelay, aFlow, aFlowDelay, aBauds, aBaudDelay, aDcio, aDcioDelay, aVpp, 
		aVppDelay, aOnreq, aOnreqDelay);
		// paramConsistencyCheck is empty here, so any combination of values is accepted.
		lParams.paramConsistencyCheck();
		return lParams;
	}

	/**
	 * @return If an option change is wanted.
	 */
	public boolean changeBus()
	{
		// Each change* method reports whether its option is stored; the matching getter reads that
		// same stored value.
		return isParamterStored( PARAM_KEY_BUS );
	}
	
	/**
	 * @return New bus setting.
	 */
	public int getBus()
	{
		// The stored value is parsed as an int, so it must be "0" or "1" as listed in
		// getEligibleValues.
		return Integer.parseInt(getParameterValue( PARAM_KEY_BUS ));
	}

	/**
	 * @return Delay after option change in ms.
	 */
	public int getBusDelay()
	{
		// A stored "-1" means no delay and is returned as 0 ms. Non-numeric text makes parseInt
		// throw NumberFormatException.
		int lDelay = Integer.parseInt(getParameterValue( PARAM_KEY_BUSDELAY ));
		if(lDelay != Integer.parseInt("-1"))
		{
			return lDelay;
		}
		return 0;
	}
	
	/**
	 * @return If an option change is wanted.
	 */
	public boolean changeFlow()
	{
		return isParamterStored( PARAM_KEY_FLOW );
	}
	
	/**
	 * @return New flow setting.
	 */
	public String getFlow()
	{
		return getParameterValue( PARAM_KEY_FLOW );
	}
	
	/**
	 * @return Delay after option change in ms.
	 */
	public int getFlowDelay()
	{
		// A stored "-1" is returned as 0 ms, as in getBusDelay.
		int lDelay = Integer.parseInt(getParameterValue( PARAM_KEY_FLOWDELAY ));
		if(lDelay != Integer.parseInt("-1"))
		{
			return lDelay;
		}
		return 0;
	}

	/**
	 * @return If an option change is wanted.
	 */
	public boolean changeBaud()
	{
		return isParamterStored( PARAM_KEY_BAUD );
	}

	/**
	 * @return New bauds setting.
	 */
	public int[] getBauds()
	{
		// A limit of -1 keeps trailing empty entries. An entry that is not an integer stays 0 in
		// the result.
		String[] lBauds = (getParameterValue( PARAM_KEY_BAUD )).split(",", -1);
		int[] lReturn = new int[lBauds.length];
		
		for(int i = 0; i < lBauds.length; i++)
		{
			try
			{
				lReturn[i] = Integer.parseInt(lBauds[i]);
			}
			catch(NumberFormatException eNFE)
			{
				
			}
		}
		return lReturn;
	}

	/**
	 * @return Delay after option change in ms.
	 */
	public int getBaudDelay()
	{
		// A stored "-1" is returned as 0 ms, as in getBusDelay.
		int lDelay = Integer.parseInt(getParameterValue( PARAM_KEY_BAUDDELAY ));
		if(lDelay != Integer.parseInt("-1"))
		{
			return lDelay;
		}
		return 0;
	}
	
	/**
	 * @return If an option change is wanted.
	 */
	public boolean changeDcio()
	{
		return isParamterStored( PARAM_KEY_DCIO );
	}
	
	/**
	 * @return New DCIO setting.
	 */
	public String getDcio()
	{
		return getParameterValue( PARAM_KEY_DCIO );
	}
	
	/**
	 * @return Delay after option change in ms.
	 */
	public int getDcioDelay()
	{
		// A stored "-1" is returned as 0 ms, as in getBusDelay.
		int lDelay = Integer.parseInt(getParameterValue( PARAM_KEY_DCIODELAY ));
		if(lDelay != Integer.parseInt("-1"))
		{
			return lDelay;
		}
		return 0;
	}

	/**
	 * @return If an option change is wanted.
	 */
	public boolean changeVpp()
	{
		return isParamterStored( PARAM_KEY_VPP );
	}
	
	/**
	 * @return New VPP setting.
	 */
	public String getVpp()
	{
		return getParameterValue( PARAM_KEY_VPP );
	}
	
	/**
	 * @return Delay after option change in ms.
	 */
	public int getVppDelay()
	{
		// A stored "-1" is returned as 0 ms, as in getBusDelay.
		int lDelay = Integer.parseInt(getParameterValue( PARAM_KEY_VPPDELAY ));
		if(lDelay != Integer.parseInt("-1"))
		{
			return lDelay;
		}
		return 0;
	}
	
	/**
	 * @return If an option change is wanted.
	 */
	public boolean changeOnReq()
	{
		return isParamterStored( PARAM_KEY_ONREQ );
	}
	
	/**
	 * @return New ONREQ setting.
	 */
	public String getOnReq()
	{
		return getParameterValue( PARAM_KEY_ONREQ );
	}
	
	/**
	 * @return Delay after option change in ms.
	 */
	public int getOnReqDelay()
	{
		// A stored "-1" is returned as 0 ms, as in getBusDelay.
		int lDelay = Integer.parseInt(getParameterValue( PARAM_KEY_ONREQDELAY ));
		if(lDelay != Integer.parseInt("-1"))
		{
			return lDelay;
		}
		return 0;
	}
	
	@Override
	protected void paramConsistencyCheck()
	{
		// No checks for this method yet
	}
	
	@Override
	protected void checkIfParamValid( final String aParam )
			throws ParameterValidationException
	{
		// All twelve keys, six settings and their six delays, are accepted names.
		if( !aParam.equals( PARAM_KEY_BAUD )
			&& !aParam.equals( PARAM_KEY_BAUDDELAY )
			&& !aParam.equals( PARAM_KEY_BUS )
			&& !aParam.equals( PARAM_KEY_BUSDELAY )
			&& !aParam.equals( PARAM_KEY_DCIO )
			&& !aParam.equals( PARAM_KEY_DCIODELAY )
			&& !aParam.equals( PARAM_KEY_FLOW )
			&& !aParam.equals( PARAM_KEY_FLOWDELAY )
			&& !aParam.equals( PARAM_KEY_ONREQ )
			&& !aParam.equals( PARAM_KEY_ONREQDELAY )
			&& !aParam.equals( PARAM_KEY_VPP )
			&& !aParam.equals( PARAM_KEY_VPPDELAY ))
		{
			throw new ParameterValidationException( "Parameter: \"" + aParam
					+ "\" is not valid for this method!\n\n"
					+ "Valid parameters are:\n"
					+ PARAM_KEY_BAUD + ",\n"
					+ PARAM_KEY_BAUDDELAY + ",\n"
					+ PARAM_KEY_BUS + ",\n"
					+ PARAM_KEY_BUSDELAY + ",\n"
					+ PARAM_KEY_DCIO + ",\n"
					+ PARAM_KEY_DCIODELAY + ",\n"
					+ PARAM_KEY_FLOW + ",\n"
					+ PARAM_KEY_FLOWDELAY + ",\n"
					+ PARAM_KEY_ONREQ + ",\n"
					+ PARAM_KEY_ONREQDELAY + ",\n"
					+ PARAM_KEY_VPP + ",\n"
					+ PARAM_KEY_VPPDELAY + "." );
		}
	}

	@Override
	protected void checkIfParamValueValid( String aParam, String aValue )
			throws ParameterValidationException
	{
		// bauds must be a numeric list, every delay must be an integer, and the five settings must
		// come from getEligibleValues.
		if(aParam.equals( PARAM_KEY_BAUD ))
		{
			ParameterValidationUtils.numericListValueValidation( aParam, aValue );
		}
		else
			if(aParam.equals( PARAM_KEY_BAUDDELAY )
			|| aParam.equals( PARAM_KEY_BUSDELAY )
			|| aParam.equals( PARAM_KEY_DCIODELAY )
			|| aParam.equals( PARAM_KEY_FLOWDELAY )
			|| aParam.equals( PARAM_KEY_ONREQDELAY )
			|| aParam.equals( PARAM_KEY_VPPDELAY ))
			{
				ParameterValidationUtils.integerValueValidation( aParam, aValue );
			}
			else
				if(aParam.equals( PARAM_KEY_BUS )
				|| aParam.equals( PARAM_KEY_FLOW )
				|| aParam.equals( PARAM_KEY_DCIO )
				|| aParam.equals( PARAM_KEY_VPP )
				|| aParam.equals( PARAM_KEY_ONREQ ))
				{
					ParameterValidationUtils.predefinedValueValidation( getEligibleValues( aParam ), aValue, aParam );
				}
	}
	
	@Override
	public String[] getEligibleValues( final String aParam )
	{
		if( aParam.equals( PARAM_KEY_BUS ) )
		{
			// bus takes "0" (OPTION_BUS_EDB) or "1" (OPTION_BUS_ACB).
			return new String[] { OPTION_BUS_EDB, OPTION_BUS_ACB };
		}
		else if(aParam.equals( PARAM_KEY_FLOW ) || aParam.equals( PARAM_KEY_DCIO ) 
				|| aParam.equals( PARAM_KEY_ONREQ ))
			{
				// flow, dcio and onreq are on/off flags given as "1" or "0".
				return new String[] { "1", "0" };
			}
		else if(aParam.equals( PARAM_KEY_VPP ) )
		{
			// vpp takes "0" for off, "1" for the 3V option or "2" for the 12V option.
			return new String[] { VPP_OPTION_OFF, VPP_OPTION_3V, VPP_OPTION_12V };
		}
		// Delay and bauds parameters have no fixed list of values.
		return null;
	}
	
	@Override
	public boolean allowUnspecifiedParameter()
	{
		return true;
	}
}
