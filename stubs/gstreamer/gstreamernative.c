/*
 * Stand-in for the app's native video library (libgstreamernative.so), the JNI side of
 * com.velsatec.aviation.camera.controller.VideoController, in place of a GStreamer pipeline
 * (udpsrc ! rtpjitterbuffer ! rtph264depay ! h264parse ! decoder ! sink). No video is received or decoded.
 * Each controller gets its own pipeline thread, as GStreamer's main loop would be: it takes the requests in order,
 * steps through the GstState values one at a time and calls VideoController back from that thread, as the bus does.
 * Snapshots, thumbnails and time-lapse frames are black PPM frames (there is no decoded picture to take); a recording
 * opens its file and, with no stream arriving, writes nothing into it.
 */
#include <errno.h>
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

/* from the stand-in libgstreamer_android.so */
extern int gst_is_initialized(void);

/* GstState (VideoState), ImageCaptureState, RecordState and TimeLapseState values */
enum { GST_STATE_NULL = 1, GST_STATE_READY, GST_STATE_PAUSED, GST_STATE_PLAYING };
enum { CAPTURE_READY = 2, CAPTURE_CREATE, CAPTURE_FINISH };
enum { RECORD_READY = 2, RECORD_PROGRESS, RECORD_FINISH };
enum {
    LAPSE_READY = 20, LAPSE_PROGRESS = 30, LAPSE_CAPTURE_START = 31, LAPSE_CAPTURE_PROGRESS = 32,
    LAPSE_CAPTURE_FINISH = 33, LAPSE_BUILDER_START = 34, LAPSE_BUILDER_PROGRESS = 35, LAPSE_BUILDER_DESTROY = 36,
    LAPSE_FINISH = 40
};

#define FRAME_WIDTH 160
#define FRAME_HEIGHT 90

typedef enum {
    CMD_PLAY, CMD_PAUSE, CMD_SET_URI, CMD_SNAPSHOT, CMD_THUMBNAIL, CMD_RECORD_START, CMD_RECORD_STOP,
    CMD_LAPSE_START, CMD_LAPSE_STOP
} CommandType;

typedef struct Command {
    CommandType type;
    char *path, *out;
    int rate;
    struct Command *next;
} Command;

typedef struct {
    jobject app;     /* global reference to the VideoController */
    jobject surface; /* global reference to the Surface it draws on */
    pthread_t thread;
    pthread_mutex_t lock;
    pthread_cond_t cond;
    Command *head, *tail;
    int quit;
    int state;
    char *decoder, *uri;
    int latency, rtp_jitter_latency;
    FILE *record;
    char *lapse_dir, *lapse_out;
    int lapse_rate, lapse_frames, lapse_running;
    struct timespec lapse_next;
} CustomData;

static JavaVM *java_vm;
static jfieldID custom_data_field_id;
static jmethodID set_message_method_id, on_gstreamer_initialized_method_id, on_media_size_changed_method_id,
        on_state_changed_method_id, on_snapshot_state_changed_method_id, on_thumbnail_state_changed_method_id,
        on_record_state_changed_method_id, on_time_lapse_state_changed_method_id, on_error_method_id,
        on_change_uri_ack_method_id;

static const char *state_name(int state) {
    static const char *names[] = {"NULL", "READY", "PAUSED", "PLAYING"};
    return names[state - 1];
}

