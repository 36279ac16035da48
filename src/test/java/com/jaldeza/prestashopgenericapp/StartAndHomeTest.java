package com.jaldeza.prestashopgenericapp;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartAndHomeTest {

    @Test
    public void launcherOpensHomeBuiltFromTheShopsData() throws Exception {
        MainActivity main = ShopTestSupport.startAppToHome();
        List<String> texts = ShopTestSupport.visibleTexts(main.getWindow().getDecorView());
        // a top-level category of the seed and a product of its home lists
        assertTrue(texts.toString(), texts.contains("Clothes"));
        assertTrue(texts.toString(), texts.contains("Ceramic Mug"));
        // the launcher opens home once, not a second time over it
        ShopTestSupport.settle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
