/*
 * The native library `drawing`: vertex generation for MyGLRenderer (com.ixvevio.drawing.opengl).
 * Every function writes native floats from element 0 of its direct output buffers, never past
 * their capacity nor into another output buffer of the same call, and keeps no state.
 * Coordinates are surface pixels, y down; quads are written A, B, C, C, B, D.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>

#define FN(name) JNICALL Java_com_ixvevio_drawing_opengl_MyGLRenderer_##name

/* texture coordinate kinds of the line functions */
enum { TC_GRADIENT, TC_DASH, TC_SCREEN };

typedef struct {
    unsigned char *out[3];  /* positions, texcoords, second texcoords (or NULL) */
    long count;             /* vertices written */
    long max;               /* vertices that fit */
    int kind;               /* what the first texcoords hold */
    float period;           /* dash period */
    float vw, vh;           /* viewport, for per-screen coordinates */
} Writer;

/* Resolves the output buffers and the number of 2-float vertices that fit in all of them. */
static long open_buffers(JNIEnv *env, jobject *bufs, int k, unsigned char **addr) {
    jlong cap[3];
    long max = -1;
    for (int i = 0; i < k; i++) {
        addr[i] = (unsigned char *) (*env)->GetDirectBufferAddress(env, bufs[i]);
        cap[i] = (*env)->GetDirectBufferCapacity(env, bufs[i]);
        if (addr[i] == NULL || cap[i] < 0) {
            return 0;
        }
    }
    for (int b = 0; b < k; b++) {
        jlong usable = cap[b];
        for (int o = 0; o < k; o++) {
            if (o != b && addr[o] > addr[b] && addr[o] < addr[b] + 4 * cap[b]) {
                jlong room = (jlong) (addr[o] - addr[b]) / 4;
                if (room < usable) {
                    usable = room;
                }
            }
        }
        if (max < 0 || usable / 2 < max) {
            max = (long) (usable / 2);
        }
    }
    return max < 0 ? 0 : max;
}

static void put2(unsigned char *base, long index, float a, float b) {
    float v[2] = {a, b};
    memcpy(base + 8 * index, v, sizeof v);
}

static float screen(float value, float size) {
    return size > 0 ? value / size : 0.0f;
}

/* Reads count floats from offset; NULL (with the Java exception pending) when out of bounds. */
static float *read_floats(JNIEnv *env, jfloatArray array, jint offset, long count) {
    float *data = (float *) malloc(sizeof(float) * (size_t) (count > 0 ? count : 1));
    if (data == NULL) {
        return NULL;
    }
    (*env)->GetFloatArrayRegion(env, array, offset, (jsize) count, data);
    if ((*env)->ExceptionCheck(env)) {
        free(data);
        return NULL;
    }
    return data;
}

/* Reads the primitives that both the input and room for max vertices hold: each takes floatsEach
 * input floats and verticesEach output vertices. NULL when there are none. */
static float *read_fitting(JNIEnv *env, long max, long verticesEach, int floatsEach,
                           jfloatArray array, jint offset, jint length, long *n) {
    *n = max / verticesEach;
    if (length / floatsEach < *n) {
        *n = length / floatsEach;
    }
    return *n > 0 ? read_floats(env, array, offset, *n * floatsEach) : NULL;
}

/* Opens the output buffers and reads the primitives that fit them, as read_fitting does. */
static float *read_primitives(JNIEnv *env, jobject *bufs, int k, unsigned char **out, long verticesEach,
                              int floatsEach, jfloatArray array, jint offset, jint length, long *n) {
    return read_fitting(env, open_buffers(env, bufs, k, out), verticesEach, floatsEach, array, offset, length, n);
}

static void line_vertex(Writer *w, float x, float y, float across, float s) {
    unsigned char **o = w->out;
    put2(o[0], w->count, x, y);
    switch (w->kind) {
        case TC_GRADIENT:
            put2(o[1], w->count, across, 0.0f);
            break;
        case TC_DASH:
            put2(o[1], w->count, across, w->period > 0 ? s / w->period : 0.0f);
            break;
        default:
            put2(o[1], w->count, screen(x, w->vw), screen(y, w->vh));
            break;
    }
    if (o[2] != NULL) {
        put2(o[2], w->count, screen(x, w->vw), screen(y, w->vh));
    }
    w->count++;
}

