package androidx.appcompat.view;

import android.content.Context;
import android.content.res.Resources;

/**
 * Lets the JVM verify Glide's DrawableDecoderCompat without AppCompat, as ART does: Glide then
 * meets AppCompatResources missing, catches that and loads placeholders the framework's way.
 */
public class ContextThemeWrapper extends android.view.ContextThemeWrapper {
    /**
     * Passes straight to the framework constructor.
     */
    public ContextThemeWrapper(Context base, Resources.Theme theme) {
        super(base, theme);
    }
}