static void check_exception(JNIEnv *env) {
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

static void call_void(JNIEnv *env, CustomData *data, jmethodID method) {
    (*env)->CallVoidMethod(env, data->app, method);
    check_exception(env);
}

static void call_int(JNIEnv *env, CustomData *data, jmethodID method, int value) {
    (*env)->CallVoidMethod(env, data->app, method, value);
    check_exception(env);
}

static void set_message(JNIEnv *env, CustomData *data, const char *format, const char *arg) {
    char text[512];
    snprintf(text, sizeof text, format, arg);
    jstring message = (*env)->NewStringUTF(env, text);
    (*env)->CallVoidMethod(env, data->app, set_message_method_id, message);
    check_exception(env);
    (*env)->DeleteLocalRef(env, message);
}

/* An error message on the bus: the pipeline stays where it is. */
static void post_error(JNIEnv *env, CustomData *data, const char *format, const char *arg) {
    set_message(env, data, format, arg);
    call_void(env, data, on_error_method_id);
}

/* Like gst_element_set_state: one state-changed message per step (a live source reaches PLAYING without data). */
static void change_state(JNIEnv *env, CustomData *data, int target) {
    while (data->state != target) {
        int old = data->state;
        data->state += target > old ? 1 : -1;
        (*env)->CallVoidMethod(env, data->app, on_state_changed_method_id, old, data->state);
        check_exception(env);
        set_message(env, data, "State changed to %s", state_name(data->state));
    }
}

static int write_frame(FILE *file, const char *comment) {
    static const unsigned char black[FRAME_WIDTH * FRAME_HEIGHT * 3];
    fprintf(file, "P6\n# %s\n%d %d\n255\n", comment, FRAME_WIDTH, FRAME_HEIGHT);
    return fwrite(black, sizeof black, 1, file) == 1;
}

static int write_frame_file(const char *path, const char *comment) {
    FILE *file = fopen(path, "wb");
    if (!file) return 0;
    int written = write_frame(file, comment);
    return fclose(file) == 0 && written;
}

static void lapse_frame_path(CustomData *data, int index, char *path, size_t size) {
    snprintf(path, size, "%s/frame_%05d.ppm", data->lapse_dir, index);
}

static void capture_lapse_frame(JNIEnv *env, CustomData *data) {
    char path[4096], comment[64];
    lapse_frame_path(data, data->lapse_frames, path, sizeof path);
    snprintf(comment, sizeof comment, "time-lapse frame, %d fps", data->lapse_rate);
    if (!write_frame_file(path, comment)) {
        data->lapse_running = 0;
        post_error(env, data, "Could not write time-lapse frame %s", path);
    } else {
        data->lapse_frames++;
        call_int(env, data, on_time_lapse_state_changed_method_id, LAPSE_CAPTURE_PROGRESS);
    }
    data->lapse_next.tv_sec++;
}

/* Builds the time-lapse file from the captured frames, in order, then deletes them. */
static void build_lapse(JNIEnv *env, CustomData *data) {
    call_int(env, data, on_time_lapse_state_changed_method_id, LAPSE_BUILDER_START);
    FILE *out = fopen(data->lapse_out, "wb");
    if (!out) post_error(env, data, "Could not open time-lapse file %s", data->lapse_out);
    char path[4096], buffer[8192];
    for (int i = 0; i < data->lapse_frames; i++) {
        lapse_frame_path(data, i, path, sizeof path);
        FILE *frame = fopen(path, "rb");
        size_t n;
        while (out && frame && (n = fread(buffer, 1, sizeof buffer, frame)) > 0) fwrite(buffer, 1, n, out);
        if (frame) fclose(frame);
        remove(path);
        call_int(env, data, on_time_lapse_state_changed_method_id, LAPSE_BUILDER_PROGRESS);
    }
    if (out) fclose(out);
    call_int(env, data, on_time_lapse_state_changed_method_id, LAPSE_BUILDER_DESTROY);
    call_int(env, data, on_time_lapse_state_changed_method_id, LAPSE_FINISH);
}

static void take_image(JNIEnv *env, CustomData *data, jmethodID method, const char *path) {
    call_int(env, data, method, CAPTURE_READY);
    if (!write_frame_file(path, "snapshot")) {
        post_error(env, data, "Could not write image %s", path);
        return;
    }
    call_int(env, data, method, CAPTURE_CREATE);
    call_int(env, data, method, CAPTURE_FINISH);
}

static void run_command(JNIEnv *env, CustomData *data, Command *cmd) {
    switch (cmd->type) {
    case CMD_PLAY:
        change_state(env, data, GST_STATE_PLAYING);
        break;
    case CMD_PAUSE:
        change_state(env, data, GST_STATE_PAUSED);
        break;
    case CMD_SET_URI: {
        /* udpsrc takes a new uri only in READY or NULL: step down, switch, go back */
        int state = data->state;
        if (state > GST_STATE_READY) change_state(env, data, GST_STATE_READY);
        free(data->uri);
        data->uri = cmd->path;
        cmd->path = NULL;
        set_message(env, data, "udpsrc uri=%s", data->uri);
        change_state(env, data, state);
        call_void(env, data, on_change_uri_ack_method_id);
        break;
    }
    case CMD_SNAPSHOT:
        take_image(env, data, on_snapshot_state_changed_method_id, cmd->path);
        break;
    case CMD_THUMBNAIL:
        take_image(env, data, on_thumbnail_state_changed_method_id, cmd->path);
        break;
    case CMD_RECORD_START:
        call_int(env, data, on_record_state_changed_method_id, RECORD_READY);
        if (data->record) fclose(data->record);
        data->record = fopen(cmd->path, "wb");
        if (!data->record) post_error(env, data, "Could not open record file %s", cmd->path);
        else call_int(env, data, on_record_state_changed_method_id, RECORD_PROGRESS);
        break;
    case CMD_RECORD_STOP:
        if (data->record) {
            fclose(data->record);
            data->record = NULL;
            call_int(env, data, on_record_state_changed_method_id, RECORD_FINISH);
        }
        break;
    case CMD_LAPSE_START:
        call_int(env, data, on_time_lapse_state_changed_method_id, LAPSE_READY);
        free(data->lapse_dir);
        free(data->lapse_out);
        data->lapse_dir = cmd->path;
        data->lapse_out = cmd->out;
        cmd->path = cmd->out = NULL;
        data->lapse_rate = cmd->rate;
        data->lapse_frames = 0;
        data->lapse_running = 1;
        call_int(env, data, on_time_lapse_state_changed_method_id, LAPSE_PROGRESS);
        call_int(env, data, on_time_lapse_state_changed_method_id, LAPSE_CAPTURE_START);
        clock_gettime(CLOCK_REALTIME, &data->lapse_next);
        capture_lapse_frame(env, data);
        break;
    case CMD_LAPSE_STOP:
        if (data->lapse_running) {
            data->lapse_running = 0;
            call_int(env, data, on_time_lapse_state_changed_method_id, LAPSE_CAPTURE_FINISH);
            build_lapse(env, data);
        }
        break;
    }
}

static void free_command(Command *cmd) {
    free(cmd->path);
    free(cmd->out);
    free(cmd);
}

/* The pipeline thread: builds the pipeline, then runs the requests as they come (GStreamer's main loop). */
static void *app_function(void *userdata) {
    CustomData *data = userdata;
    JNIEnv *env;
    JavaVMAttachArgs args = {JNI_VERSION_1_6, "gstreamer pipeline", NULL};
    (*java_vm)->AttachCurrentThreadAsDaemon(java_vm, (void **) &env, &args);

    if (!gst_is_initialized()) {
        post_error(env, data, "Unable to build pipeline: %s", "GStreamer is not initialized");
    } else {
        char description[1024];
        snprintf(description, sizeof description,
                 "udpsrc uri=%s ! rtpjitterbuffer latency=%d ! rtph264depay ! h264parse ! %s ! glimagesink, latency %d ms",
                 data->uri, data->rtp_jitter_latency, data->decoder, data->latency);
        set_message(env, data, "Pipeline: %s", description);
        change_state(env, data, GST_STATE_READY);
        call_void(env, data, on_gstreamer_initialized_method_id);

        pthread_mutex_lock(&data->lock);
        while (!data->quit) {
            Command *cmd = data->head;
            if (!cmd) {
                if (!data->lapse_running) {
                    pthread_cond_wait(&data->cond, &data->lock);
                } else if (pthread_cond_timedwait(&data->cond, &data->lock, &data->lapse_next) == ETIMEDOUT) {
                    pthread_mutex_unlock(&data->lock);
                    capture_lapse_frame(env, data);
                    pthread_mutex_lock(&data->lock);
                }
                continue;
            }
            data->head = cmd->next;
            if (!data->head) data->tail = NULL;
            pthread_mutex_unlock(&data->lock);
            run_command(env, data, cmd);
            free_command(cmd);
            pthread_mutex_lock(&data->lock);
        }
        pthread_mutex_unlock(&data->lock);
    }
    (*java_vm)->DetachCurrentThread(java_vm);
    return NULL;
}

static CustomData *get_custom_data(JNIEnv *env, jobject thiz) {
    return (CustomData *) (intptr_t) (*env)->GetLongField(env, thiz, custom_data_field_id);
}

static char *dup_string(JNIEnv *env, jstring string) {
    if (!string) return strdup("");
    const char *chars = (*env)->GetStringUTFChars(env, string, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, string, chars);
    return copy;
}

static void post_command(JNIEnv *env, jobject thiz, CommandType type, jstring path, jstring out, int rate) {
    CustomData *data = get_custom_data(env, thiz);
    if (!data) return;
    Command *cmd = calloc(1, sizeof *cmd);
    cmd->type = type;
    cmd->path = path ? dup_string(env, path) : NULL;
    cmd->out = out ? dup_string(env, out) : NULL;
    cmd->rate = rate;
    pthread_mutex_lock(&data->lock);
    if (data->tail) data->tail->next = cmd;
    else data->head = cmd;
    data->tail = cmd;
    pthread_cond_signal(&data->cond);
    pthread_mutex_unlock(&data->lock);
}

#define NATIVE(name) JNICALL Java_com_velsatec_aviation_camera_controller_VideoController_##name

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    java_vm = vm;
    return JNI_VERSION_1_6;
}

