/*
 * Converts dp to pixels with the system density, rounded (10 dp at density 1.5 gives 15), and
 * reads the screen width in pixels.
 */
package by.melnefen.wace.helpers;

import android.content.Context;
import android.content.res.Resources;

public class DisplayHelper {

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
