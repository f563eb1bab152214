/*
 * Robolectric tests of building and sending events. constructEvent turns alternating key/value
 * arguments into a JSON object of the supported types, and sendEvent writes one text line per
 * event to the file read by EventDevice. When an add fails, it is logged and dropped, and later
 * adds still apply.
 */
package com.miui.misight.mievent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.EventDevice;

@RunWith(RobolectricTestRunner.class)
public class MiSightTest {
    @Test
    public void constructEventKeepsEachSupportedValue() throws Exception {
        MiEvent child = new MiEvent(2).addStr("name", "child");
        // After the event id, arguments alternate key then value; the last two pairs hold a null
        // and a double, which the assertions below expect to be left out.
        MiEvent event = MiSight.constructEvent(7,
                "short", (short) 3, "int", 4, "long", 5L, "float", 1.5f, "bool", true, "str", "s",
                "strs", new String[]{"a", "b"}, "ints", new int[]{1, 2}, "shorts", new short[]{3},
                "longs", new long[]{4L}, "floats", new float[]{0.5f}, "bools", new boolean[]{false},
                "child", child, "children", new MiEvent[]{child}, "none", null, "double", 2.5d);

        JSONObject json = new JSONObject(event.getMiEventStr());
        assertEquals(3, json.getInt("short"));
        assertEquals(4, json.getInt("int"));
        assertEquals(5L, json.getLong("long"));
        assertEquals(1.5, json.getDouble("float"), 0);
        assertTrue(json.getBoolean("bool"));
        assertEquals("s", json.getString("str"));
        assertEquals("[\"a\",\"b\"]", json.getJSONArray("strs").toString());
        assertEquals("[1,2]", json.getJSONArray("ints").toString());
        assertEquals("[3]", json.getJSONArray("shorts").toString());
        assertEquals("[4]", json.getJSONArray("longs").toString());
        assertEquals("[0.5]", json.getJSONArray("floats").toString());
        assertEquals("[false]", json.getJSONArray("bools").toString());
        assertEquals("child", json.getJSONObject("child").getString("name"));
        JSONArray children = json.getJSONArray("children");
        assertEquals("child", children.getJSONObject(0).getString("name"));
        assertFalse(json.has("none"));
        assertFalse(json.has("double"));
        // Fourteen keys remain: the fourteen pairs from short through children, with none and
        // double absent.
        assertEquals(14, json.length());

        StringWriter out = new StringWriter();
        event.dump(new PrintWriter(out, true));
        // dump prints the id line, then a paras header line, then the same JSON string on its own
        // line.
        assertEquals("EventID: 7\nparas: \n" + event.getMiEventStr() + "\n", out.toString());
    }

    @Test
    public void sendEventWritesOneLineToTheEventDevice() throws Exception {
        EventDevice.clear();
        MiEvent event = MiSight.constructEvent(1000, "eventName", "unlock");
        // Seconds are read before and after the send so the timestamp written after -t can be
        // checked to fall between them, whatever the clock reads.
        long before = System.currentTimeMillis() / 1000;
        MiSight.sendEvent(event);
        long after = System.currentTimeMillis() / 1000;

        List<String> lines = EventDevice.lines();
        assertEquals(1, lines.size());
        String prefix = "EventId 1000 -t ";
        String suffix = " -paraList {\"eventName\":\"unlock\"}";
        String line = lines.get(0);
        assertTrue(line, line.startsWith(prefix) && line.endsWith(suffix));
        // The text between the prefix and the suffix must parse as a whole number of seconds.
        long seconds = Long.parseLong(line.substring(prefix.length(), line.length() - suffix.length()));
        assertTrue(before <= seconds && seconds <= after);
    }

    @Test
    public void failedAddIsLoggedWithItsMethodAndSkipped() throws Exception {
        // NaN cannot be stored as a JSON number, so only the later int survives and exactly one
        // error is logged, naming addFloat.
        MiEvent event = new MiEvent(5).addFloat("f", Float.NaN).addInt("i", 1);

        assertEquals("{\"i\":1}", event.getMiEventStr());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MiSightSdkMiSight:");
        assertEquals(1, logs.size());
        assertEquals(Log.ERROR, logs.get(0).type);
        assertEquals("addFloat add param Error.", logs.get(0).msg);
    }
}
