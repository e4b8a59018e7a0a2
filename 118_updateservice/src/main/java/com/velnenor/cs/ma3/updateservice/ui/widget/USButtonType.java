package com.velnenor.cs.ma3.updateservice.ui.widget;

/**
 * Type of the button (which symbol to use).
 */
public enum USButtonType {

    /** Has a right pointing arrow */
    FORWARD,
    /** Has a left pointing arrow */
    BACK,
    /** Has a cross */
    STOP;

}
