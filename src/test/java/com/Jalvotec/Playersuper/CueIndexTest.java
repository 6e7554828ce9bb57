package com.Jalvotec.Playersuper;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class CueIndexTest {

    /** CueIndex has no way in for its cues, so they are set as VideoViewEx13 would receive them: seconds. */
    private static void set(CueIndex index, String name, Object value) throws Exception {
        Field field = CueIndex.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(index, value);
    }

    @Test
    public void theCueAtAPlaybackTimeInMillisecondsIsShown() throws Exception {
        CueIndex index = new CueIndex();
        set(index, "starts", new ArrayList<>(List.of(0d, 2d, 10d)));
        set(index, "durations", new ArrayList<>(List.of(2d, 3d, 20d)));
        set(index, "texts", new ArrayList<>(List.of("a", "b", "c")));

        assertEquals("a", index.getTextAt(1000));
        // 4 s is past b's 3 s duration but inside 2 s .. 5 s.
        assertEquals("b", index.getTextAt(4000));
        // 5.2 s is after b and before c starts.
        assertEquals("", index.getTextAt(5200));
        assertEquals("c", index.getTextAt(11000));
    }
}
