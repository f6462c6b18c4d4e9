package com.zenvozo.carrymap;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.Resources;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The resource step pins each resource to the id that the hand-written R classes give it. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void handWrittenIdsNameTheirResources() {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        assertEquals("left_in_trans_anim",
                resources.getResourceEntryName(com.zenvozo.carrymap.base.R.anim.left_in_trans_anim));
        assertEquals("act_slide_in_right",
                resources.getResourceEntryName(com.zenvozo.ade.R.anim.act_slide_in_right));
        assertEquals("AppTheme", resources.getResourceEntryName(com.zenvozo.carrymap.base.R.style.AppTheme));
        assertEquals("provider_paths", resources.getResourceEntryName(com.zenvozo.carrymap.base.R.xml.provider_paths));
    }
}
