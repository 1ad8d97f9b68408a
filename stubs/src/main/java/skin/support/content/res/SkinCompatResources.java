// Stand-in for the skin library's SkinCompatResources (the forked skin.support is served by no
// registry). No skin package is ever loaded here, so every lookup answers from the app's own
// resources and the "dynamic only" lookups (loaded skin) find nothing.
package skin.support.content.res;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import skin.support.utils.ContextUtil;

public class SkinCompatResources {
    private static final SkinCompatResources sInstance = new SkinCompatResources();

    public static SkinCompatResources getInstance() {
        return sInstance;
    }

    /** The resources skinned lookups read: the app's own, as no skin is loaded. */
    public Resources getSkinResources() {
        return ContextUtil.getAppContext().getResources();
    }

    public static int getColor(Context context, int resId) {
        return context.getResources().getColor(resId);
    }

    /** The id of the named resource of this type, or 0 when the app has none. */
    public static int getResourceId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static Drawable getDrawable(Context context, String name) {
        return getDrawableLocalOnly(context, name);
    }

    /** The named drawable of the app, or null when it has none. */
    public static Drawable getDrawableLocalOnly(Context context, String name) {
        int id = getResourceId(context, name, "drawable");
        return id == 0 ? null : context.getResources().getDrawable(id);
    }

    /** The named drawable of a loaded skin package: none is loaded, so null. */
    public static Drawable getDrawableDynamicOnly(Context context, String name) {
        return null;
    }
}
