// Stand-in for the Cast Companion Library's TransientNetworkDisconnectionException (not served
// here). Unchecked here (the library's is an IOException), so the app's callers stay as written.
// Never thrown here: without a connection there is nothing to lose for a while.
package com.google.android.libraries.cast.companionlibrary.cast.exceptions;

public class TransientNetworkDisconnectionException extends RuntimeException {
}
