package com.miui.misight.mievent;

import android.util.Log;

import java.nio.charset.StandardCharsets;

public class MiSight {
    /**
     * Receives the whole event as one UTF-8 encoded text line.
     */
    private static native int nativeSendEvent(byte[] bArr);

    static {
        // Runs once, on first use of this class; if the library is missing, class initialization
        // fails with UnsatisfiedLinkError.
        System.loadLibrary("mievent");
    }

    public static void sendEvent(MiEvent miEvent) {
        Log.d("MiSightSdkMiSight:", " sendEvent id=" + miEvent.getEventId());
        // Layout is "EventId <id> -t <unix seconds> -paraList <json>"; e.g. id 1000 sent at
        // 1700000000123 ms gives "-t 1700000000".
        nativeSendEvent(("EventId " + miEvent.getEventId() + " -t " + (System.currentTimeMillis() / 1000) + " -paraList " + miEvent.getMiEventStr()).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Arguments are key/value pairs: an even index holds a String key and the next index holds its
     * value.
     */
    public static MiEvent constructEvent(int i, Object... objArr) {
        Log.d("MiSightSdkMiSight:", " constructEvent id=" + i);
        MiEvent miEvent = new MiEvent(i);
        // Steps by two; an odd-length array throws ArrayIndexOutOfBoundsException on the last key,
        // and a non-String key throws ClassCastException.
        for (int i2 = 0; i2 < objArr.length; i2 += 2) {
            constructEventParam(miEvent, (String) objArr[i2], objArr[i2 + 1]);
        }
        return miEvent;
    }

    /**
     * A value of any type not listed here, including null, is dropped without a log entry.
     */
    private static void constructEventParam(MiEvent miEvent, String str, Object obj) {
        if (obj instanceof Short) {
            miEvent.addShort(str, (Short) obj);
            return;
        }
        if (obj instanceof Integer) {
            miEvent.addInt(str, (Integer) obj);
            return;
        }
        if (obj instanceof Long) {
            miEvent.addLong(str, (Long) obj);
            return;
        }
        if (obj instanceof Float) {
            miEvent.addFloat(str, (Float) obj);
            return;
        }
        if (obj instanceof Boolean) {
            miEvent.addBool(str, (Boolean) obj);
            return;
        }
        if (obj instanceof String) {
            miEvent.addStr(str, (String) obj);
            return;
        }
        if (obj instanceof String[]) {
            miEvent.addStrArray(str, (String[]) obj);
            return;
        }
        if (obj instanceof int[]) {
            miEvent.addIntArray(str, (int[]) obj);
            return;
        }
        if (obj instanceof short[]) {
            miEvent.addShortArray(str, (short[]) obj);
            return;
        }
        if (obj instanceof long[]) {
            miEvent.addLongArray(str, (long[]) obj);
            return;
        }
        if (obj instanceof float[]) {
            miEvent.addFloatArray(str, (float[]) obj);
            return;
        }
        if (obj instanceof boolean[]) {
            miEvent.addBoolArray(str, (boolean[]) obj);
        } else if (obj instanceof MiEvent) {
            miEvent.addMiEvent(str, (MiEvent) obj);
        } else if (obj instanceof MiEvent[]) {
            miEvent.addMiEventArray(str, (MiEvent[]) obj);
        }
    }
}