/* The quad of one segment, h to each side, with s running from s0 to s0 + its length. */
static void segment(Writer *w, float x0, float y0, float x1, float y1, float h, float s0,
                    float tx, float ty, float length) {
    const float nx = -ty * h, ny = tx * h;
    const float ax = x0 - nx, ay = y0 - ny, bx = x0 + nx, by = y0 + ny;
    const float cx = x1 - nx, cy = y1 - ny, dx = x1 + nx, dy = y1 + ny;
    const float s1 = s0 + length;
    line_vertex(w, ax, ay, 0, s0);
    line_vertex(w, bx, by, 1, s0);
    line_vertex(w, cx, cy, 0, s1);
    line_vertex(w, cx, cy, 0, s1);
    line_vertex(w, bx, by, 1, s0);
    line_vertex(w, dx, dy, 1, s1);
}

static float half_width(float thickness) {
    return 0.5f * fmaxf(thickness, 1.0f);
}

/* A segment list x1,y1,x2,y2: one quad per segment, s restarting at each. */
static jint lines(JNIEnv *env, Writer *w, jfloatArray array, jint offset, jint length, float thickness) {
    long nseg;
    float *p = read_fitting(env, w->max, 6, 4, array, offset, length, &nseg);
    if (p == NULL) {
        return 0;
    }
    const float h = half_width(thickness);
    for (long i = 0; i < nseg; i++) {
        const float *q = p + 4 * i;
        const float dx = q[2] - q[0], dy = q[3] - q[1];
        const float len = sqrtf(dx * dx + dy * dy);
        const float tx = len > 0 ? dx / len : 1.0f, ty = len > 0 ? dy / len : 0.0f;
        segment(w, q[0], q[1], q[2], q[3], h, 0.0f, tx, ty, len);
    }
    free(p);
    return (jint) w->count;
}

/* A strip x,y,...: a quad per segment and a bevel triangle at each turn, s cumulative. */
static jint strip(JNIEnv *env, Writer *w, jfloatArray array, jint offset, jint length, float thickness) {
    const long n = length > 0 ? length / 2 : 0;
    if (n < 2) {
        return 0;
    }
    float *p = read_floats(env, array, offset, n * 2);
    if (p == NULL) {
        return 0;
    }
    const float h = half_width(thickness);
    float s = 0, ptx = 0, pty = 0;
    int previous = 0;
    for (long k = 1; k < n; k++) {
        const float x0 = p[2 * k - 2], y0 = p[2 * k - 1], x1 = p[2 * k], y1 = p[2 * k + 1];
        const float dx = x1 - x0, dy = y1 - y0;
        const float len = sqrtf(dx * dx + dy * dy);
        if (!(len > 0)) {
            continue;
        }
        const float tx = dx / len, ty = dy / len;
        if (previous) {
            const float cross = ptx * ty - pty * tx;
            if (fabsf(cross) > 1e-6f) {
                if (w->count + 3 > w->max) {
                    break;
                }
                const float sgn = cross > 0 ? -1.0f : 1.0f;
                const float across = sgn < 0 ? 0.0f : 1.0f;
                line_vertex(w, x0, y0, 0.5f, s);
                line_vertex(w, x0 + sgn * h * -pty, y0 + sgn * h * ptx, across, s);
                line_vertex(w, x0 + sgn * h * -ty, y0 + sgn * h * tx, across, s);
            }
        }
        if (w->count + 6 > w->max) {
            break;
        }
        segment(w, x0, y0, x1, y1, h, s, tx, ty, len);
        s += len;
        ptx = tx;
        pty = ty;
        previous = 1;
    }
    free(p);
    return (jint) w->count;
}

