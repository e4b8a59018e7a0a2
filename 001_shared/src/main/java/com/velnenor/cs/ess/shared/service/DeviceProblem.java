/*
 * Enumerates kinds of device problem for CDF and SPC values, with NO_PROBLEM for the case where
 * none applies.
 */
package com.velnenor.cs.ess.shared.service;

public enum DeviceProblem
{

	CDF_UNKNOWN,
	CDF_FROM_OTHER_PRODUCT,
	CDF_FROM_OTHER_HW_VARIANT,
	CDF_FROM_OTHER_MODEL,
	NO_PROBLEM,
	SPC_UNKNOWN,
	SPC_FROM_OTHER_PRODUCT,
	SPC_FROM_OTHER_HW_VARIANT,
	SPC_FROM_OTHER_MODEL,
	SPC_DUMMY;

}
