// Stand-in for the unidentified font helper com.font.util.FontUtils (not served anywhere): the
// player's text gets a typeface the system has; no font file is drawn or fetched.
package com.font.util;

import android.content.Context;
import android.graphics.Typeface;

public class FontUtils {
    public static Typeface getTypeface(Context context) {
        return Typeface.create("sans-serif-condensed", Typeface.NORMAL);
    }
}
