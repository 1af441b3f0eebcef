/*
 * Robolectric tests for Util's stored preferences: the app-open count and rated flag that decide
 * the rate dialog, the saved YouTube key with its default, and the bundled fonts. Each test starts
 * from the fresh application state that Robolectric gives every test.
 */
package com.telvomex.sindhisongs.util;

import static org.junit.Assert.*;

import android.content.Context;

import com.telvomex.sindhisongs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void rateDialogComesEveryThirdOpenUntilTheAppIsRated() {
        // With nothing stored, the count reads 1 and no dialog is due.
        assertEquals(1, Util.getAppOpenCount(context));
        assertFalse(Util.shouldShowRateDialog(context));
        Util.updateAppOpenCount(context);
        Util.updateAppOpenCount(context);
        assertFalse(Util.shouldShowRateDialog(context));
        // The third update brings the count to 3, where the dialog becomes due.
        Util.updateAppOpenCount(context);
        assertEquals(3, Util.getAppOpenCount(context));
        assertTrue(Util.shouldShowRateDialog(context));

        Util.saveAppRatedToTrue(context);
        assertTrue(Util.getAppRated(context));
        // Once the app is rated, the dialog stays off even at a count of 3.
        assertFalse(Util.shouldShowRateDialog(context));
    }

    @Test
    public void youtubeKeyDefaultsToDevnameAndFontsComeFromTheAssets() {
        assertEquals(context.getString(R.string.devname), Util.getYoutubeApiKey(context));
        Util.saveYoutubeApiKey(context, "other-key");
        assertEquals("other-key", Util.getYoutubeApiKey(context));
        for (String font : new String[]{Util.MUKTAVANI_MEDIUM, Util.MUKTAVANI_SEMIBOLD, Util.MUKTAVANI_BOLD}) {
            // Each font name must resolve to a typeface loaded from the app's assets.
            assertNotNull(Util.getTypeface(context, font));
        }
    }
}
