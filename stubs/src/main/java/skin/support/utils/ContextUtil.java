// Stand-in for the skin library's ContextUtil (the forked skin.support is served by no registry):
// hands out the running application's context.
package skin.support.utils;

import android.content.Context;

public class ContextUtil {
    private static Context sAppContext;

    public static Context getAppContext() {
        if (sAppContext == null) {
            try {
                sAppContext = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                throw new IllegalStateException("no application context", e);
            }
        }
        return sAppContext;
    }
}
