/*
 * Stand-in for Google Play services' API client (com.google.android.gms.common.api): the app only
 * declares a field of this type, so it is an empty type.
 */
package com.google.android.gms.common.api;

public abstract class GoogleApiClient {
}
