package unnamed;

import android.content.Context;

public class DisplayUtils {
    /** Narrow screens (under 360 dp wide) get smaller button texts. */
    public static boolean useSmallText(Context context) {
        return context.getResources().getConfiguration().screenWidthDp < 360;
    }
}
