/*
 * Thin static wrappers over StringBuilder, Html, EditText, Window and the shared preferences, used
 * to build display strings and request parameter maps. Each alias line forwards unchanged to one
 * body, so changing that body changes every alias together. Several helpers mutate the
 * StringBuilder they are given, so a caller reusing one builder keeps the earlier text.
 */
package common.text;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

import common.util.AppUtil;

/** Text, builder and request-parameter helpers. Several names stand for one operation; they share one body. */
public class TextUtil {

    /**
     * A null start makes the StringBuilder constructor throw NullPointerException; an empty start
     * gives an empty builder.
     */
    public static StringBuilder builder(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder builderOf(String start) { return builder(start); }
    public static StringBuilder newBuilder(String start) { return builder(start); }
    public static StringBuilder startWith(String start) { return builder(start); }
    public static StringBuilder prefixed(String start) { return builder(start); }

    /** The builder's text, then the distance, then its unit. */
    public static String appendToString(StringBuilder builder, String distance, String unit) {
        // Appends onto the caller's builder, so it keeps the new text: builder("about ") with "3"
        // and "km" returns "about 3km", and the builder now holds that too.
        return builder.append(distance).append(unit).toString();
    }

    /**
     * Aliases of appendToString, with the same mutation of the builder.
     */
    public static String appendAndBuild(StringBuilder builder, String distance, String unit) { return appendToString(builder, distance, unit); }
    public static String concat(StringBuilder builder, String distance, String unit) { return appendToString(builder, distance, unit); }

    /** Shows the builder's text followed by the string resource, read as HTML. */
    public static void setHtmlText(Resources resources, int resId, StringBuilder builder, TextView view) {
        // The resource text is appended to the caller's builder before parsing, so markup split
        // across the two parts is parsed as one string and the builder keeps the combined text.
        view.setText(Html.fromHtml(builder.append(resources.getString(resId)).toString()));
    }

    public static void appendStringToView(Resources resources, int resId, StringBuilder builder, TextView view) { setHtmlText(resources, resId, builder, view); }
    public static void appendHtml(Resources resources, int resId, StringBuilder builder, TextView view) { setHtmlText(resources, resId, builder, view); }
    public static void appendHtmlText(Resources resources, int resId, StringBuilder builder, TextView view) { setHtmlText(resources, resId, builder, view); }

    /** Puts the stored preference under paramKey, and value2 under key2. */
    public static void putPrefParams(Context context, String prefKey, HashMap<String, String> params,
                                     String paramKey, String key2, String value2) {
        // A key never stored goes in as "", not null; any earlier value under paramKey is
        // replaced.
        params.put(paramKey, AppUtil.getPref(context, prefKey));
        // Put second, so when key2 equals paramKey the value2 wins.
        params.put(key2, value2);
    }

    /**
     * Nine aliases of putPrefParams; the short parameter names keep the same order.
     */
    public static void putPrefWithValue(Context c, String p, HashMap<String, String> m, String k, String k2, String v) { putPrefParams(c, p, m, k, k2, v); }
    public static void putDevice(Context c, String p, HashMap<String, String> m, String k, String k2, String v) { putPrefParams(c, p, m, k, k2, v); }
    public static void putDeviceInfo(Context c, String p, HashMap<String, String> m, String k, String k2, String v) { putPrefParams(c, p, m, k, k2, v); }
    public static void putPrefAndValue(Context c, String p, HashMap<String, String> m, String k, String k2, String v) { putPrefParams(c, p, m, k, k2, v); }
    public static void addUserParams(Context c, String p, HashMap<String, String> m, String k, String k2, String v) { putPrefParams(c, p, m, k, k2, v); }
    public static void putDeviceParams(Context c, String p, HashMap<String, String> m, String k, String k2, String v) { putPrefParams(c, p, m, k, k2, v); }
    public static void putPrefParam(Context c, String p, HashMap<String, String> m, String k, String k2, String v) { putPrefParams(c, p, m, k, k2, v); }
    public static void putStoredValue(Context c, String p, HashMap<String, String> m, String k, String k2, String v) { putPrefParams(c, p, m, k, k2, v); }
    public static void putUserParams(Context c, String p, HashMap<String, String> m, String k, String k2, String v) { putPrefParams(c, p, m, k, k2, v); }

    public static void putText(EditText field, HashMap<String, String> params, String key) {
        // Stores the raw text, untrimmed; use getTrimmedText first when surrounding spaces matter.
        params.put(key, getText(field));
    }

    public static String getText(EditText field) {
        return field.getText().toString();
    }

    public static String textOf(EditText field) { return getText(field); }
    public static String readText(EditText field) { return getText(field); }

    public static String getTrimmedText(EditText field) {
        // trim drops leading and trailing whitespace only, so "  a b " becomes "a b".
        return getText(field).trim();
    }

    public static String trimmedText(EditText field) { return getTrimmedText(field); }

    public static String toText(String value) {
        // Turns null into "" so callers can compare or append without a null check; any other
        // value, even "null", passes unchanged.
        return value == null ? "" : value;
    }

    public static int textLength(EditText field) {
        // Counts raw characters including spaces, so "  " has length 2 and is not treated as
        // empty.
        return field.getText().length();
    }

    public static int length(EditText field) { return textLength(field); }

    public static void setWindowBackground(int colour, Window window) {
        // colour is a packed ARGB int, so a zero alpha byte gives a transparent background.
        window.setBackgroundDrawable(new ColorDrawable(colour));
    }

    public static void setWindowColor(int colour, Window window) { setWindowBackground(colour, window); }
    public static void setWindowOption(int colour, Window window) { setWindowBackground(colour, window); }
}
