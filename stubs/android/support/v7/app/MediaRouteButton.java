// Stand-in for mediarouter-v7's MediaRouteButton (support 28.0.0's mediarouter is not served): a
// plain view; it would open the cast-device chooser, but no device is ever found here.
package android.support.v7.app;

import android.content.Context;
import android.view.View;

public class MediaRouteButton extends View {
    public MediaRouteButton(Context context) {
        super(context);
    }
}
