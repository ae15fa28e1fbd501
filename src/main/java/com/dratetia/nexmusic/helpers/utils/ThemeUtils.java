package com.dratetia.nexmusic.helpers.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Themes views with the app's drawables, looked up by name.
 */
public class ThemeUtils {

    // The view's background becomes the drawable called name, or color where there is none.
    public static void initThemeChooser(Context context, View view, String name, int color) {
        int id = drawableId(context, name);
        if (id != 0)
            view.setBackgroundResource(id);
        else
            view.setBackgroundColor(color);
    }

    // The pager's page-margin drawable becomes the drawable called name, if there is one.
    public static void setMarginDrawable(Context context, ViewPager pager, String name) {
        int id = drawableId(context, name);
        if (id != 0)
            pager.setPageMarginDrawable(id);
    }

    private static int drawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
