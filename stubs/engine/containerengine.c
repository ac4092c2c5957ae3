/*
 * Stand-in for the native container-number recognition engine (libcontainerengine.so) behind
 * dalrato.containerrecog.CRecogEngine. It hands the grey image to Debian's tesseract (C API) and
 * picks the first "4 capital letters + 7 digits" code out of the text. doRecog and doMultiRecog
 * are not provided: nothing calls them.
 */
#include <jni.h>
#include <stdio.h>
#include <tesseract/capi.h>

static TessBaseAPI *api;

JNIEXPORT void JNICALL Java_dalrato_containerrecog_CRecogEngine_initEngine(JNIEnv *env, jobject self)
{
    if (api)
        return;
    api = TessBaseAPICreate();
    TessBaseAPIInit3(api, NULL, "eng");
}

JNIEXPORT void JNICALL Java_dalrato_containerrecog_CRecogEngine_freeEngine(JNIEnv *env, jobject self)
{
    if (!api)
        return;
    TessBaseAPIEnd(api);
    TessBaseAPIDelete(api);
    api = NULL;
}

static int isUpper(char c) { return c >= 'A' && c <= 'Z'; }
static int isDigit(char c) { return c >= '0' && c <= '9'; }

/**
 * Reads the w x h 8-bit grey image (row-major, one byte per pixel) and returns
 * {"result":"<code>","confidence":"<0-100>"}; result is "" when the text holds no code.
 */
JNIEXPORT jstring JNICALL Java_dalrato_containerrecog_CRecogEngine_doRecogToJSON(JNIEnv *env, jobject self,
        jbyteArray gray, jint w, jint h)
{
    Java_dalrato_containerrecog_CRecogEngine_initEngine(env, self);

    jbyte *data = (*env)->GetByteArrayElements(env, gray, NULL);
    TessBaseAPISetImage(api, (const unsigned char *) data, w, h, 1, w);
    char *text = TessBaseAPIGetUTF8Text(api);
    int conf = TessBaseAPIMeanTextConf(api);
    (*env)->ReleaseByteArrayElements(env, gray, data, JNI_ABORT);

    // Drop the spaces, then look for the first run of 4 capitals followed by 7 digits.
    int n = 0;
    for (char *p = text; p && *p; p++)
        if (*p != ' ')
            text[n++] = *p;
    char code[12] = "";
    for (int i = 0; i + 11 <= n && !code[0]; i++) {
        int ok = 1;
        for (int k = 0; k < 11 && ok; k++)
            ok = k < 4 ? isUpper(text[i + k]) : isDigit(text[i + k]);
        if (ok)
            snprintf(code, sizeof code, "%.11s", text + i);
    }
    TessDeleteText(text);

    char json[64];
    snprintf(json, sizeof json, "{\"result\":\"%s\",\"confidence\":\"%d\"}", code, conf < 0 ? 0 : conf);
    return (*env)->NewStringUTF(env, json);
}
