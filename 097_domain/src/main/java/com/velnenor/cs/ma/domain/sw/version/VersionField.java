/*
 * Implemented by each version field to give the text form used when fields are joined.
 */
package com.velnenor.cs.ma.domain.sw.version;

interface VersionField
{
    String getAsString();
}
