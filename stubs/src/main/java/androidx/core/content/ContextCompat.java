// Stand-in for androidx.core ContextCompat (outside library): asks the context itself.
package androidx.core.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ContextCompat {

    public static Drawable getDrawable(Context context, int id) {
        // No fallback below API 21, unlike androidx, because Context.getDrawable only exists from
        // API 21.
        return context.getDrawable(id);
    }
}
