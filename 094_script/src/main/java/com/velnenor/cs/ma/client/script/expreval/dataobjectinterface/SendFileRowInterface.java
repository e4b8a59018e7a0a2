/*
 * Script-method row type exposing a file length and a presentation string, optionally selected by
 * key.
 */
package com.velnenor.cs.ma.client.script.expreval.dataobjectinterface;

public interface SendFileRowInterface extends ScriptMethodRowInterface
{
    int getFileLength();

    String getPresentation();

    String getPresentation(String aKey);
}
