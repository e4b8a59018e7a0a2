/*
 * Holds one shared margin value for laying out the user interface.
 */
package com.velnenor.cs.ma3.client.emma.ui.internal;

public interface EmmaLayoutConstants
{
    int MARGIN = 10;
}
