/*
 * Contract for lists of service definitions: product ones are looked up by security state type and
 * software ones by package style, with an add method for each kind.
 */
package com.velnenor.cs.ess.shared.updateplatform;

import com.velnenor.cs.ess.shared.updateplatform.servicedef.ServiceDefinition;

import java.util.List;

public interface PnxServiceDefinition
{
  public List<ServiceDefinition> getProductServiceDefinitions(SecurityStateType securityStateType);

  public List<ServiceDefinition> getSoftwareServiceDefinitions(SwPkgStyle pSwPkgStyle);

  /**
   * Software definitions are added per package style, and product definitions per security state
   * type below.
   */
  public void addSoftwareServiceDefinition(SwPkgStyle pPackageStyle,
                                           ServiceDefinition pServiceDefinition);

  public void addProductServiceDefinition(SecurityStateType pSecStateType,
                                          ServiceDefinition pServiceDefinition);
}