static Writer writer(JNIEnv *env, jobject a, jobject b, jobject c, int kind, float period, float vw, float vh) {
    Writer w;
    jobject bufs[3] = {a, b, c};
    memset(&w, 0, sizeof w);
    w.max = open_buffers(env, bufs, c != NULL ? 3 : 2, w.out);
    w.kind = kind;
    w.period = period;
    w.vw = vw;
    w.vh = vh;
    return w;
}

/* One quad from its four corners and their texture coordinates, in the order A, B, C, C, B, D. */
static void quad(unsigned char *pos, unsigned char *tc, long *count, const float c[8], const float t[8]) {
    static const int order[6] = {0, 1, 2, 2, 1, 3};
    for (int i = 0; i < 6; i++) {
        const int v = order[i];
        put2(pos, *count, c[2 * v], c[2 * v + 1]);
        if (tc != NULL) {
            put2(tc, *count, t[2 * v], t[2 * v + 1]);
        }
        (*count)++;
    }
}

static const float unit_tc[8] = {0, 0, 1, 0, 0, 1, 1, 1};

JNIEXPORT void FN(copyFloats)(JNIEnv *env, jclass clazz, jobject floatView, jfloatArray array, jint offset, jint length) {
    jfloat *dst = (jfloat *) (*env)->GetDirectBufferAddress(env, floatView);
    jlong cap = (*env)->GetDirectBufferCapacity(env, floatView);
    jlong n = length < cap ? length : cap;
    if (dst != NULL && n > 0) {
        (*env)->GetFloatArrayRegion(env, array, offset, (jsize) n, dst);
    }
}

JNIEXPORT void FN(copyIntegers)(JNIEnv *env, jclass clazz, jobject intView, jintArray array, jint offset, jint length) {
    jint *dst = (jint *) (*env)->GetDirectBufferAddress(env, intView);
    jlong cap = (*env)->GetDirectBufferCapacity(env, intView);
    jlong n = length < cap ? length : cap;
    if (dst != NULL && n > 0) {
        (*env)->GetIntArrayRegion(env, array, offset, (jsize) n, dst);
    }
}

JNIEXPORT jint FN(setAALinesVertices)(JNIEnv *env, jclass clazz, jobject buffer, jobject texCoord, jfloatArray array, jint offset, jint length, jfloat thickness) {
    Writer w = writer(env, buffer, texCoord, NULL, TC_GRADIENT, 0, 0, 0);
    return lines(env, &w, array, offset, length, thickness);
}

JNIEXPORT jint FN(setDashLinesVertices)(JNIEnv *env, jclass clazz, jobject buffer, jobject texCoord, jfloatArray array, jint offset, jint length, jfloat thickness, jfloat dashPeriod) {
    Writer w = writer(env, buffer, texCoord, NULL, TC_DASH, dashPeriod, 0, 0);
    return lines(env, &w, array, offset, length, thickness);
}

JNIEXPORT jint FN(setAALinesStripVertices)(JNIEnv *env, jclass clazz, jobject buffer, jobject texCoord, jfloatArray array, jint offset, jint length, jfloat thickness) {
    Writer w = writer(env, buffer, texCoord, NULL, TC_GRADIENT, 0, 0, 0);
    return strip(env, &w, array, offset, length, thickness);
}

JNIEXPORT jint FN(setDashLinesStripVertices)(JNIEnv *env, jclass clazz, jobject buffer, jobject texCoord, jfloatArray array, jint offset, jint length, jfloat thickness, jfloat dashPeriod) {
    Writer w = writer(env, buffer, texCoord, NULL, TC_DASH, dashPeriod, 0, 0);
    return strip(env, &w, array, offset, length, thickness);
}

JNIEXPORT void FN(setTriangleStripsTexCoordsPerScreen)(JNIEnv *env, jclass clazz, jobject texCoords, jfloatArray array, jint offset, jint length, jfloat viewportWidth, jfloat viewportHeight) {
    unsigned char *tc;
    long n;
    float *p = read_primitives(env, &texCoords, 1, &tc, 1, 2, array, offset, length, &n);
    if (p == NULL) {
        return;
    }
    for (long i = 0; i < n; i++) {
        put2(tc, i, screen(p[2 * i], viewportWidth), screen(p[2 * i + 1], viewportHeight));
    }
    free(p);
}

