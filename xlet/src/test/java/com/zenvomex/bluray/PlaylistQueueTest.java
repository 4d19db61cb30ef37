/*
 * Tests for PlaylistQueue, built from a name, a colon and comma-separated entries, checking entry
 * order, exhaustion and the trailing LOOP marker.
 */
package com.zenvomex.bluray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlaylistQueueTest
{
    @Test
    public void givesTheNameThenEachEntryThenTheEnd()
    {
        PlaylistQueue queue = new PlaylistQueue("stream:00001,00002");
        assertEquals("stream", queue.getName());
        assertEquals("00001", queue.next());
        assertEquals("00002", queue.next());
        assertFalse(queue.isExhausted());
        // Next returns null after the last entry, and only then does isExhausted turn true.
        assertNull(queue.next());
        assertTrue(queue.isExhausted());
    }

    @Test
    public void loopRepeatsFromTheFirstEntry()
    {
        PlaylistQueue queue = new PlaylistQueue("stream:a,b,LOOP");
        String played = "";
        // Six calls over two entries wrap the queue twice, and LOOP itself is never returned.
        for (int i = 0; i < 6; i++)
            played += queue.next();
        assertEquals("abab" + "ab", played);
        assertFalse(queue.isExhausted());
    }
}
