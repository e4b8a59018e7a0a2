package com.velnenor.cs.ma.client.script.methodparams;

import java.util.Vector;

/**
 * Manages the Reserved Variables table. This class is a singleton
 * class that is responsible of setting up the table with the internal
 * script variables.
 */
public class ReservedVariableManager
{
    /** RESERVED_COMMUNICATOR_TYPE */
    public static final String RESERVED_COMMUNICATOR_TYPE = "CommunicatorType";
    /** RESERVED_COMMUNICATOR_ID */
    public static final String RESERVED_COMMUNICATOR_ID = "CommunicatorId";

    /** Variables list */
    private static String[] m_allReservedVariables;

    /** ReservedVariableManager instance */
    private static ReservedVariableManager s_instance = null;

    /** Reserved variable list */
    private Vector<String> aReservedVariableList = new Vector<String>();

    /** Constructor for class */
    private ReservedVariableManager()
    {
        // Populate all the variables into the list.
        populate();
    }

    /** @return ReservedVariableManager instance */
    public static ReservedVariableManager getInstance()
    {
        // The instance is created lazily without synchronization, so concurrent first calls may
        // each construct an instance.
        if (s_instance == null)
        {
            s_instance = new ReservedVariableManager();
        }
        return s_instance;
    }

    /** Adds all the scriptvariables into the list */
    private void populate()
    {
        // The static array is reassigned each time an instance is built. The contents stay the
        // same.
        m_allReservedVariables = new String[]
        {
            RESERVED_COMMUNICATOR_TYPE,
            RESERVED_COMMUNICATOR_ID
        };

        for (int index = 0; index < m_allReservedVariables.length; index++)
        {
            aReservedVariableList.add(m_allReservedVariables[index]);
        }

    }

    /**
     * Checks if a variable is reserved.
     *
     * @param aVariableName Name of the variable to check.
     *
     * @return TRUE if this variable is reserved, FALSE if not.
     */
    public boolean isVariableNameReserved(String aVariableName)
    {
        // Names are compared exactly and case-sensitively, so "communicatortype" is not reserved.
        return aReservedVariableList.contains(aVariableName);
    }
}
