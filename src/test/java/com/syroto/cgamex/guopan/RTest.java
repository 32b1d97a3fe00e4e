/*
 * Robolectric tests that check the app's packaged resources against the generated R constants. A
 * reflective helper turns each nested R class into a map from name to ID. Each test walks those
 * maps. It resolves resource names, reads strings, dimensions and theme attributes, inflates every
 * layout to find every ID, and opens every drawable and raw file, all through the application's
 * Context and Resources.
 */
package com.syroto.cgamex.guopan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 资源ID与打包后的资源是否一致
 */
@RunWith(RobolectricTestRunner.class)
public class RTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Resources res = context.getResources();

    /** 名称 → ID，R 中一个资源类型的全部常量 */
    private static Map<String, Integer> constants(Class<?> type) throws IllegalAccessException {
        Map<String, Integer> map = new LinkedHashMap<>();
        for (Field field : type.getFields()) {
            map.put(field.getName(), field.getInt(null));
        }
        return map;
    }

    @Test
    public void everyConstantNamesItsResource() throws Exception {
        for (Class<?> type : R.class.getClasses()) {
            for (Map.Entry<String, Integer> e : constants(type).entrySet()) {
                // R turns the dots of a style name into underscores, so every underscore is mapped
                // back. For example, a constant Theme_Light is expected as style/Theme.Light.
                String name = type == R.style.class ? e.getKey().replace('_', '.') : e.getKey();
                // The expected form is package:type/name, as in
                // com.syroto.cgamex.guopan:string/app_name, so R's Java package must match the
                // resource package.
                assertEquals(R.class.getPackage().getName() + ":" + type.getSimpleName() + "/" + name,
                        res.getResourceName(e.getValue()));
            }
        }
        // The manifest's application icon, label and theme must resolve to these same IDs.
        ApplicationInfo app = context.getApplicationInfo();
        assertEquals(R.drawable.app_icon, app.icon);
        assertEquals(R.string.app_name, app.labelRes);
        assertEquals(R.style.AppTheme, app.theme);
    }

    @Test
    public void valuesHoldTextsSizesAndThemes() throws Exception {
        for (Map.Entry<String, Integer> e : constants(R.string.class).entrySet()) {
            assertFalse(e.getKey(), res.getString(e.getValue()).isEmpty());
        }
        int[] sizes = {R.dimen.cgx_common_larger, R.dimen.cgx_common_large, R.dimen.cgx_common_medium,
                R.dimen.cgx_common_small, R.dimen.cgx_common_little};
        // Each size must be strictly greater than the next, running from larger down to little.
        // Two equal neighbours fail.
        for (int i = 1; i < sizes.length; i++) {
            assertTrue(res.getDimension(sizes[i - 1]) > res.getDimension(sizes[i]));
        }
        assertTrue(isFloating(R.style.CgxSdkDialog));
        assertFalse(isFloating(R.style.AppTheme));
    }

    /**
     * Applies the style to an empty theme with force set, then reads windowIsFloating. It yields
     * false when the style doesn't set that attribute.
     */
    private boolean isFloating(int theme) {
        Resources.Theme t = res.newTheme();
        t.applyStyle(theme, true);
        return t.obtainStyledAttributes(new int[] {android.R.attr.windowIsFloating}).getBoolean(0, false);
    }

    @Test
    public void layoutsInflateWithTheirViews() throws Exception {
        LayoutInflater inflater = LayoutInflater.from(context);
        Map<Integer, View> roots = new LinkedHashMap<>();
        // Every layout is inflated without a parent. Any inflation error fails the test.
        for (int layout : constants(R.layout.class).values()) {
            roots.put(layout, inflater.inflate(layout, null));
        }
        for (Map.Entry<String, Integer> e : constants(R.id.class).entrySet()) {
            // Each ID constant must appear in at least one inflated layout.
            assertTrue(e.getKey(), roots.values().stream().anyMatch(root -> root.findViewById(e.getValue()) != null));
        }
        View divider = roots.get(R.layout.cgx_common_dialog_bottom_bar).findViewById(R.id.cgx_common_dialog_btn_divider);
        // The divider's background must be a ColorDrawable for this cast to succeed.
        assertEquals(res.getColor(R.color.cgx_common_divider, null), ((ColorDrawable) divider.getBackground()).getColor());
        // Checks for a width of 1dp: the pixel width must equal the density within 0.5. For
        // example, density 2.0 expects 2px.
        assertEquals(res.getDisplayMetrics().density, divider.getLayoutParams().width, 0.5f);
    }

    @Test
    public void drawablesLoadAndRawFilesReadTheirLine() throws Exception {
        for (Map.Entry<String, Integer> e : constants(R.drawable.class).entrySet()) {
            assertNotNull(e.getKey(), context.getDrawable(e.getValue()));
        }
        for (Map.Entry<String, Integer> e : constants(R.raw.class).entrySet()) {
            // Only the first line of each raw file is read, and it must be non-empty.
            try (BufferedReader in = new BufferedReader(new InputStreamReader(res.openRawResource(e.getValue())))) {
                assertFalse(e.getKey(), in.readLine().isEmpty());
            }
        }
    }
}
