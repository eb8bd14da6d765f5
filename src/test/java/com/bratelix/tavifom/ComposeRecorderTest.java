package com.bratelix.tavifom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.ComposeContent;
import unnamed.ComposeHost;
import unnamed.ComposeRecorder;
import unnamed.ComposerDefaults;

@RunWith(RobolectricTestRunner.class)
public class ComposeRecorderTest {

    @Test
    public void rememberedValuesTakeSlotsInCallOrderAndAnswerEmptyTheFirstTime() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Object> seen = new ArrayList<>();
        ComposeRecorder recorder = ComposeHost.setContent(activity, new ComposeContent(1, true, (c, changed) -> {
            seen.add(c.rememberedValue());
            c.updateRememberedValue("first");
            seen.add(c.changed("name"));
            // A later call reads its own slot: still empty, not the value stored just before.
            seen.add(c.rememberedValue());
            c.updateRememberedValue("second");
        }));
        assertEquals(3, seen.size());
        assertSame(ComposerDefaults.EMPTY, seen.get(0));
        assertTrue((Boolean) seen.get(1));
        assertSame(ComposerDefaults.EMPTY, seen.get(2));
        // The next slot after the stored ones is empty too: an update fills the slot read, adds none.
        assertSame(ComposerDefaults.EMPTY, recorder.rememberedValue());
    }
}
