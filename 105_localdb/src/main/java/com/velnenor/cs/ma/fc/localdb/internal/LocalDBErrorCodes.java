/*
 * Lists the error codes this module hands to its logger along with warnings; each constant
 * implements the logging library's ErrorCode interface.
 */
package com.velnenor.cs.ma.fc.localdb.internal;

import com.sonyericsson.cs.logging.ErrorCode;

public enum LocalDBErrorCodes implements ErrorCode {

   EC_B4_000,
   EC_B4_001,
   EC_B4_002,
   EC_B4_003,
   EC_B4_004,
   EC_B4_007,
   EC_B4_008,
   EC_B4_00B,
   EC_B4_00C,
   EC_B4_00D,
   EC_B4_00E,
   EC_B4_011,
   EC_B4_012,
   EC_B4_01B,
   EC_B4_026,
   EC_B4_027,
   EC_B4_029,
   EC_B4_02A,
   EC_B4_02B,
   EC_B4_02C,
   EC_B4_02D,
   EC_B4_030,
   ;
}
