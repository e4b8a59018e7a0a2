package com.velnenor.cs.ma.domain.product;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Containing all model numbers for prototype products. */
public interface PrototypeModelNumbers
{
    /** Contains all of the manufacturer codes for prototype products. */
    Set<String> PROTOTYPE_MANUFACTURE_CODES =
        Collections.unmodifiableSet(new HashSet<String>(Arrays.asList("A0000000")));

    /** Contains all of the tac numbers for prototype products. */
    Set<String> PROTOTYPE_TAC_NUMBERS =
        Collections.unmodifiableSet(new HashSet<String>(Arrays.asList("00100300", "00440107",
            "00440195", "00440214", "00440245", "00440254", "00460101",
            "00460102", "99000000")));
}
