/*
 * Builds one event from an integer id and a JSON object of named parameters, filled by chained add
 * calls that each return this. Each add method catches the JSONException from org.json's put, logs
 * it through printStackTrace and carries on, so a bad parameter is simply left out and the chain
 * continues. getMiEventStr renders the parameters as compact JSON text, which MiSight.sendEvent
 * embeds and dump prints.
 */
package com.miui.misight.mievent;

import android.util.Log;

import java.io.PrintWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MiEvent {
    private int mEventId;
    /**
     * Holds the parameters from the add methods; putting an existing key again replaces its
     * earlier value.
     */
    private JSONObject mMiEvent;
    private long mTimestamp;
    private long mTraceId;

    public MiEvent(int eventId) {
        this.mMiEvent = new JSONObject();
        this.mEventId = eventId;
        this.mTimestamp = System.currentTimeMillis();
    }

    public int getEventId() {
        return this.mEventId;
    }

    /**
     * Keys must be non-null: org.json's put rejects a null name with a JSONException, which is
     * logged, and the event is left unchanged.
     */
    public MiEvent addInt(String key, int value) {
        try {
            this.mMiEvent.put(key, value);
        } catch (JSONException e) {
            printStackTrace(e);
        }
        return this;
    }

    /**
     * The short widens to int, so it is stored and printed as a plain JSON number.
     */
    public MiEvent addShort(String key, short value) {
        try {
            this.mMiEvent.put(key, value);
        } catch (JSONException e) {
            printStackTrace(e);
        }
        return this;
    }

    public MiEvent addLong(String key, long value) {
        try {
            this.mMiEvent.put(key, value);
        } catch (JSONException e) {
            printStackTrace(e);
        }
        return this;
    }

    /**
     * The float widens to double for the put; org.json refuses NaN and infinite numbers with a
     * JSONException, so such a value is logged and not added.
     */
    public MiEvent addFloat(String key, float value) {
        try {
            this.mMiEvent.put(key, value);
        } catch (JSONException e) {
            printStackTrace(e);
        }
        return this;
    }

    public MiEvent addBool(String key, boolean value) {
        try {
            this.mMiEvent.put(key, value);
        } catch (JSONException e) {
            printStackTrace(e);
        }
        return this;
    }

    public MiEvent addStr(String key, String value) {
        try {
            this.mMiEvent.put(key, value);
        } catch (JSONException e) {
            printStackTrace(e);
        }
        return this;
    }

    /**
     * value must be non-null: its mMiEvent field is read directly, and a null value's
     * NullPointerException is not a JSONException, so it escapes this method.
     */
    public MiEvent addMiEvent(String key, MiEvent value) {
        try {
            this.mMiEvent.put(key, value.mMiEvent);
        } catch (JSONException e) {
            printStackTrace(e);
        }
        return this;
    }

    /**
     * A null values array throws a NullPointerException that the catch does not cover; an empty
     * array stores [] under the key.
     */
    public MiEvent addIntArray(String key, int[] values) {
        try {
            JSONArray array = new JSONArray();
            for (int value : values) {
                array.put(value);
            }
            this.mMiEvent.put(key, array);
        } catch (JSONException e) {
            printStackTrace(e);
        }
        return this;
    }

    public MiEvent addShortArray(String key, short[] values) {
        try {
            JSONArray array = new JSONArray();
            for (short value : values) {
                array.put(value);
            }
            this.mMiEvent.put(key, array);
        } catch (JSONException e) {
            printStackTrace(e);
        }
        return this;
    }

    public MiEvent addLongArray(String key, long[] values) {
        try {
            JSONArray array = new JSONArray();
            for (long value : values) {
                array.put(value);
            }
            this.mMiEvent.put(key, array);
        } catch (JSONException e) {
            printStackTrace(e);
        }
        return this;
    }

    /**
     * Each float widens to double, and one NaN or infinite element makes its put throw. Because
     * the catch wraps the whole loop, the half-built array is then never stored and the key stays
     * absent.
     */
    public MiEvent addFloatArray(String key, float[] values) {
        try {
            JSONArray array = new JSONArray();
            for (float value : values) {
                array.put(value);
            }
            this.mMiEvent.put(key, array);
        } catch (JSONException e) {
            printStackTrace(e);
        }
        return this;
    }

    public MiEvent addBoolArray(String key, boolean[] values) {
        try {
            JSONArray array = new JSONArray();
            for (boolean value : values) {
                array.put(value);
            }
            this.mMiEvent.put(key, array);
        } catch (JSONException e) {
            printStackTrace(e);
        }
        return this;
    }

    public MiEvent addStrArray(String key, String[] values) {
        try {
            JSONArray array = new JSONArray();
            for (String value : values) {
                array.put(value);
            }
            this.mMiEvent.put(key, array);
        } catch (JSONException e) {
            printStackTrace(e);
        }
        return this;
    }

    /**
     * Each element's mMiEvent is read directly, so a null element throws a NullPointerException
     * out of the method.
     */
    public MiEvent addMiEventArray(String key, MiEvent[] values) {
        try {
            JSONArray array = new JSONArray();
            for (MiEvent value : values) {
                array.put(value.mMiEvent);
            }
            this.mMiEvent.put(key, array);
        } catch (JSONException e) {
            printStackTrace(e);
        }
        return this;
    }

    private void printStackTrace(Exception exc) {
        // The JSONException is made in org.json's check that put calls, so index 1 of the trace is
        // put and index 2 is the add method that failed, which the log names.
        Log.e("MiSightSdkMiSight:", exc.getStackTrace()[2].getMethodName() + " add param Error.");
        exc.printStackTrace();
    }

    /**
     * Example: after addInt("a", 1) on a new event this returns {"a":1}; with nothing added it
     * returns {}.
     */
    public String getMiEventStr() {
        if (this.mMiEvent == null) {
            return null;
        }
        return this.mMiEvent.toString();
    }

    /**
     * Writes three lines: the id, a fixed label, then the JSON text from getMiEventStr.
     */
    public void dump(PrintWriter printWriter) {
        printWriter.println("EventID: " + this.mEventId);
        printWriter.println("paras: ");
        printWriter.println(getMiEventStr());
    }
}
