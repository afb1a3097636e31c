/*
 * libgarronex: the native part of com.garronex.core.Protocol (System.loadLibrary("garronex")).
 * It frames the commands sent to the room host and checks the host's replies, in the frame forms
 * that BLEService and MQTTService read:
 *   AABB (binary): AA BB t0 t1 L payload check   L = payload length + 1, whole frame L + 5 bytes
 *   ABCD (JSON):   AB CD Lh Ll json check        L = json length,        whole frame L + 5 bytes
 * The check byte is the sum of all bytes before it, low 8 bits.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static unsigned char check(const unsigned char *bytes, jsize len) {
    unsigned int sum = 0;
    for (jsize i = 0; i < len; i++) {
        sum += bytes[i];
    }
    return (unsigned char) sum;
}

static jbyteArray frame(JNIEnv *env, const unsigned char *head, jsize headLen, jbyteArray data) {
    jsize dataLen = data == NULL ? 0 : (*env)->GetArrayLength(env, data);
    jsize len = headLen + dataLen + 1;
    unsigned char *buf = malloc(len);
    memcpy(buf, head, headLen);
    if (dataLen > 0) {
        (*env)->GetByteArrayRegion(env, data, 0, dataLen, (jbyte *) buf + headLen);
    }
    buf[len - 1] = check(buf, len - 1);
    jbyteArray out = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, out, 0, len, (jbyte *) buf);
    free(buf);
    return out;
}

JNIEXPORT jbyteArray JNICALL
Java_com_garronex_core_Protocol_configAABB(JNIEnv *env, jobject self, jbyte t0, jbyte t1, jbyteArray data) {
    jsize dataLen = data == NULL ? 0 : (*env)->GetArrayLength(env, data);
    unsigned char head[5] = {0xAA, 0xBB, (unsigned char) t0, (unsigned char) t1, (unsigned char) (dataLen + 1)};
    return frame(env, head, 5, data);
}

JNIEXPORT jbyteArray JNICALL
Java_com_garronex_core_Protocol_configABCD(JNIEnv *env, jobject self, jbyteArray data) {
    jsize dataLen = data == NULL ? 0 : (*env)->GetArrayLength(env, data);
    unsigned char head[4] = {0xAB, 0xCD, (unsigned char) (dataLen >> 8), (unsigned char) dataLen};
    return frame(env, head, 4, data);
}

/*
 * 0 when resp answers req (an AABB reply of the same type, or {"code":1} to a JSON command),
 * -1 when the host refused a JSON command ({"code":2}), 1 when resp is no answer to req.
 */
JNIEXPORT jint JNICALL
Java_com_garronex_core_Protocol_success(JNIEnv *env, jobject self, jbyteArray req, jbyteArray resp) {
    if (req == NULL || resp == NULL) {
        return 1;
    }
    jsize reqLen = (*env)->GetArrayLength(env, req);
    jsize respLen = (*env)->GetArrayLength(env, resp);
    if (reqLen < 5 || respLen < 6) {
        return 1;
    }
    jint result = 1;
    unsigned char *q = malloc(reqLen);
    unsigned char *r = malloc(respLen);
    (*env)->GetByteArrayRegion(env, req, 0, reqLen, (jbyte *) q);
    (*env)->GetByteArrayRegion(env, resp, 0, respLen, (jbyte *) r);
    if (r[respLen - 1] == check(r, respLen - 1)) {
        if (q[0] == 0xAA && q[1] == 0xBB && r[0] == 0xAA && r[1] == 0xBB) {
            result = (q[2] == r[2] && q[3] == r[3]) ? 0 : 1;
        } else if (q[0] == 0xAB && q[1] == 0xCD && r[0] == 0xAB && r[1] == 0xCD) {
            const char *json = (const char *) r + 4;
            jsize jsonLen = respLen - 5;
            if (jsonLen == 10 && memcmp(json, "{\"code\":1}", 10) == 0) {
                result = 0;
            } else if (jsonLen == 10 && memcmp(json, "{\"code\":2}", 10) == 0) {
                result = -1;
            }
        }
    }
    free(q);
    free(r);
    return result;
}
