/*
 * Declares nineteen enum constants that act as error codes, usable wherever the logging library's
 * ErrorCode interface is expected.
 */
package com.velnenor.cs.ma.fc.domain.internal;

import com.sonyericsson.cs.logging.ErrorCode;

public enum FCDomainErrorCodes implements ErrorCode {
  EC_B9_000,
  EC_B9_001,
  EC_B9_002,
  EC_B9_003,
  EC_B9_004,
  EC_B9_005,
  EC_B9_006,
  EC_B9_007,
  EC_B9_008,
  EC_B9_009,
  EC_B9_00A,
  EC_B9_00B,
  EC_B9_00C,
  EC_B9_00D,
  EC_B9_00E,
  EC_B9_00F,
  EC_B9_010,
  EC_B9_011,
  EC_B9_012
}
