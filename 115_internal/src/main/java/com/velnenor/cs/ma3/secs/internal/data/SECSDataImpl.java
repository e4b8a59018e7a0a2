/*
 * Carries an authentication certificate id together with either a raw byte payload or an array of
 * unit data. Each constructor sets exactly one of the two and leaves the other null, so callers
 * must check which getter returns non-null.
 */
package com.velnenor.cs.ma3.secs.internal.data;

import com.velnenor.cs.ma3.secs.SECSData;
import com.velnenor.cs.ma3.secs.SECSUnitData;

/**
 * This class wraps SECS data used for:
 * -  simlock signature operations
 * -  remote locking
 *
 */
public class SECSDataImpl implements SECSData {
  private String aAuthCertId;

  private byte[] aSECSData;

  private SECSUnitData[] aSECSUnitData;

  public SECSDataImpl(String pAuthCertId,
                    byte[] pData) {

    aAuthCertId = pAuthCertId;
    aSECSData = pData;
    aSECSUnitData = null;
  }

  public SECSDataImpl(String pAuthCertId,
                    SECSUnitData[] pSECSUnitData) {

    aAuthCertId = pAuthCertId;
    aSECSData = null;
    aSECSUnitData = pSECSUnitData;
  }

  public String getAuthCertId() {
    return aAuthCertId;
  }

  /**
   * Returns the stored array itself, so changes made through it are seen by this object.
   */
  @Override
  public byte[] getSECSData() {
    return aSECSData;
  }

  @Override
  public SECSUnitData[] getSECSUnitData() {
    return aSECSUnitData;
  }
}
