package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' call status (not served here). No members are used.
 */
public class Status {
}