JNIEXPORT jboolean NATIVE(nativeClassInit)(JNIEnv *env, jclass klass) {
    custom_data_field_id = (*env)->GetFieldID(env, klass, "native_custom_data", "J");
    set_message_method_id = (*env)->GetMethodID(env, klass, "setMessage", "(Ljava/lang/String;)V");
    on_gstreamer_initialized_method_id = (*env)->GetMethodID(env, klass, "onGStreamerInitialized", "()V");
    on_media_size_changed_method_id = (*env)->GetMethodID(env, klass, "onMediaSizeChanged", "(II)V");
    on_state_changed_method_id = (*env)->GetMethodID(env, klass, "onStateChanged", "(II)V");
    on_snapshot_state_changed_method_id = (*env)->GetMethodID(env, klass, "onSnapshotStateChanged", "(I)V");
    on_thumbnail_state_changed_method_id = (*env)->GetMethodID(env, klass, "onThumbnailStateChanged", "(I)V");
    on_record_state_changed_method_id = (*env)->GetMethodID(env, klass, "onRecordStateChanged", "(I)V");
    on_time_lapse_state_changed_method_id = (*env)->GetMethodID(env, klass, "onTimeLapseStateChanged", "(I)V");
    on_error_method_id = (*env)->GetMethodID(env, klass, "onErrorEncounteredOnPipeline", "()V");
    on_change_uri_ack_method_id = (*env)->GetMethodID(env, klass, "onChangeURIOnPipelineAck", "()V");
    return custom_data_field_id && set_message_method_id && on_gstreamer_initialized_method_id &&
           on_media_size_changed_method_id && on_state_changed_method_id && on_snapshot_state_changed_method_id &&
           on_thumbnail_state_changed_method_id && on_record_state_changed_method_id &&
           on_time_lapse_state_changed_method_id && on_error_method_id && on_change_uri_ack_method_id;
}

