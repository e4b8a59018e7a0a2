package com.sonyericsson.cs.ma3.common.data.serviceclient;

import java.io.Serializable;

/**
 * The result of synchronizing an icon: either the icon to synchronize ({@link DataIconSynch}) or
 * an error ({@link DataIconSynchError}).
 */
public abstract class DataIconSynchResult implements Serializable {

    private static final long serialVersionUID = 1L;
}
