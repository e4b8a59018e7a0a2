package com.velnenor.cs.ma.client.script.expreval.dataobjectinterface;

/**
 * Common base for all script methods.
 */
public interface ScriptMethodRowInterface extends ObjectInterface
{

}
