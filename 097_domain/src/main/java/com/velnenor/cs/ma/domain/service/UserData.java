package com.velnenor.cs.ma.domain.service;

/**
 * An enumeration of what to do with user data when starting a service.
 */
enum UserData
{
    /** Keep the user data when proceeding */
    Keep,
    /** Erase any user data when proceeding */
    Erase,
    /** No user data handling specified */
    None
}
