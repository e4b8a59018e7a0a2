package com.velnenor.cs.ma.client.script.expreval.dataobjectinterface;

/**
 * Common base for data type interfaces.
 */
public interface ObjectInterface
{

}
