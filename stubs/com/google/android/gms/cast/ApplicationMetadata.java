// Stand-in for the Cast SDK's ApplicationMetadata (play-services-cast, not served here). It only
// reaches the app when a receiver app connects, which never happens here.
package com.google.android.gms.cast;

public final class ApplicationMetadata {
}
