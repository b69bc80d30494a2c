package util;

import android.content.Context;

public class ContextColors {

    public static int getColor(Context context, int colorRes) {
        return context.getColor(colorRes);
    }
}
