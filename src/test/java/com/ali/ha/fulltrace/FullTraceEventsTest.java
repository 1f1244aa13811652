/*
 * Checks that each full-trace event writes its fields into its body bytes in a fixed order, and
 * that every event kind has a distinct type code. Bodies are read back with ByteBuffer in its
 * default big-endian order. Floats take four bytes, a true flag reads as byte 1, and strings are
 * an int byte length followed by the bytes.
 */
package com.ali.ha.fulltrace;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ali.ha.fulltrace.event.ClickEvent;
import com.ali.ha.fulltrace.event.DirectionEvent;
import com.ali.ha.fulltrace.event.DurationEvent;
import com.ali.ha.fulltrace.event.FlushEvent;
import com.ali.ha.fulltrace.event.FrameEvent;
import com.ali.ha.fulltrace.event.IdleEvent;
import com.ali.ha.fulltrace.event.LaunchEvent;
import com.ali.ha.fulltrace.event.LevelEvent;
import com.ali.ha.fulltrace.event.PageEvent;
import com.ali.ha.fulltrace.event.PageMetricsEvent;
import com.ali.ha.fulltrace.event.PointEvent;
import com.ali.ha.fulltrace.event.ResetEvent;
import com.ali.ha.fulltrace.event.SleepEvent;
import com.ali.ha.fulltrace.event.StartEvent;
import com.ali.ha.fulltrace.event.StopEvent;
import com.ali.ha.fulltrace.event.SwipeEvent;
import com.ali.ha.fulltrace.event.TickEvent;
import com.ali.ha.fulltrace.event.UrlEvent;
import com.ali.ha.fulltrace.event.WakeEvent;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;

/** Plain JVM test: the events use no Android class. */
public class FullTraceEventsTest {

    /**
     * Strings are framed by a four-byte length. new String without a charset decodes with the
     * platform default.
     */
    private static String readString(ByteBuffer body) {
        byte[] bytes = new byte[body.getInt()];
        body.get(bytes);
        return new String(bytes);
    }

    @Test
    public void eachBodyDecodesBackToItsFields() {
        ClickEvent click = new ClickEvent();
        click.x = 1.5f; click.y = 2.5f; click.pressed = true;
        ByteBuffer b = ByteBuffer.wrap(click.getBody());
        // Body order is x, then y, then pressed as a single byte, where true reads as 1.
        assertEquals(1.5f, b.getFloat(), 0); assertEquals(2.5f, b.getFloat(), 0); assertEquals(1, b.get());
        assertEquals(click.time, click.getTime());

        DirectionEvent direction = new DirectionEvent();
        direction.direction = 3;
        // The direction is the whole body, one byte, so 3 gives exactly {3}.
        assertArrayEquals(new byte[]{3}, direction.getBody());

        SwipeEvent swipe = new SwipeEvent();
        swipe.startX = 1; swipe.startY = 2; swipe.endX = 3; swipe.endY = 4;
        b = ByteBuffer.wrap(swipe.getBody());
        assertEquals(1f, b.getFloat(), 0); assertEquals(2f, b.getFloat(), 0);
        assertEquals(3f, b.getFloat(), 0); assertEquals(4f, b.getFloat(), 0);

        FrameEvent frame = new FrameEvent();
        frame.duration = 16.5f;
        assertEquals(16.5f, ByteBuffer.wrap(frame.getBody()).getFloat(), 0);
        LevelEvent level = new LevelEvent();
        level.level = 0.75f;
        assertEquals(0.75f, ByteBuffer.wrap(level.getBody()).getFloat(), 0);
        PointEvent point = new PointEvent();
        point.pointX = 7; point.pointY = 8;
        b = ByteBuffer.wrap(point.getBody());
        assertEquals(7f, b.getFloat(), 0); assertEquals(8f, b.getFloat(), 0);

        LaunchEvent launch = new LaunchEvent();
        launch.firstLaunch = true; launch.launchType = "cold";
        b = ByteBuffer.wrap(launch.getBody());
        // The flag byte, then one more byte expected as 0, then the length-prefixed launch type.
        assertEquals(1, b.get()); assertEquals(0, b.get()); assertEquals("cold", readString(b));

        UrlEvent url = new UrlEvent();
        url.url = "https://host/é";
        // A URL with a non-ASCII character must round-trip through the length-prefixed form
        // unchanged.
        assertEquals(url.url, readString(ByteBuffer.wrap(url.getBody())));

        // A non-ASCII name: the length prefix counts bytes, so the floats after it line up.
        PageMetricsEvent metrics = new PageMetricsEvent();
        metrics.pageName = "页面"; metrics.duration = 1; metrics.averageFps = 2; metrics.minFps = 3;
        metrics.maxFps = 4; metrics.jankCount = 5; metrics.stutterCount = 6;
        b = ByteBuffer.wrap(metrics.getBody());
        assertEquals("页面", readString(b));
        // The six floats follow the name in field order, so reading back 1 through 6 checks that
        // order; no byte may remain after them.
        for (float expected = 1; expected <= 6; expected++) {
            assertEquals(expected, b.getFloat(), 0);
        }
        assertFalse(b.hasRemaining());
        PageEvent page = new PageEvent();
        page.pageName = "页面"; page.averageFps = 2; page.stutterCount = 6;
        b = ByteBuffer.wrap(page.getBody());
        assertEquals("页面", readString(b));
        assertEquals(2f, b.getFloat(), 0);
        // Skips 12 bytes, three floats not set in this test, to reach stutterCount.
        b.position(b.position() + 12);
        assertEquals(6f, b.getFloat(), 0);

        // Every event kind has a type code of its own.
        Event[] all = {click, direction, swipe, new DurationEvent(), frame, level, point, launch, url, metrics, page,
                new FlushEvent(), new IdleEvent(), new ResetEvent(), new SleepEvent(), new StartEvent(),
                new StopEvent(), new TickEvent(), new WakeEvent()};
        // A Set drops duplicates, so its size equals the array length only when no two events
        // share a type.
        Set<Short> types = new HashSet<>();
        for (Event event : all) {
            types.add(event.getType());
        }
        assertEquals(all.length, types.size());
    }
}
