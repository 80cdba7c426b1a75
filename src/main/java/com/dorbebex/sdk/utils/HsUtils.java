/*
 * Static helpers shared by the SDK: a lazily built resource id parser, a logger, a reused toast,
 * string and int storage in one private preferences file, and dp-to-pixel conversion. The parser
 * and the preferences are built from the first context passed in, and all later calls reuse them.
 */
package com.dorbebex.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.dorbebex.common.parser.IdParser;
import com.dorbebex.common.utils.Logger;
import com.dorbebex.sdk.R;

public class HsUtils {

    private static IdParser parser;

    private static String TAG = "com.dorbebex.sdk";

    private static boolean DEBUG = true;

    /**
     * Built when the class loads, with DEBUG set to true.
     */
    private static Logger logger = new Logger(DEBUG, TAG);

    public static final String HONOR_SDK_PREFERENCE = "honor_sdk_preference";

    private static Toast mToast;

    private static SharedPreferences preferences;

    private HsUtils() {
    }

    public static Logger getLogger() {
        return logger;
    }

    public static IdParser getIdParser(Context context) {
        if (parser == null) {
            // Only the first context is used; once the parser exists, contexts passed later are
            // ignored.
            parser = new IdParser(context, R.class);
        }
        return parser;
    }

    public static void showToast(Context context, String text) {
        // One toast object is kept and its text updated, so repeated calls reuse it instead of
        // creating a new toast each time.
        if (mToast == null) {
            mToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(text);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    public static void showToast(Context context, int id) {
        String str = getIdParser(context).get(id);
        showToast(context, str);
    }

    public static void putString(Context context, String key, String value) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(HONOR_SDK_PREFERENCE, Context.MODE_PRIVATE);
        }
        // commit writes synchronously before it returns.
        preferences.edit().putString(key, value).commit();
    }

    public static String getString(Context context, String key) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(HONOR_SDK_PREFERENCE, Context.MODE_PRIVATE);
        }
        // A missing key gives an empty string here and -1 in getInt.
        return preferences.getString(key, "");
    }

    public static int getInt(Context context, String key) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(HONOR_SDK_PREFERENCE, Context.MODE_PRIVATE);
        }
        return preferences.getInt(key, -1);
    }

    public static void putInt(Context context, String key, int value) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(HONOR_SDK_PREFERENCE, Context.MODE_PRIVATE);
        }
        preferences.edit().putInt(key, value).commit();
    }

    public static int dp2px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // The cast truncates toward zero: 3dp at density 1.5 is 4.5, which gives 4.
        return (int) (dp * scale);
    }
}
