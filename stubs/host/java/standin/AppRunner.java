package standin;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrolio.twdsaw.vn.MainActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: runs the app under Robolectric (the Android host). It launches MainActivity
 * with the Unity player stand-in, starts the local stand-in servers, then plays the script named
 * by -Dscript, one step a line, as Unity's C# and the device would:
 * <pre>
 * call  &lt;class&gt; &lt;method&gt; [json args]   static call as AndroidJavaClass.CallStatic; "$activity" is the activity;
 *                                        $=name is that field of the last call's result
 * get   &lt;class&gt; &lt;field&gt;                 static field, as GetStatic
 * set   &lt;class&gt; &lt;field&gt; &lt;json&gt;          static field, as SetStatic
 * activity &lt;method&gt; [json args]         Android calls the activity (onActivityResult, ...)
 * intent {json extras}                   a new intent reaches the activity (a notification tap)
 * tap   &lt;id name, number or text&gt;       (&lt;id&gt;#n: the view shown with it under the n topmost ones)
 * longtap &lt;same&gt;   touch &lt;same&gt;          a long press; a finger down and up on its middle (a link takes it)
 * pick  &lt;file&gt;                           the picker the app opened answers with the file
 * type &lt;id&gt; &lt;text&gt;   key &lt;ENTER, DONE, BACK, ...&gt;   back   wait &lt;ms&gt;
 * hold  &lt;id&gt; &lt;ms&gt; &lt;file&gt;   a finger held on the view for ms, then lifted; the microphone hears the file
 * permission allow|deny                  the user answers the permission request the app made
 * screenshot &lt;file.png&gt;
 * </pre>
 * Each toast shown is printed. A step that meets a library that does not load under Robolectric
 * (a LinkageError: gif-drawable's native decoder) is printed and ends there; the script goes on.
 * Its name keeps it out of the plain test run: mvn -q test -Dtest=AppRunner -Dsurefire.rerunFailingTestsCount=0 -Dscript=scripts/start.txt
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {

    private ActivityController<MainActivity> controller;
    private Activity activity;
    private String last = "{}";

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        // The device's own id, which a fresh Robolectric device lacks.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, Long.toHexString(new Random().nextLong()));
        StandIns.startAll();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle(100);
        int toasts = 0;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script", "scripts/start.txt")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                step(line);
            } catch (LinkageError e) {
                // a library that does not load here (gif-drawable's native decoder): the step ends
                System.out.println("! " + e);
            }
            idle(50);
            startServices();
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast " + ShadowToast.getTextOfLatestToast());
            }
        }
    }

    private void step(String line) throws Exception {
        String[] p = line.split("\\s+", 4);
        switch (p[0]) {
            case "call": {
                Object result = invoke(Class.forName(p[1]), null, p[2], p.length > 3 ? fill(p[3]) : "[]");
                last = String.valueOf(result);
                System.out.println("= " + result);
                break;
            }
            case "get":
                System.out.println("= " + field(p[1], p[2]).get(null));
                break;
            case "set": {
                Field f = field(p[1], p[2]);
                f.set(null, convert(JsonParser.parseString(p[3]), f.getType()));
                break;
            }
            case "activity":
                System.out.println("= " + invoke(activity.getClass(), activity, p[1], line.split("\\s+", 3).length > 2 ? line.split("\\s+", 3)[2] : "[]"));
                break;
            case "intent": {
                Intent intent = new Intent(activity, activity.getClass());
                JsonParser.parseString(line.substring(7)).getAsJsonObject().entrySet()
                        .forEach(e -> intent.putExtra(e.getKey(), e.getValue().getAsString()));
                controller.newIntent(intent);
                break;
            }
            case "tap": {
                View v = find(line.substring(4).trim());
                // a finger on a text reaches the nearest view that takes clicks (a list row)
                while (!v.isClickable() && v.getParent() instanceof View) {
                    v = (View) v.getParent();
                }
                if (!v.performClick()) {
                    v.callOnClick();
                }
                break;
            }
            case "pick": {
                // the picker the app opened answers with the file
                Intent asked = shadowOf(activity).peekNextStartedActivityForResult().intent;
                shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(p[1]).getAbsoluteFile())));
                break;
            }
            case "touch": {
                // a finger down and up on the middle of the view: a link in a text takes it
                View v = find(line.substring(5).trim());
                for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                    v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, v.getWidth() / 2f, v.getHeight() / 2f, 0));
                }
                break;
            }
            case "hold": {
                View v = find(p[1]);
                Microphone.heard = new File(p[3]);
                long down = SystemClock.uptimeMillis();
                v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
                v.dispatchTouchEvent(MotionEvent.obtain(down, down + Long.parseLong(p[2]), MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
                break;
            }
            case "permission": {
                // the system's dialog for the permissions the app asked for
                Intent asked = shadowOf(activity).peekNextStartedActivityForResult().intent;
                String[] names = asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                int[] results = new int[names.length];
                Arrays.fill(results, "allow".equals(p[1]) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                if ("allow".equals(p[1])) {
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
                }
                shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
                break;
            }
            case "longtap":
                find(line.substring(8).trim()).performLongClick();
                break;
            case "type": {
                String[] q = line.split("\\s+", 3);
                ((EditText) find(q[1])).setText(q.length > 2 ? q[2] : "");
                break;
            }
            case "back": {
                View root = windows().get(windows().size() - 1);
                root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            }
            case "key": {
                int code = KeyEvent.keyCodeFromString("KEYCODE_" + p[1]);
                View focus = windows().get(windows().size() - 1).findFocus();
                if (p[1].equals("DONE")) { // the soft keyboard's Done: an editor action with no key event
                    ((TextView) focus).onEditorAction(EditorInfo.IME_ACTION_DONE);
                    break;
                }
                focus.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                focus.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                break;
            }
            case "wait":
                idle(Long.parseLong(p[1]));
                break;
            case "screenshot":
                screenshot(p[1]);
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + line);
        }
    }

    /** Android runs the services that the app started. */
    private static void startServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        }
    }

    private static Field field(String cls, String name) throws Exception {
        Field f = Class.forName(cls).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Runs the main looper, in real time so that servers and threads can answer. */
    private static void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    /** "$=name" stands for that field of the last call's result (a JSON object), as the game reads it. */
    private String fill(String args) {
        Matcher m = Pattern.compile("\\$=(\\w+)").matcher(args);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(out, Matcher.quoteReplacement(JsonParser.parseString(last).getAsJsonObject().get(m.group(1)).toString()));
        }
        return m.appendTail(out).toString();
    }

    private Object invoke(Class<?> cls, Object target, String name, String json) throws Exception {
        JsonArray args = JsonParser.parseString(json).getAsJsonArray();
        List<Method> candidates = new ArrayList<>();
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.size()
                        && (target != null || Modifier.isStatic(m.getModifiers()))) {
                    candidates.add(m);
                }
            }
        }
        Exception last = new NoSuchMethodException(cls.getName() + "." + name + "/" + args.size());
        for (Method m : candidates) {
            Object[] values;
            try {
                values = new Object[args.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = convert(args.get(i), m.getParameterTypes()[i]);
                }
            } catch (RuntimeException e) {
                last = e;
                continue;
            }
            m.setAccessible(true);
            Object result = m.invoke(target, values);
            return result != null && result.getClass().isArray() ? Arrays.deepToString(new Object[]{result}) : result;
        }
        throw last;
    }

    private Object convert(JsonElement e, Class<?> type) {
        if (e.isJsonNull()) {
            if (type.isPrimitive()) {
                throw new IllegalArgumentException("null for " + type);
            }
            return null;
        }
        if (e.isJsonPrimitive() && "$activity".equals(e.getAsString())
                && (Activity.class.isAssignableFrom(type) || Context.class == type)) {
            return activity;
        }
        if (type == String.class) {
            return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }
        if (type == int.class || type == Integer.class) return e.getAsInt();
        if (type == long.class || type == Long.class) return e.getAsLong();
        if (type == boolean.class || type == Boolean.class) {
            if (!e.getAsJsonPrimitive().isBoolean()) throw new IllegalArgumentException("not a boolean");
            return e.getAsBoolean();
        }
        if (type == double.class || type == Double.class) return e.getAsDouble();
        if (type == float.class || type == Float.class) return e.getAsFloat();
        if (type.isArray()) {
            JsonArray a = e.getAsJsonArray();
            Object array = Array.newInstance(type.getComponentType(), a.size());
            for (int i = 0; i < a.size(); i++) {
                Array.set(array, i, convert(a.get(i), type.getComponentType()));
            }
            return array;
        }
        if (type.isInterface() && e.isJsonPrimitive() && e.getAsString().startsWith("$proxy")) {
            return proxy(type);
        }
        if (e.isJsonObject()) {
            // An object the game builds (AndroidJavaObject): org.json's JSONObject, or a bean from its fields.
            try {
                return type == org.json.JSONObject.class ? new org.json.JSONObject(e.toString()) : new Gson().fromJson(e, type);
            } catch (org.json.JSONException x) {
                throw new IllegalArgumentException(x);
            }
        }
        throw new IllegalArgumentException("can't pass " + e + " as " + type.getName());
    }

    /** The game's side of an interface (an AndroidJavaProxy in C#): prints each call made on it. */
    private static Object proxy(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            if (m.getDeclaringClass() == Object.class) {
                return m.getName().equals("toString") ? "proxy " + type.getSimpleName() : m.getName().equals("hashCode") ? 0 : p == a[0];
            }
            System.out.println("<< " + type.getSimpleName() + "." + m.getName() + (a == null ? "[]" : Arrays.deepToString(a)));
            return m.getReturnType() == String.class ? "" : m.getReturnType() == boolean.class ? false : null;
        });
    }

    @SuppressWarnings("unchecked")
    private static List<View> windows() throws Exception {
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        return new ArrayList<>((List<View>) views.get(instance));
    }

    /** An id "name#n" passes over the n topmost views shown with it (a list's rows share their ids). */
    private View find(String key) throws Exception {
        List<View> roots = windows();
        int last = key.matches(".+#\\d+") ? Integer.parseInt(key.substring(key.lastIndexOf('#') + 1)) : -1;
        key = last >= 0 ? key.substring(0, key.lastIndexOf('#')) : key;
        int id = key.matches("\\d+") ? Integer.parseInt(key) : activity.getResources().getIdentifier(key, "id", activity.getPackageName());
        for (int i = roots.size() - 1; i >= 0; i--) {
            List<View> shown = new ArrayList<>();
            shownById(roots.get(i), id, shown);
            View v = id == 0 || shown.size() <= Math.max(last, 0) ? null : shown.get(Math.max(last, 0));
            if (v == null) {
                v = byText(roots.get(i), key);
            }
            if (v != null && v.isShown()) {
                return v;
            }
        }
        throw new IllegalArgumentException("no view shown with id or text: " + key);
    }

    /** The shown views with the id, the topmost first (pages hidden or below the top one hold the same ids). */
    private static void shownById(View v, int id, List<View> shown) {
        if (v.getId() == id && v.isShown()) {
            shown.add(v);
        }
        for (int i = v instanceof ViewGroup ? ((ViewGroup) v).getChildCount() - 1 : -1; i >= 0; i--) {
            shownById(((ViewGroup) v).getChildAt(i), id, shown);
        }
    }

    private static View byText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View found = byText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void screenshot(String file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View root : windows()) {
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot " + file + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
    }
}
