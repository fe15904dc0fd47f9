/*
 * Static helpers that read and write strings and URIs in the default SharedPreferences, each key
 * being the text of a string resource id. A URI is stored as its string form and parsed back on
 * read. An absent key reads as null.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;

import com.obratix.full.R;

import java.util.ArrayList;
import java.util.List;

public class UriPrefs {
    /**
     * Throwing here keeps the class from being instantiated, even by reflection.
     */
    private UriPrefs() {
        throw new UnsupportedOperationException();
    }

    private static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Nullable
    public static String getStringPref(int resId, Context context) {
        return getPrefs(context).getString(context.getString(resId), null);
    }

    @Nullable
    private static String getStringOrDefault(int resId, int defaultValueResId, Context context) {
        String value;
        value = getStringPref(resId, context);
        if (value == null) {
            value = context.getString(defaultValueResId);
            putString(resId, value, context);
        }
        return value;
    }

    public static void putString(int resId, String value, Context context) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(context.getString(resId), value);
        editor.apply();
    }


    public static Uri getUriPref(int resKey, Context context) {
        String uriStr = getPrefs(context).getString(context.getString(resKey), null);
        return uriStr != null ? Uri.parse(uriStr) : null;
    }


    public static Uri[] getExtSdCardUris(Context context) {
        List<Uri> uris = new ArrayList<Uri>();
        Uri uri = getUriPref(R.string.key_internal_uri_extsdcard_input, context);
        if (uri != null) {
            uris.add(uri);
        }


        // The array holds zero or one URI, depending on whether the external SD card key is set.
        return uris.toArray(new Uri[uris.size()]);
    }

    public static void putUri(int resId, @Nullable Uri pathUri, Context context) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        if (pathUri == null) {
            // For SharedPreferences, putting a null string is the same as removing the key, so a
            // later getUriPref returns null.
            editor.putString(context.getString(resId), null);
        } else {
            editor.putString(context.getString(resId), pathUri.toString());
        }
        editor.apply();
    }

}