/* Rect corners x1,y1,x2,y2 as they are given: A=(x1,y1) B=(x2,y1) C=(x1,y2) D=(x2,y2). */
JNIEXPORT void FN(setRectVertices)(JNIEnv *env, jclass clazz, jobject buffer, jfloatArray array, jint offset, jint length) {
    unsigned char *pos;
    long n, count = 0;
    float *p = read_primitives(env, &buffer, 1, &pos, 6, 4, array, offset, length, &n);
    if (p == NULL) {
        return;
    }
    for (long i = 0; i < n; i++) {
        const float *r = p + 4 * i;
        const float c[8] = {r[0], r[1], r[2], r[1], r[0], r[3], r[2], r[3]};
        quad(pos, NULL, &count, c, NULL);
    }
    free(p);
}

JNIEXPORT void FN(setRectTexCoordPerPrimitive)(JNIEnv *env, jclass clazz, jobject texCoord, jint length) {
    unsigned char *tc;
    long n = open_buffers(env, &texCoord, 1, &tc) / 6;
    long count = 0;
    if (length / 4 < n) {
        n = length / 4;
    }
    for (long i = 0; i < n; i++) {
        quad(tc, NULL, &count, unit_tc, NULL);
    }
}

/* Four edges a rect, as GL_LINES; the horizontal edges reach half the line width further. */
JNIEXPORT void FN(setRectLines)(JNIEnv *env, jclass clazz, jobject buffer, jfloatArray array, jint offset, jint length, jfloat thickness) {
    unsigned char *pos;
    long n;
    float *p = read_primitives(env, &buffer, 1, &pos, 8, 4, array, offset, length, &n);
    if (p == NULL) {
        return;
    }
    const float e = half_width(thickness);
    for (long i = 0; i < n; i++) {
        const float x1 = p[4 * i], y1 = p[4 * i + 1], x2 = p[4 * i + 2], y2 = p[4 * i + 3];
        const float l = fminf(x1, x2) - e, r = fmaxf(x1, x2) + e;
        const float v[16] = {l, y1, r, y1, x2, y1, x2, y2, r, y2, l, y2, x1, y2, x1, y1};
        for (int k = 0; k < 8; k++) {
            put2(pos, 8 * i + k, v[2 * k], v[2 * k + 1]);
        }
    }
    free(p);
}

/* A quad per point, centred on it or with the point at its top-left; texture coordinates 0..1
 * over the quad, or per screen from the viewport size. */
static void point_quads(JNIEnv *env, jobject buffer, jobject texCoords, jfloatArray array, jint offset, jint length,
                        float sizeX, float sizeY, int topLeft, int perScreen, float vw, float vh) {
    jobject bufs[2] = {buffer, texCoords};
    unsigned char *out[2];
    long n, count = 0;
    float *p = read_primitives(env, bufs, 2, out, 6, 2, array, offset, length, &n);
    if (p == NULL) {
        return;
    }
    for (long i = 0; i < n; i++) {
        const float l = topLeft ? p[2 * i] : p[2 * i] - sizeX / 2, t = topLeft ? p[2 * i + 1] : p[2 * i + 1] - sizeY / 2;
        const float r = l + sizeX, b = t + sizeY;
        const float c[8] = {l, t, r, t, l, b, r, b};
        if (!perScreen) {
            quad(out[0], out[1], &count, c, unit_tc);
        } else {
            const float s[8] = {screen(l, vw), screen(t, vh), screen(r, vw), screen(t, vh),
                                screen(l, vw), screen(b, vh), screen(r, vw), screen(b, vh)};
            quad(out[0], out[1], &count, c, s);
        }
    }
    free(p);
}

