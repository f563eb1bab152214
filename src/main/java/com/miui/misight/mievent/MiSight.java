/*
 * Builds MiEvent objects from loose key, value arguments and sends them to the native mievent
 * library. constructEvent walks its arguments in pairs and hands each pair to constructEventParam,
 * which picks the MiEvent add method by the value's runtime type. sendEvent formats the event as
 * one text line and passes its UTF-8 bytes to the native method, ignoring the int that method
 * returns.
 */
package com.miui.misight.mievent;

import android.util.Log;

import java.nio.charset.StandardCharsets;

public class MiSight {
    private static native int nativeSendEvent(byte[] event);

    static {
        System.loadLibrary("mievent");
    }

    /**
     * Example for id 1000 sent when currentTimeMillis is 5999: the line is EventId 1000 -t 5
     * -paraList followed by the JSON. The seconds come from the send time, not from the time
     * stored in the MiEvent.
     */
    public static void sendEvent(MiEvent miEvent) {
        Log.d("MiSightSdkMiSight:", " sendEvent id=" + miEvent.getEventId());
        nativeSendEvent(("EventId " + miEvent.getEventId() + " -t " + (System.currentTimeMillis() / 1000) + " -paraList " + miEvent.getMiEventStr()).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * params must alternate String keys and values. An odd count makes params[i + 1] run past the
     * end and throw, and a key that is not a String throws ClassCastException.
     */
    public static MiEvent constructEvent(int eventId, Object... params) {
        Log.d("MiSightSdkMiSight:", " constructEvent id=" + eventId);
        MiEvent miEvent = new MiEvent(eventId);
        for (int i = 0; i < params.length; i += 2) {
            constructEventParam(miEvent, (String) params[i], params[i + 1]);
        }
        return miEvent;
    }

    /**
     * A value of any type not listed, such as Double, Byte, Integer[] or null, matches no branch
     * and is dropped without a log.
     */
    private static void constructEventParam(MiEvent miEvent, String key, Object value) {
        if (value instanceof Short) {
            miEvent.addShort(key, (Short) value);
            return;
        }
        if (value instanceof Integer) {
            miEvent.addInt(key, (Integer) value);
            return;
        }
        if (value instanceof Long) {
            miEvent.addLong(key, (Long) value);
            return;
        }
        if (value instanceof Float) {
            miEvent.addFloat(key, (Float) value);
            return;
        }
        if (value instanceof Boolean) {
            miEvent.addBool(key, (Boolean) value);
            return;
        }
        if (value instanceof String) {
            miEvent.addStr(key, (String) value);
            return;
        }
        if (value instanceof String[]) {
            miEvent.addStrArray(key, (String[]) value);
            return;
        }
        if (value instanceof int[]) {
            miEvent.addIntArray(key, (int[]) value);
            return;
        }
        if (value instanceof short[]) {
            miEvent.addShortArray(key, (short[]) value);
            return;
        }
        if (value instanceof long[]) {
            miEvent.addLongArray(key, (long[]) value);
            return;
        }
        if (value instanceof float[]) {
            miEvent.addFloatArray(key, (float[]) value);
            return;
        }
        if (value instanceof boolean[]) {
            miEvent.addBoolArray(key, (boolean[]) value);
        } else if (value instanceof MiEvent) {
            miEvent.addMiEvent(key, (MiEvent) value);
        } else if (value instanceof MiEvent[]) {
            miEvent.addMiEventArray(key, (MiEvent[]) value);
        }
    }
}
