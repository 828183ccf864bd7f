/*
 * Looks up resources by name at runtime with getIdentifier in the app's own package, so code can
 * refer to layouts, strings, styles, colors and drawables without the generated R class. A missing
 * name yields id 0, and the getters that load content (getString, getDrawable, getColor) then
 * throw Resources.NotFoundException.
 */
package com.rensara.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ResUtils {

    public static int getLayoutId(Context ctx, String name) {
        return getResourceId(ctx, name, "layout");
    }


    public static int getResourceId(Context ctx, String name, String type) {
        // type is the resource type name, such as "string" or "layout"; 0 means no resource of
        // that name and type exists.
        return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
    }

    public static int getIdId(Context ctx, String name) {

        return getResourceId(ctx, name, "id");
    }

    public static int getStyleId(Context ctx, String name) {
        return getResourceId(ctx, name, "style");
    }

    public static int getDrawableId(Context ctx, String name) {
        return getResourceId(ctx, name, "drawable");
    }

    public static Drawable getDrawable(Context ctx, String name) {
        return android.support.v4.content.ContextCompat.getDrawable(ctx, getDrawableId(ctx, name));
    }

    public static int getStringId(Context ctx, String name) {
        return getResourceId(ctx, name, "string");
    }

    public static String getString(Context ctx, String name) {
        return ctx.getResources().getString(getStringId(ctx, name));
    }

    public static int getColor(Context ctx, String name) {
        return android.support.v4.content.ContextCompat.getColor(ctx, getResourceId(ctx, name, "color"));
    }

}
