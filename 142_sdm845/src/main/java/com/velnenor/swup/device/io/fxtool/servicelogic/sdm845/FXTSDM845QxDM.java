package com.velnenor.swup.device.io.fxtool.servicelogic.sdm845;

import com.velnenor.swup.device.io.fxtool.servicelogic.sdm630.FXTSDM630QxDM;

/**
 * The QxDM service (enable, enable once with USB debug, disable) of the SDM845 platform: the SDM630
 * one, whose service logic the SDM845 platform shares.
 */
class FXTSDM845QxDM extends FXTSDM630QxDM {
}
