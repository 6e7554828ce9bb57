// Stand-in for the Cast Companion Library's NoConnectionException (not served here). Unchecked
// here (the library's is an IOException), so the app's callers stay as written.
package com.google.android.libraries.cast.companionlibrary.cast.exceptions;

public class NoConnectionException extends RuntimeException {
    public NoConnectionException() {
        super("No cast device is connected");
    }
}
