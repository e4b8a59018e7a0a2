package com.velnenor.cs.ma.domain.product;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Interface declaring model identifiers for devices that are prototypes (not for consumer use).
 *
 */
public interface PrototypeModelIdentifiers {

    /**
     * Prototype Manufacture Codes (MA numbers)
     */
    public Set<String> PROTOTYPE_MANUFACTURE_CODES = Collections.unmodifiableSet(new HashSet<>(Arrays
            .asList("A0000000")));

    /**
     * Prototype TAC8 (TACs)
     */
    public Set<String> PROTOTYPE_TAC_NUMBERS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList("00100300",
            "00440107", "00440195", "00440214", "00440245", "00440254", "00460101", "00460102",
            "99000000")));

    /**
     * Prototype Model names
     */
    public Set<String> PROTOTYPE_MODEL_NAMES = Collections
            .unmodifiableSet(new HashSet<>(Arrays.asList(new String[0])));

}
