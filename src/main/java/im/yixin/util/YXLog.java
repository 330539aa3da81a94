/*
 * Static wrappers over android.util.Log at the d, i and e levels. The tag is
 * clazz.getSimpleName(), so each call needs a non-null class.
 */
package im.yixin.util;

import android.util.Log;

/**
 * Logs through android.util.Log, tagged with the calling class's simple name.
 */
public class YXLog {

    public static void d(Class<?> clazz, String msg) {
        Log.d(clazz.getSimpleName(), msg);
    }

    public static void i(Class<?> clazz, String msg) {
        Log.i(clazz.getSimpleName(), msg);
    }

    public static void e(Class<?> clazz, String msg) {
        Log.e(clazz.getSimpleName(), msg);
    }

    public static void e(Class<?> clazz, String msg, Throwable tr) {
        Log.e(clazz.getSimpleName(), msg, tr);
    }
}
