package com.velnenor.cs.ma.domain.sw;

/**
 * SW component type.
 * 
 *
 */
public interface SWComponentType {
}