JNIEXPORT void FN(setEllipsesPerScreen)(JNIEnv *env, jclass clazz, jobject buffer, jobject texCoords, jfloatArray points, jint offset, jint length, jfloat sizeX, jfloat sizeY, jfloat viewportWidth, jfloat viewportHeight) {
    point_quads(env, buffer, texCoords, points, offset, length, sizeX, sizeY, 0, 1, viewportWidth, viewportHeight);
}

JNIEXPORT void FN(setEllipsesPerPrimitive)(JNIEnv *env, jclass clazz, jobject buffer, jobject texCoords, jfloatArray points, jint offset, jint length, jfloat sizeX, jfloat sizeY) {
    point_quads(env, buffer, texCoords, points, offset, length, sizeX, sizeY, 0, 0, 0, 0);
}

JNIEXPORT void FN(setSpritesVertices)(JNIEnv *env, jclass clazz, jobject buffer, jobject texCoords, jfloatArray array, jint offset, jint length, jint textureWidth, jint textureHeight) {
    point_quads(env, buffer, texCoords, array, offset, length, (float) textureWidth, (float) textureHeight, 1, 0, 0, 0);
}

static int glyph_index(const jchar *chars, int limit, const int *ascii, jchar c) {
    if (c < 128) {
        return ascii[c];
    }
    for (int i = 0; i < limit; i++) {
        if (chars[i] == c) {
            return i;
        }
    }
    return -1;
}

/* One quad a glyph of the atlas, each label from its top-left; '\n' starts a new line. */
JNIEXPORT jint FN(setTextVertices)(JNIEnv *env, jclass clazz, jobject buffer, jobject texCoords, jobjectArray lines, jfloatArray array, jint length, jstring characters, jint characterCount, jfloatArray glyphUvs, jintArray atlasSize, jfloat scale) {
    jobject bufs[2] = {buffer, texCoords};
    unsigned char *out[2];
    const long max = open_buffers(env, bufs, 2, out);
    long count = 0;
    if (!(scale > 0) || characterCount <= 0 || characterCount > (*env)->GetStringLength(env, characters)
        || (*env)->GetArrayLength(env, glyphUvs) < 4 * (jlong) characterCount || (*env)->GetArrayLength(env, atlasSize) < 2) {
        return 0;
    }
    long n = length;
    if ((*env)->GetArrayLength(env, lines) < n) {
        n = (*env)->GetArrayLength(env, lines);
    }
    if ((*env)->GetArrayLength(env, array) / 2 < n) {
        n = (*env)->GetArrayLength(env, array) / 2;
    }
    if (n <= 0) {
        return 0;
    }
    jchar *chars = (jchar *) malloc(sizeof(jchar) * (size_t) characterCount);
    float *uv = read_floats(env, glyphUvs, 0, 4 * (long) characterCount);
    float *anchors = read_floats(env, array, 0, 2 * n);
    jint size[2];
    int ascii[128];
    if (chars == NULL || uv == NULL || anchors == NULL) {
        goto done;
    }
    (*env)->GetStringRegion(env, characters, 0, characterCount, chars);
    (*env)->GetIntArrayRegion(env, atlasSize, 0, 2, size);
    for (int c = 0; c < 128; c++) {
        ascii[c] = -1;
    }
    for (int i = characterCount - 1; i >= 0; i--) {
        if (chars[i] < 128) {
            ascii[chars[i]] = i;
        }
    }
    const float atlasWidth = (float) size[0], atlasHeight = (float) size[1];
    for (long i = 0; i < n && count + 6 <= max; i++) {
        jstring line = (jstring) (*env)->GetObjectArrayElement(env, lines, (jsize) i);
        if (line == NULL) {
            continue;
        }
        const jsize len = (*env)->GetStringLength(env, line);
        jchar *text = (jchar *) malloc(sizeof(jchar) * (size_t) (len > 0 ? len : 1));
        if (text != NULL) {
            (*env)->GetStringRegion(env, line, 0, len, text);
            float penX = anchors[2 * i], top = anchors[2 * i + 1];
            for (jsize k = 0; k < len && count + 6 <= max; k++) {
                if (text[k] == '\n') {
                    penX = anchors[2 * i];
                    top += uv[3] * atlasHeight / scale;
                    continue;
                }
                const int g = glyph_index(chars, characterCount, ascii, text[k]);
                if (g < 0) {
                    continue;
                }
                const float u = uv[4 * g], v = uv[4 * g + 1], du = uv[4 * g + 2], dv = uv[4 * g + 3];
                const float gw = du * atlasWidth / scale, gh = dv * atlasHeight / scale;
                const float c[8] = {penX, top, penX + gw, top, penX, top + gh, penX + gw, top + gh};
                const float t[8] = {u, v, u + du, v, u, v + dv, u + du, v + dv};
                quad(out[0], out[1], &count, c, t);
                penX += gw;
            }
            free(text);
        }
        (*env)->DeleteLocalRef(env, line);
    }
done:
    free(chars);
    free(uv);
    free(anchors);
    return (jint) count;
}

