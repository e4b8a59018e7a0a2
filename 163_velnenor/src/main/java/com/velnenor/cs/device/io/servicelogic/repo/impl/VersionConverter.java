/*
 * Lets XStream read an element's text as an OSGi Version; writing uses the version's toString
 * through the base class.
 */
package com.velnenor.cs.device.io.servicelogic.repo.impl;

import com.thoughtworks.xstream.converters.basic.AbstractSingleValueConverter;

import org.osgi.framework.Version;

public class VersionConverter extends AbstractSingleValueConverter {

    @Override
    @SuppressWarnings("rawtypes")
    public boolean canConvert(Class clazz) {
        return clazz.equals(Version.class);
    }

    @Override
    public Object fromString(String str) {
        // Throws IllegalArgumentException for text that is not a valid version, such as 1.x.
        return new Version(str);
    }
}
