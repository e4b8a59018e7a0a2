package com.velnenor.cs.device.io.s1.servicelogic.msm8936;

import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;

/**
 * Implementation of Service Logic for S1 MSM8936 SUCE: the software update that erases the
 * content, so the files tagged NOERASE are flashed too; SIMLOCK and B2B data is kept.
 */
class S1MSM8936SUCE extends S1MSM8936SU
{
    /**
     * Constructor. Sets up Protocol and ServiceLogicUtils. Note that all other
     * fields are null, and some methods may thus throw exceptions on use.
     *
     * @param pProtocol the Protocol to use in the Service
     * @param pServiceLogicUtils the utils to use in the Service
     */
    S1MSM8936SUCE(S1Protocol pProtocol, S1ServiceLogicUtils pServiceLogicUtils)
    {
        super(pProtocol, pServiceLogicUtils);
    }
    /**
     * Registry constructor
     */
    S1MSM8936SUCE()
    {
    }

    /** {@inheritDoc} */
    @Override
    boolean keepsNoEraseFiles()
    {
        return false;
    }
}
