/*
 * Stand-in for the device's native MiSight event library (libmievent.so).
 * The device hands each event to its event driver; this stand-in appends the event's bytes and
 * a newline to the file that the environment variable MIEVENT_DEV names, the stand-in event device.
 * It writes nothing to stdout.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

JNIEXPORT jint JNICALL Java_com_miui_misight_mievent_MiSight_nativeSendEvent(JNIEnv *env, jclass clazz, jbyteArray bytes)
{
    const char *path = getenv("MIEVENT_DEV");
    FILE *dev = path != NULL ? fopen(path, "ab") : NULL;
    if (dev == NULL) {
        return -1;
    }
    jsize length = (*env)->GetArrayLength(env, bytes);
    jbyte *data = (*env)->GetByteArrayElements(env, bytes, NULL);
    size_t written = fwrite(data, 1, (size_t) length, dev);
    (*env)->ReleaseByteArrayElements(env, bytes, data, JNI_ABORT);
    fputc('\n', dev);
    fclose(dev);
    return (jint) written;
}
