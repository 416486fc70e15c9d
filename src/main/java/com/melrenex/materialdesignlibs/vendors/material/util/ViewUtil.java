/*
 * Small view helpers: an id generator, a state-array lookup and a frame duration. Before API 17
 * the id generator uses its own atomic counter; on API 17 and later it uses the platform's
 * generateViewId. hasState reports whether a drawable state array holds a given state.
 */
package com.melrenex.materialdesignlibs.vendors.material.util;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewUtil {

    /**
     * Integer division gives 16 ms per frame, not 16.67.
     */
    public static final long FRAME_DURATION = 1000/60;

    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    @SuppressLint("NewApi")
    public static int generateViewId() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            for (;;) {
                // If another thread changes the counter between this get and compareAndSet, the
                // swap fails and the loop retries. Each caller therefore gets a distinct id.
                final int result = sNextGeneratedId.get();
                // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
                int newValue = result + 1;
                if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
                // Example: when the counter holds 0x00FFFFFF, that value is returned and the
                // counter is reset to 1.
                if (sNextGeneratedId.compareAndSet(result, newValue)) {
                    return result;
                }
            }
        } else {
            return View.generateViewId();
        }
    }

    public static boolean hasState(final int[] stateSet, final int state) {
        // A null state set counts as empty, so the result is false.
        final int stateSetLength = stateSet != null ? stateSet.length : 0;
        for (int i = 0; i < stateSetLength; i++) {
            if (stateSet[i] == state) {
                return true;
            }
        }
        return false;
    }
}
