/*
 * Wraps a server info representation and reports which environment name to show: an empty Optional
 * when the environment class is production, otherwise the environment name in upper case.
 */
package com.velnenor.swup.ecs.communication.impl.representations;

import com.velnenor.cs.ess.dist.representation.serverinfo.ServerInfoRepresentation;
import com.velnenor.swup.ecs.communication.api.ServerInfo;

import java.util.Optional;

public class ECSServerInfoImpl implements ServerInfo {

    private final ServerInfoRepresentation aEnvironment;
    private final String PRODUCTION = "PROD";

    public ECSServerInfoImpl(ServerInfoRepresentation pEnvironment) {

        this.aEnvironment = pEnvironment;
    }

    @Override
    public Optional<String> getEnvironmentNameToDisplay() {
        // The class test is an exact, case-sensitive match on "PROD", so "prod" is not treated as
        // production; for example, class "TEST" with name "qa1" yields Optional.of("QA1").
        return Optional.ofNullable((aEnvironment.getEnvironmentClass().equals(PRODUCTION)) ? null : aEnvironment.getEnvironmentName()
                .toUpperCase());
    }

}
