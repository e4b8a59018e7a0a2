/**
 * Declares the shared module, which needs Guava and the Jackson annotations and exports its shared
 * packages for other modules to use.
 */
module ess.shared{
	requires com.google.common;
	requires com.fasterxml.jackson.annotation;

	exports com.velnenor.cs.ess.shared;
	exports com.velnenor.cs.ess.shared.hwsetup;
	exports com.velnenor.cs.ess.shared.identifier;
	exports com.velnenor.cs.ess.shared.login;
	exports com.velnenor.cs.ess.shared.service;
	exports com.velnenor.cs.ess.shared.service.security;
	exports com.velnenor.cs.ess.shared.software;
	exports com.velnenor.cs.ess.shared.util;

}
