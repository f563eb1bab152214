package com.miui.misight.mievent;

import android.util.Log;

import java.io.PrintWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Accumulates named parameters into one JSON object; each add method returns this so calls can be
 * chained, and a failed put is logged and skipped rather than thrown.
 */
public class MiEvent {
    private int mEventId;
    private JSONObject mMiEvent;
    private long mTimestamp;
    private long mTraceId;

    public MiEvent(int i) {
        this.mMiEvent = new JSONObject();
        this.mEventId = i;
        // The timestamp is taken at construction, not at send time; sendEvent stamps its own
        // seconds value separately.
        this.mTimestamp = System.currentTimeMillis();
    }

    public int getEventId() {
        return this.mEventId;
    }

    public MiEvent addInt(String str, int i) {
        try {
            this.mMiEvent.put(str, i);
        } catch (JSONException e) {
            printStackTrace(e);
        }
        return this;
    }

    public MiEvent addShort(String str, short s) {
        try {
            // Widened to int before storing, so a short reads back as a JSON number like any int.
            this.mMiEvent.put(str, s);
        } catch (JSONException e) {
            printStackTrace(e);
        }
        return this;
    }

    public MiEvent addLong(String str, long j) {
        try {
            this.mMiEvent.put(str, j);
        } catch (JSONException e) {
            printStackTrace(e);
        }
        return this;
    }

    public MiEvent addFloat(String str, float f) {
        try {
            // A float NaN or infinity is rejected by JSONObject with a JSONException, so that key
            // is left out of the event.
            this.mMiEvent.put(str, f);
        } catch (JSONException e) {
            printStackTrace(e);
        }
        return this;
    }

    public MiEvent addBool(String str, boolean z) {
        try {
            this.mMiEvent.put(str, z);
        } catch (JSONException e) {
            printStackTrace(e);
        }
        return this;
    }

    public MiEvent addStr(String str, String str2) {
        try {
            this.mMiEvent.put(str, str2);
        } catch (JSONException e) {
            printStackTrace(e);
        }
        return this;
    }

    public MiEvent addMiEvent(String str, MiEvent miEvent) {
        try {
            // Stores the nested event's JSON object itself, so later adds to the child still show
            // up in this event's output.
            this.mMiEvent.put(str, miEvent.mMiEvent);
        } catch (JSONException e) {
            printStackTrace(e);
        }
        return this;
    }

    public MiEvent addIntArray(String str, int[] iArr) {
        try {
            JSONArray jSONArray = new JSONArray();
            // A null array throws NullPointerException here, which is not caught by the
            // JSONException handler.
            for (int i : iArr) {
                jSONArray.put(i);
            }
            this.mMiEvent.put(str, jSONArray);
        } catch (JSONException e) {
            printStackTrace(e);
        }
        return this;
    }

    public MiEvent addShortArray(String str, short[] sArr) {
        try {
            JSONArray jSONArray = new JSONArray();
            for (short s : sArr) {
                jSONArray.put(s);
            }
            this.mMiEvent.put(str, jSONArray);
        } catch (JSONException e) {
            printStackTrace(e);
        }
        return this;
    }

    public MiEvent addLongArray(String str, long[] jArr) {
        try {
            JSONArray jSONArray = new JSONArray();
            for (long j : jArr) {
                jSONArray.put(j);
            }
            this.mMiEvent.put(str, jSONArray);
        } catch (JSONException e) {
            printStackTrace(e);
        }
        return this;
    }

    public MiEvent addFloatArray(String str, float[] fArr) {
        try {
            JSONArray jSONArray = new JSONArray();
            for (float f : fArr) {
                // Widened to double because JSONArray has no float overload; e.g. 0.1f is stored
                // as 0.10000000149011612.
                jSONArray.put(f);
            }
            this.mMiEvent.put(str, jSONArray);
        } catch (JSONException e) {
            printStackTrace(e);
        }
        return this;
    }

    public MiEvent addBoolArray(String str, boolean[] zArr) {
        try {
            JSONArray jSONArray = new JSONArray();
            for (boolean z : zArr) {
                jSONArray.put(z);
            }
            this.mMiEvent.put(str, jSONArray);
        } catch (JSONException e) {
            printStackTrace(e);
        }
        return this;
    }

    public MiEvent addStrArray(String str, String[] strArr) {
        try {
            JSONArray jSONArray = new JSONArray();
            for (String str2 : strArr) {
                jSONArray.put(str2);
            }
            this.mMiEvent.put(str, jSONArray);
        } catch (JSONException e) {
            printStackTrace(e);
        }
        return this;
    }

    public MiEvent addMiEventArray(String str, MiEvent[] miEventArr) {
        try {
            JSONArray jSONArray = new JSONArray();
            for (MiEvent miEvent : miEventArr) {
                // Each element is put by reference, so a null element throws NullPointerException
                // before the array is stored.
                jSONArray.put(miEvent.mMiEvent);
            }
            this.mMiEvent.put(str, jSONArray);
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

    public String getMiEventStr() {
        JSONObject jSONObject = this.mMiEvent;
        // mMiEvent is set in the constructor and never reassigned, so this only returns null if
        // that changes.
        if (jSONObject == null) {
            return null;
        }
        return jSONObject.toString();
    }

    public void dump(PrintWriter printWriter) {
        printWriter.println("EventID: " + this.mEventId);
        printWriter.println("paras: ");
        printWriter.println(getMiEventStr());
    }
}
