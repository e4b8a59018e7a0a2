package com.velnenor.cs.device.io.servicelogic.mgmnt.impl;

import com.velnenor.cs.device.io.servicelogic.mgmnt.update.UpdateFilter;
import com.velnenor.cs.device.io.servicelogic.repo.ServiceLogicBundle;

import org.osgi.framework.Bundle;

/**
 * A simple name filter for updating. Accepts a {@link ServiceLogicBundle} when
 * there is no installed bundle or when the installed bundle has the same
 * symbolic name.
 */
public class NameFilter implements UpdateFilter {

   /**
    * A null installed bundle means a fresh install, so every repo bundle is accepted.
    */
   @Override
   public boolean accept(Bundle bundle, ServiceLogicBundle slb) {
      if (bundle == null) {
         return true;
      }
      return bundle.getSymbolicName().equals(slb.getSymbolicName());
   }

}