JNIEXPORT jint FN(setTexturedLinesVertices)(JNIEnv *env, jclass clazz, jobject buffer, jobject texCoord, jfloatArray array, jint offset, jint length, jfloat thickness, jfloat viewportWidth, jfloat viewportHeight) {
    Writer w = writer(env, buffer, texCoord, NULL, TC_SCREEN, 0, viewportWidth, viewportHeight);
    return lines(env, &w, array, offset, length, thickness);
}

JNIEXPORT jint FN(setTexturedLinesStripVertices)(JNIEnv *env, jclass clazz, jobject buffer, jobject texCoord, jfloatArray array, jint offset, jint length, jfloat thickness, jfloat viewportWidth, jfloat viewportHeight) {
    Writer w = writer(env, buffer, texCoord, NULL, TC_SCREEN, 0, viewportWidth, viewportHeight);
    return strip(env, &w, array, offset, length, thickness);
}

JNIEXPORT jint FN(setTexturedAALinesVertices)(JNIEnv *env, jclass clazz, jobject buffer, jobject texCoord, jobject fillTexCoord, jfloatArray array, jint offset, jint length, jfloat thickness, jfloat viewportWidth, jfloat viewportHeight) {
    Writer w = writer(env, buffer, texCoord, fillTexCoord, TC_GRADIENT, 0, viewportWidth, viewportHeight);
    return lines(env, &w, array, offset, length, thickness);
}

JNIEXPORT jint FN(setTexturedAALinesStripVertices)(JNIEnv *env, jclass clazz, jobject buffer, jobject texCoord, jobject fillTexCoord, jfloatArray array, jint offset, jint length, jfloat thickness, jfloat viewportWidth, jfloat viewportHeight) {
    Writer w = writer(env, buffer, texCoord, fillTexCoord, TC_GRADIENT, 0, viewportWidth, viewportHeight);
    return strip(env, &w, array, offset, length, thickness);
}

JNIEXPORT jint FN(setTexturedDashLinesVertices)(JNIEnv *env, jclass clazz, jobject buffer, jobject texCoord, jobject fillTexCoord, jfloatArray array, jint offset, jint length, jfloat thickness, jfloat dashPeriod, jfloat viewportWidth, jfloat viewportHeight) {
    Writer w = writer(env, buffer, texCoord, fillTexCoord, TC_DASH, dashPeriod, viewportWidth, viewportHeight);
    return lines(env, &w, array, offset, length, thickness);
}

JNIEXPORT jint FN(setTexturedDashLinesStripVertices)(JNIEnv *env, jclass clazz, jobject buffer, jobject texCoord, jobject fillTexCoord, jfloatArray array, jint offset, jint length, jfloat thickness, jfloat dashPeriod, jfloat viewportWidth, jfloat viewportHeight) {
    Writer w = writer(env, buffer, texCoord, fillTexCoord, TC_DASH, dashPeriod, viewportWidth, viewportHeight);
    return strip(env, &w, array, offset, length, thickness);
}
