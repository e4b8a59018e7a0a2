package com.sonyericsson.cs.ma3.common.data.ng;

import java.io.Serializable;

/**
 * Marks the classes of the objects stored as resources in the generated storage, which an
 * objectifier turns back into objects (from serialized or XML form).
 */
public interface Binarifiable extends Serializable {
}