JNIEXPORT void NATIVE(nativeInit)(JNIEnv *env, jobject thiz, jstring decoder, jstring uri, jint latency,
                                  jint rtp_jitter_latency) {
    CustomData *data = calloc(1, sizeof *data);
    data->app = (*env)->NewGlobalRef(env, thiz);
    data->state = GST_STATE_NULL;
    data->decoder = dup_string(env, decoder);
    data->uri = dup_string(env, uri);
    data->latency = latency;
    data->rtp_jitter_latency = rtp_jitter_latency;
    pthread_mutex_init(&data->lock, NULL);
    pthread_cond_init(&data->cond, NULL);
    (*env)->SetLongField(env, thiz, custom_data_field_id, (jlong) (intptr_t) data);
    pthread_create(&data->thread, NULL, app_function, data);
}

/* Stops the pipeline thread and frees everything; a second call finds nothing to do. */
JNIEXPORT void NATIVE(nativeFinalize)(JNIEnv *env, jobject thiz) {
    CustomData *data = get_custom_data(env, thiz);
    if (!data) return;
    pthread_mutex_lock(&data->lock);
    data->quit = 1;
    pthread_cond_signal(&data->cond);
    pthread_mutex_unlock(&data->lock);
    pthread_join(data->thread, NULL);
    while (data->head) {
        Command *next = data->head->next;
        free_command(data->head);
        data->head = next;
    }
    if (data->record) fclose(data->record);
    if (data->surface) (*env)->DeleteGlobalRef(env, data->surface);
    (*env)->DeleteGlobalRef(env, data->app);
    free(data->decoder);
    free(data->uri);
    free(data->lapse_dir);
    free(data->lapse_out);
    pthread_mutex_destroy(&data->lock);
    pthread_cond_destroy(&data->cond);
    free(data);
    (*env)->SetLongField(env, thiz, custom_data_field_id, 0);
}

