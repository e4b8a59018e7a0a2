/*
 * Enumerates update-flow stages; UpdateFlow holds the current one through setCurrentStep.
 */
package com.velnenor.cs.ma3.updateservice.model;

public enum FlowStep {
	Startup,
	Welcome,
	Product,
	Connect,
	Confirm,
	Install,
	Finished;
}
