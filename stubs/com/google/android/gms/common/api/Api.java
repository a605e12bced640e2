// Stand-in for Google Play services (device service, not rebuilt): an API a GoogleApiClient can be
// built with (the app uses Wearable.API).
package com.google.android.gms.common.api;

public final class Api {
}
