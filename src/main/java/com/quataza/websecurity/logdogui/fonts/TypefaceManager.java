/*
 * Loads font files from the app's assets by family and weight, caches each loaded Typeface by file
 * name, and applies a typeface to every TextView inside a view tree. The static block fills
 * familyFontFiles once, with a weight-to-file table per family. getTypeface picks the table for
 * defaultFamily, which nothing here changes from ROBOTO, and passes the file name to loadTypeface.
 * ICON_FONT has no table; icon glyphs come from getIconTypeface, which loads a single file
 * directly.
 */
package com.quataza.websecurity.logdogui.fonts;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quataza.websecurity.logdogcommon.QuataZaCommon;

import java.util.HashMap;

public class TypefaceManager {
    public static enum FontFamily {
        ROBOTO,
        OPEN_SANS,
        OPEN_SANS_HEBREW,
        ICON_FONT

    }
    public static enum FontWeight {
        REGULAR,
        LIGHT,
        BOLD,
        BLACK,
        MEDIUM
    }
    /**
     * Keyed by asset path. Each file is created from assets on first request, and the same
     * Typeface instance is returned on later calls.
     */
    private static HashMap<String, Typeface> typefaceCache = new HashMap<>();
    /**
     * Per-family tables are keyed by FontWeight.ordinal(). ROBOTO, OPEN_SANS and OPEN_SANS_HEBREW
     * are filled in, but ICON_FONT has no entry, so looking up ICON_FONT returns null.
     */
    private static HashMap<FontFamily, SparseArray<String>> familyFontFiles = new HashMap<>();
    private static FontFamily defaultFamily = FontFamily.ROBOTO;

    static {
        SparseArray<String> robotoFontValues = new SparseArray<>();
        robotoFontValues.put(FontWeight.REGULAR.ordinal(), "Roboto-Regular.ttf");
        robotoFontValues.put(FontWeight.LIGHT.ordinal(), "Roboto-Light.ttf");
        robotoFontValues.put(FontWeight.BOLD.ordinal(), "Roboto-Bold.ttf");
        robotoFontValues.put(FontWeight.BLACK.ordinal(), "Roboto-Black.ttf");
        robotoFontValues.put(FontWeight.MEDIUM.ordinal(), "Roboto-Medium.ttf");

        familyFontFiles.put(FontFamily.ROBOTO, robotoFontValues);

        SparseArray<String> openSansHebFontValues = new SparseArray<>();
        openSansHebFontValues.put(FontWeight.REGULAR.ordinal(), "opensanshebrew/OpenSansHebrew-Regular.ttf");
        openSansHebFontValues.put(FontWeight.LIGHT.ordinal(), "opensanshebrew/OpenSansHebrew-Light.ttf");
        openSansHebFontValues.put(FontWeight.BOLD.ordinal(), "opensanshebrew/OpenSansHebrew-Bold.ttf");
        // BLACK maps to the ExtraBold file in this family.
        openSansHebFontValues.put(FontWeight.BLACK.ordinal(), "opensanshebrew/OpenSansHebrew-ExtraBold.ttf");
        // MEDIUM reuses the Regular file, so these two weights render identically in this family.
        openSansHebFontValues.put(FontWeight.MEDIUM.ordinal(), "opensanshebrew/OpenSansHebrew-Regular.ttf");

        familyFontFiles.put(FontFamily.OPEN_SANS_HEBREW, openSansHebFontValues);

        SparseArray<String> openSansFontValues = new SparseArray<>();
        openSansFontValues.put(FontWeight.REGULAR.ordinal(), "opensans/OpenSans-Regular.ttf");
        openSansFontValues.put(FontWeight.LIGHT.ordinal(), "opensans/OpenSans-Light.ttf");
        openSansFontValues.put(FontWeight.BOLD.ordinal(), "opensans/OpenSans-Bold.ttf");
        openSansFontValues.put(FontWeight.BLACK.ordinal(), "opensans/OpenSans-ExtraBold.ttf");
        // MEDIUM maps to Semibold for Open Sans.
        openSansFontValues.put(FontWeight.MEDIUM.ordinal(), "opensans/OpenSans-Semibold.ttf");

        familyFontFiles.put(FontFamily.OPEN_SANS, openSansFontValues);
    }

    /**
     * Resolves the weight in the default family, then restyles every TextView below rootView.
     */
    public static void applyToViews(ViewGroup rootView, FontWeight weight) {
        Typeface typeface = getTypeface(rootView.getContext(), weight);
        applyTypeface(rootView, typeface);
    }

    /**
     * Walks the tree depth-first, recursing into nested ViewGroups and changing only TextView
     * leaves, including subclasses. Each TextView also gets SUBPIXEL_TEXT_FLAG ORed into its paint
     * flags so the flags it already has are kept. Views that are neither groups nor text views are
     * left untouched.
     */
    public static void applyTypeface(ViewGroup rootView, Typeface typeface) {
        int viewCount = rootView.getChildCount();
        for ( int i = 0; i < viewCount; i++) {
            View view = rootView.getChildAt(i);
            if (view instanceof  ViewGroup) {
                applyTypeface((ViewGroup)view, typeface);
            }
            else if ( view instanceof TextView) {
                ((TextView)view).setTypeface(typeface);
                ((TextView)view).getPaint().setFlags(((TextView)view).getPaint().getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            }
        }

    }

    /**
     * Example: BOLD with the default ROBOTO family resolves to Roboto-Bold.ttf, which is then
     * loaded or taken from the cache.
     */
    public static Typeface getTypeface(Context context, FontWeight weight) {
        return loadTypeface(context, familyFontFiles.get(defaultFamily).get(weight.ordinal()));
    }

    /**
     * The first call for a file name creates the Typeface from the assets and stores it. Later
     * calls find it non-null and return the stored instance.
     */
    public static Typeface loadTypeface(Context context, String fileName) {
        if ( typefaceCache.get(fileName) == null) {
            typefaceCache.put(fileName, Typeface.createFromAsset(context.getAssets(), fileName));
        }
        return typefaceCache.get(fileName);
    }

    /**
     * Takes its context from QuataZaCommon's config rather than from a caller, so it needs no
     * arguments. icomoon.ttf goes into the same cache as the text fonts.
     */
    public static Typeface getIconTypeface() {
        return loadTypeface(QuataZaCommon.getInstance().getConfig().getContext(), "icomoon.ttf");
    }
}
