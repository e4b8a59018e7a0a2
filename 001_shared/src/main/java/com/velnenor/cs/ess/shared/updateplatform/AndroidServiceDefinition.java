/*
 * Declares reading and appending service definitions, grouped for products by security state type
 * and for software by package style; AndroidMMC keeps these as lists in maps.
 */
package com.velnenor.cs.ess.shared.updateplatform;

import com.velnenor.cs.ess.shared.updateplatform.servicedef.ServiceDefinition;

import java.util.List;

public interface AndroidServiceDefinition {

	List<ServiceDefinition> getProductServiceDefinitions(SecurityStateType pSecurityStateType);

	List<ServiceDefinition> getSoftwareServiceDefinitions(SwPkgStyle pSwPkgStyle);

	void addSoftwareServiceDefinition(SwPkgStyle pSwPkgStyle, ServiceDefinition pServiceDefinition);

	void addProductServiceDefinition(SecurityStateType pSecurityStateType, ServiceDefinition pServiceDefinition);
}
