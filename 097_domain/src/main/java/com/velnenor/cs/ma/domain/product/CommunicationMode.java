package com.velnenor.cs.ma.domain.product;

/** Defines the communication mode used. */
public enum CommunicationMode
{
    /** Defines the mode as USB. */
    USB,
    /** Defines the mode as UART. */
    UART
}