JNIEXPORT void NATIVE(nativeSurfaceInit)(JNIEnv *env, jobject thiz, jobject surface) {
    CustomData *data = get_custom_data(env, thiz);
    if (!data) return;
    pthread_mutex_lock(&data->lock);
    if (data->surface) (*env)->DeleteGlobalRef(env, data->surface);
    data->surface = (*env)->NewGlobalRef(env, surface);
    pthread_mutex_unlock(&data->lock);
}

JNIEXPORT void NATIVE(nativeSurfaceFinalize)(JNIEnv *env, jobject thiz) {
    CustomData *data = get_custom_data(env, thiz);
    if (!data) return;
    pthread_mutex_lock(&data->lock);
    if (data->surface) (*env)->DeleteGlobalRef(env, data->surface);
    data->surface = NULL;
    pthread_mutex_unlock(&data->lock);
}

JNIEXPORT void NATIVE(nativePlay)(JNIEnv *env, jobject thiz) {
    post_command(env, thiz, CMD_PLAY, NULL, NULL, 0);
}

JNIEXPORT void NATIVE(nativePause)(JNIEnv *env, jobject thiz) {
    post_command(env, thiz, CMD_PAUSE, NULL, NULL, 0);
}

JNIEXPORT void NATIVE(nativeSetUri)(JNIEnv *env, jobject thiz, jstring uri) {
    post_command(env, thiz, CMD_SET_URI, uri, NULL, 0);
}

JNIEXPORT void NATIVE(nativeTakeSnapshot)(JNIEnv *env, jobject thiz, jstring path) {
    post_command(env, thiz, CMD_SNAPSHOT, path, NULL, 0);
}

JNIEXPORT void NATIVE(nativeTakeThumbnail)(JNIEnv *env, jobject thiz, jstring path) {
    post_command(env, thiz, CMD_THUMBNAIL, path, NULL, 0);
}

JNIEXPORT void NATIVE(nativeRecordStart)(JNIEnv *env, jobject thiz, jstring path) {
    post_command(env, thiz, CMD_RECORD_START, path, NULL, 0);
}

JNIEXPORT void NATIVE(nativeRecordStop)(JNIEnv *env, jobject thiz) {
    post_command(env, thiz, CMD_RECORD_STOP, NULL, NULL, 0);
}

JNIEXPORT void NATIVE(nativeTimeLapseStart)(JNIEnv *env, jobject thiz, jstring directory, jint rate, jstring out) {
    post_command(env, thiz, CMD_LAPSE_START, directory, out, rate);
}

JNIEXPORT void NATIVE(nativeTimeLapseStop)(JNIEnv *env, jobject thiz) {
    post_command(env, thiz, CMD_LAPSE_STOP, NULL, NULL, 0);
}
