// Stand-in for the unidentified typeface helper the code names com.c.a.a_2 (not served
// anywhere): a(...) gives the typeface for the list's small detail text, b(...) the one for its
// content text, both ones the system has; no font file is drawn or fetched.
package com.c.a;

import android.content.Context;
import android.graphics.Typeface;

public class a_2 {
    public static Typeface a(Context context) {
        return Typeface.DEFAULT;
    }

    public static Typeface b(Context context) {
        return Typeface.create("sans-serif-light", Typeface.NORMAL);
    }
}
