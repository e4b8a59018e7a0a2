/*
 * Maps each wire format to the Objectifier that reads and writes it, so callers can select a
 * format and get the matching objectifier.
 */
package com.velnenor.cs.ma3.serviceclient.core.communication;

import com.sonyericsson.cs.ma3.common.communication.objectifiers.Objectifier;
import com.sonyericsson.cs.ma3.common.communication.objectifiers.SerialObjectifier;
import com.sonyericsson.cs.ma3.common.communication.objectifiers.XStreamXmlObjectifier;

/**
 * Here the formats to be used are declared.
 */
public class NGFormat {

    public static enum Format {
        /**
         * Each constant builds its objectifier once when the enum loads, and every user of that
         * constant shares that one instance.
         */
        XML(new XStreamXmlObjectifier()),
        SER(new SerialObjectifier());

        private final Objectifier aObjectifier;

        private Format(Objectifier objectifier) {
            aObjectifier = objectifier;
        }

        public Objectifier getObjectifier() {
            return aObjectifier;
        }
    }
    
}
