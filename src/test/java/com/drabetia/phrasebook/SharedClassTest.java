package com.drabetia.phrasebook;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedClassTest {
    @Test
    public void resourcesLinkedByAaptLoad() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Phrasebook", context.getString(R.string.app_name));
    }
}
