package com.velnenor.cs.ess.dist.representation.rca;

/**
 * gets RCA credentials via REST
 *
 */
public record RcaCredentialsRepresentation(String username, String password) {

}
