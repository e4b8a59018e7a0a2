package com.velnenor.cs.ma.domain.service;

/**
 * Package-private, so it cannot be used outside com.velnenor.cs.ma.domain.service.
 */
enum ExportOnly {
    YES,
    NO
}
