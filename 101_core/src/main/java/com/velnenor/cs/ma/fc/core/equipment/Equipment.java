package com.velnenor.cs.ma.fc.core.equipment;

/**
 * Superclass of all equipment
 *
 */
public interface Equipment {

}
