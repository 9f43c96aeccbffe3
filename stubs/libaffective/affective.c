/*
 * libaffective: a plain stand-in for the maker's native analysis library, which can't be had.
 * It is not a model of the maker's algorithms. It lets the SDK's Kotlin and Java run on real
 * input: every value below is a plain formula of the samples handed in, and each batch's values
 * are recorded from init() on, so that the report is built from those records.
 *
 * - EEG and single-channel EEG: 250 samples a second. The wave is the batch less its mean; the
 *   band powers are each band's share of a plain DFT's power in delta 1-4, theta 4-8, alpha 8-13,
 *   beta 13-30 and gamma 30-45 Hz; quality is 1 when the batch varies, 0 when it is flat. The
 *   two-channel EEG batch holds its channels interleaved, left first; isEar (an ear-worn device)
 *   takes the right channel first. Single-channel EEG and the report ignore isEar.
 * - Heart rate: one value a second; hr is the batch's mean, hrv its spread (max - min).
 * - PEPR: 75 samples a second; hr comes from the count of peaks, rr (ms) from hr, hrv from the
 *   differences between successive peak intervals.
 * init's twelve flags are taken in the order EnterAffectiveSDKManager passes them (arousal,
 * coherence, pleasure, pressure, relaxation, sleep, attention, flow, eeg, hr, pepr, sceeg): a
 * stream whose flag is off is not analysed, an affective value whose flag is off stays 0, and
 * EEG batches are analysed for sleep only while the sleep flag is on.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>

#define EEG_RATE 250.0
#define PEPR_RATE 75.0
#define FLOW_LEVEL 60.0
#define COHERENCE_LEVEL 60.0

enum { F_AROUSAL, F_COHERENCE, F_PLEASURE, F_PRESSURE, F_RELAXATION, F_SLEEP, F_ATTENTION, F_FLOW,
       F_EEG, F_HR, F_PEPR, F_SCEEG, FLAG_COUNT };

enum { ALPHA, BETA, THETA, DELTA, GAMMA, QUALITY, BAND_RECORDS };

/* Records, one value per analysed batch; each band group holds ALPHA..QUALITY in that order. */
enum {
    R_EEG = 0, R_EEG_SECONDS = R_EEG + BAND_RECORDS, R_SCEEG, R_SLEEP = R_SCEEG + BAND_RECORDS,
    R_SLEEP_CURVE = R_SLEEP + BAND_RECORDS, R_SLEEP_STAGE, R_SLEEP_MOVEMENT, R_SLEEP_AROUSAL,
    R_SLEEP_SECONDS, R_ATTENTION, R_RELAXATION, R_PLEASURE, R_FLOW, R_FLOW_TIPS,
    R_HR, R_HRV, R_PRESSURE, R_AROUSAL, R_COHERENCE, R_COHERENCE_FLAG,
    R_PEPR_HR, R_PEPR_RR, R_PEPR_HRV, R_PEPR_BCG_QUALITY, R_PEPR_RW_QUALITY, RECORD_COUNT
};

typedef struct {
    double *v;
    int n, cap;
} Rec;

static struct {
    int initialized;
    jboolean flag[FLAG_COUNT];
    Rec rec[RECORD_COUNT];
    int lastStage;
    int coherenceSeconds;
} st;

/* What one EEG batch gives; stage is 0 awake, 1 light, 2 deep, 3 REM. */
typedef struct {
    double band[BAND_RECORDS];
    double attention, relaxation, pleasure, flow, flowTips, sleepDegree, sleepState, spindle;
    int stage, update;
} Batch;

static void push(int r, double value) {
    Rec *rec = &st.rec[r];
    if (rec->n == rec->cap) {
        rec->cap = rec->cap ? rec->cap * 2 : 64;
        rec->v = realloc(rec->v, rec->cap * sizeof(double));
    }
    rec->v[rec->n++] = value;
}

static double on(int flag, double value) { return st.flag[flag] ? value : 0; }

static double clamp100(double v) { return v < 0 ? 0 : v > 100 ? 100 : v; }

static double sum(int r) {
    double s = 0;
    for (int i = 0; i < st.rec[r].n; i++) s += st.rec[r].v[i];
    return s;
}

static double average(int r) { return st.rec[r].n ? sum(r) / st.rec[r].n : 0; }

static void forget(void) {
    for (int r = 0; r < RECORD_COUNT; r++) {
        free(st.rec[r].v);
        st.rec[r] = (Rec){0};
    }
    st.initialized = 0;
    st.lastStage = -1;
    st.coherenceSeconds = 0;
}

/* The samples of a java.util.List<Integer>; *varies is 1 unless all of them are equal. */
static double *read_samples(JNIEnv *env, jobject list, int *n, int *varies) {
    jclass listClass = (*env)->FindClass(env, "java/util/List");
    jclass integerClass = (*env)->FindClass(env, "java/lang/Integer");
    jmethodID size = (*env)->GetMethodID(env, listClass, "size", "()I");
    jmethodID get = (*env)->GetMethodID(env, listClass, "get", "(I)Ljava/lang/Object;");
    jmethodID intValue = (*env)->GetMethodID(env, integerClass, "intValue", "()I");
    *n = (*env)->CallIntMethod(env, list, size);
    double *x = malloc((*n + 1) * sizeof(double));
    *varies = 0;
    for (int i = 0; i < *n; i++) {
        jobject item = (*env)->CallObjectMethod(env, list, get, i);
        x[i] = (*env)->CallIntMethod(env, item, intValue);
        (*env)->DeleteLocalRef(env, item);
        if (x[i] != x[0]) *varies = 1;
    }
    return x;
}

/* Takes the mean off x and returns it. */
static double less_mean(double *x, int n) {
    double mean = 0;
    for (int i = 0; i < n; i++) mean += x[i] / n;
    for (int i = 0; i < n; i++) x[i] -= mean;
    return mean;
}

/* Adds the DFT power of x (n samples at EEG_RATE) to its band in power[]. */
static void add_band_power(const double *x, int n, double *power) {
    static const double edge[] = {1, 4, 8, 13, 30, 45};
    static const int bandOf[] = {DELTA, THETA, ALPHA, BETA, GAMMA};
    for (int k = 1; k <= n / 2; k++) {
        double f = k * EEG_RATE / n, re = 0, im = 0;
        if (f < edge[0] || f >= edge[5]) continue;
        for (int i = 0; i < n; i++) {
            re += x[i] * cos(2 * M_PI * k * i / n);
            im -= x[i] * sin(2 * M_PI * k * i / n);
        }
        int b = 0;
        while (f >= edge[b + 1]) b++;
        power[bandOf[b]] += re * re + im * im;
    }
}

/* Turns band powers into shares and derives the affective and sleep values from them. */
static void analyse(Batch *b, double quality) {
    double total = 0;
    for (int i = ALPHA; i <= GAMMA; i++) total += b->band[i];
    for (int i = ALPHA; i <= GAMMA; i++) b->band[i] = total > 0 ? b->band[i] / total : 0;
    b->band[QUALITY] = quality;
    double alpha = b->band[ALPHA], beta = b->band[BETA], theta = b->band[THETA];
    double delta = b->band[DELTA], gamma = b->band[GAMMA];
    b->attention = on(F_ATTENTION, 100 * (beta + gamma));
    b->relaxation = on(F_RELAXATION, 100 * alpha);
    b->pleasure = on(F_PLEASURE, 50 + 50 * (alpha - beta));
    b->flow = on(F_FLOW, 100 * (alpha + theta));
    b->flowTips = b->flow >= FLOW_LEVEL;
    b->sleepDegree = on(F_SLEEP, 100 * (delta + theta));
    b->sleepState = b->sleepDegree >= 50;
    b->stage = delta >= 0.5 ? 2 : theta >= alpha ? (beta >= 0.2 ? 3 : 1) : 0;
    b->spindle = b->stage == 1 ? 100 * alpha : 0;
    b->update = b->stage != st.lastStage;
    st.lastStage = b->stage;
}

/* Records a batch's bands under base, and its sleep values while the sleep flag is on. */
static void record(const Batch *b, int base, double seconds) {
    for (int i = 0; i < BAND_RECORDS; i++) push(base + i, b->band[i]);
    push(R_RELAXATION, b->relaxation);
    if (!st.flag[F_SLEEP]) return;
    Rec *stages = &st.rec[R_SLEEP_STAGE];
    int wokeUp = b->stage == 0 && stages->n > 0 && stages->v[stages->n - 1] != 0;
    for (int i = 0; i < BAND_RECORDS; i++) push(R_SLEEP + i, b->band[i]);
    push(R_SLEEP_CURVE, b->sleepDegree);
    push(R_SLEEP_STAGE, b->stage);
    push(R_SLEEP_MOVEMENT, b->band[GAMMA] >= 0.3);
    push(R_SLEEP_AROUSAL, wokeUp);
    push(R_SLEEP_SECONDS, seconds);
}

static jobject new_list(JNIEnv *env, const double *v, int n, int asInteger) {
    jclass listClass = (*env)->FindClass(env, "java/util/ArrayList");
    jclass boxClass = (*env)->FindClass(env, asInteger ? "java/lang/Integer" : "java/lang/Double");
    jmethodID init = (*env)->GetMethodID(env, listClass, "<init>", "(I)V");
    jmethodID add = (*env)->GetMethodID(env, listClass, "add", "(Ljava/lang/Object;)Z");
    jmethodID box = (*env)->GetStaticMethodID(env, boxClass, "valueOf",
                                              asInteger ? "(I)Ljava/lang/Integer;" : "(D)Ljava/lang/Double;");
    jobject list = (*env)->NewObject(env, listClass, init, n);
    for (int i = 0; i < n; i++) {
        jobject item = asInteger ? (*env)->CallStaticObjectMethod(env, boxClass, box, (jint)lround(v[i]))
                                 : (*env)->CallStaticObjectMethod(env, boxClass, box, v[i]);
        (*env)->CallBooleanMethod(env, list, add, item);
        (*env)->DeleteLocalRef(env, item);
    }
    return list;
}

static void set_double(JNIEnv *env, jobject o, const char *setter, double v) {
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, o), setter, "(D)V");
    (*env)->CallVoidMethod(env, o, m, v);
}

static void set_int(JNIEnv *env, jobject o, const char *setter, int v) {
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, o), setter, "(I)V");
    (*env)->CallVoidMethod(env, o, m, v);
}

static void set_list(JNIEnv *env, jobject o, const char *setter, const double *v, int n, int asInteger) {
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, o), setter, "(Ljava/util/ArrayList;)V");
    jobject list = new_list(env, v, n, asInteger);
    (*env)->CallVoidMethod(env, o, m, list);
    (*env)->DeleteLocalRef(env, list);
}

static void set_record(JNIEnv *env, jobject o, const char *setter, int r, int asInteger) {
    set_list(env, o, setter, st.rec[r].v, st.rec[r].n, asInteger);
}

/* Public fields of PeprReport and SceegReport. */
static void put_record(JNIEnv *env, jobject o, const char *field, int r, int asInteger) {
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), field, "Ljava/util/ArrayList;");
    jobject list = new_list(env, st.rec[r].v, st.rec[r].n, asInteger);
    (*env)->SetObjectField(env, o, f, list);
    (*env)->DeleteLocalRef(env, list);
}

static void put_int(JNIEnv *env, jobject o, const char *field, int v) {
    (*env)->SetIntField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), field, "I"), v);
}

static void set_eeg_values(JNIEnv *env, jobject result, const Batch *b) {
    set_double(env, result, "setEegAlphaPower", b->band[ALPHA]);
    set_double(env, result, "setEegBetaPower", b->band[BETA]);
    set_double(env, result, "setEegThetaPower", b->band[THETA]);
    set_double(env, result, "setEegDeltaPower", b->band[DELTA]);
    set_double(env, result, "setEegGammaPower", b->band[GAMMA]);
    set_double(env, result, "setEegQuality", b->band[QUALITY]);
    set_double(env, result, "setSleepDegree", b->sleepDegree);
    set_double(env, result, "setSleepState", b->sleepState);
    set_double(env, result, "setRelaxation", b->relaxation);
}

JNIEXPORT void JNICALL Java_cn_allenex_affectivesdk_jni_JNI_init(
        JNIEnv *env, jobject self, jboolean arousal, jboolean coherence, jboolean pleasure,
        jboolean pressure, jboolean relaxation, jboolean sleep, jboolean attention, jboolean flow,
        jboolean eeg, jboolean hr, jboolean pepr, jboolean sceeg) {
    jboolean flags[FLAG_COUNT] = {arousal, coherence, pleasure, pressure, relaxation, sleep,
                                  attention, flow, eeg, hr, pepr, sceeg};
    forget();
    for (int i = 0; i < FLAG_COUNT; i++) st.flag[i] = flags[i];
    st.initialized = 1;
}

JNIEXPORT jboolean JNICALL Java_cn_allenex_affectivesdk_jni_JNI_isInitialized(JNIEnv *env, jobject self) {
    return (jboolean)st.initialized;
}

JNIEXPORT void JNICALL Java_cn_allenex_affectivesdk_jni_JNI_appendEEG(
        JNIEnv *env, jobject self, jobject data, jboolean isEar, jobject result) {
    if (!st.initialized || !st.flag[F_EEG]) return;
    int n, varies;
    double *x = read_samples(env, data, &n, &varies);
    less_mean(x, n);
    int half = n / 2;
    double *left = malloc((half + 1) * sizeof(double)), *right = malloc((half + 1) * sizeof(double));
    for (int i = 0; i < half; i++) {
        left[i] = x[2 * i + (isEar ? 1 : 0)];
        right[i] = x[2 * i + (isEar ? 0 : 1)];
    }
    Batch b = {{0}};
    add_band_power(left, half, b.band);
    add_band_power(right, half, b.band);
    analyse(&b, varies);
    set_list(env, result, "setEeglWave", left, half, 0);
    set_list(env, result, "setEegrWave", right, half, 0);
    set_eeg_values(env, result, &b);
    set_double(env, result, "setAttention", b.attention);
    set_double(env, result, "setPleasure", b.pleasure);
    set_double(env, result, "setMeditation", b.flow);
    set_double(env, result, "setMeditationTips", b.flowTips);
    push(R_EEG_SECONDS, half / EEG_RATE);
    push(R_ATTENTION, b.attention);
    push(R_PLEASURE, b.pleasure);
    push(R_FLOW, b.flow);
    push(R_FLOW_TIPS, b.flowTips);
    record(&b, R_EEG, half / EEG_RATE);
    free(x);
    free(left);
    free(right);
}

JNIEXPORT void JNICALL Java_cn_allenex_affectivesdk_jni_JNI_appendSCEEG(
        JNIEnv *env, jobject self, jobject data, jboolean isEar, jobject result) {
    if (!st.initialized || !st.flag[F_SCEEG]) return;
    int n, varies;
    double *x = read_samples(env, data, &n, &varies);
    less_mean(x, n);
    Batch b = {{0}};
    add_band_power(x, n, b.band);
    analyse(&b, varies);
    set_list(env, result, "setEegWave", x, n, 0);
    set_eeg_values(env, result, &b);
    set_int(env, result, "setSleepStage", b.stage);
    set_double(env, result, "setSleepSpindle", b.spindle);
    jmethodID setUpdateFlag = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, result), "setUpdateFlag", "(Z)V");
    (*env)->CallVoidMethod(env, result, setUpdateFlag, (jboolean)b.update);
    record(&b, R_SCEEG, n / EEG_RATE);
    free(x);
}

JNIEXPORT void JNICALL Java_cn_allenex_affectivesdk_jni_JNI_appendHr(
        JNIEnv *env, jobject self, jobject data, jobject result) {
    if (!st.initialized || !st.flag[F_HR]) return;
    int n, varies;
    double *x = read_samples(env, data, &n, &varies), min = x[0], max = x[0];
    for (int i = 0; i < n; i++) {
        if (x[i] < min) min = x[i];
        if (x[i] > max) max = x[i];
    }
    double hr = less_mean(x, n), hrv = max - min;
    double pressure = on(F_PRESSURE, clamp100(hr - hrv));
    double arousal = on(F_AROUSAL, clamp100(hr - 40));
    double coherence = on(F_COHERENCE, clamp100(100 - 10 * hrv));
    set_double(env, result, "setHr", hr);
    set_double(env, result, "setHrv", hrv);
    set_double(env, result, "setPressure", pressure);
    set_double(env, result, "setArousal", arousal);
    set_double(env, result, "setCoherence", coherence);
    push(R_HR, hr);
    push(R_HRV, hrv);
    push(R_PRESSURE, pressure);
    push(R_AROUSAL, arousal);
    push(R_COHERENCE, coherence);
    push(R_COHERENCE_FLAG, coherence >= COHERENCE_LEVEL);
    if (coherence >= COHERENCE_LEVEL) st.coherenceSeconds += n;
    free(x);
}

JNIEXPORT void JNICALL Java_cn_allenex_affectivesdk_jni_JNI_appendPEPR(
        JNIEnv *env, jobject self, jobject data, jobject result) {
    if (!st.initialized || !st.flag[F_PEPR]) return;
    int n, varies, rwVaries = 0, peaks = 0, lastPeak = -1;
    double *x = read_samples(env, data, &n, &varies), *rw = malloc((n + 1) * sizeof(double));
    double max = 0, lastInterval = 0, diffSum = 0;
    less_mean(x, n);
    /* The respiration wave is a trailing one-fifth-second (15-sample) mean of the BCG wave. */
    for (int i = 0; i < n; i++) {
        double s = 0;
        int from = i < 14 ? 0 : i - 14;
        for (int j = from; j <= i; j++) s += x[j];
        rw[i] = s / (i - from + 1);
        if (i > 0 && rw[i] != rw[0]) rwVaries = 1;
        if (x[i] > max) max = x[i];
    }
    /* A peak is a local maximum above half the batch's highest value. */
    for (int i = 1; i + 1 < n; i++) {
        if (!(x[i] > x[i - 1] && x[i] >= x[i + 1] && x[i] > max / 2)) continue;
        if (lastPeak >= 0) {
            double interval = (i - lastPeak) * 1000 / PEPR_RATE;
            if (peaks >= 2) diffSum += fabs(interval - lastInterval);
            lastInterval = interval;
        }
        lastPeak = i;
        peaks++;
    }
    int hr = (int)lround(peaks * 60 / (n / PEPR_RATE));
    double rr = hr > 0 ? 60000.0 / hr : 0, hrv = peaks >= 3 ? diffSum / (peaks - 2) : 0;
    set_list(env, result, "setBcgWave", x, n, 0);
    set_list(env, result, "setRwWave", rw, n, 0);
    set_int(env, result, "setBcgQuality", varies);
    set_int(env, result, "setRwQuality", rwVaries);
    set_int(env, result, "setHr", hr);
    set_double(env, result, "setHrv", hrv);
    set_double(env, result, "setRr", rr);
    push(R_PEPR_HR, hr);
    push(R_PEPR_RR, rr);
    push(R_PEPR_HRV, hrv);
    push(R_PEPR_BCG_QUALITY, varies);
    push(R_PEPR_RW_QUALITY, rwVaries);
    free(x);
    free(rw);
}

JNIEXPORT void JNICALL Java_cn_allenex_affectivesdk_jni_JNI_finishNative(
        JNIEnv *env, jobject self, jobject report, jboolean isEar) {
    static const struct { const char *setter; int rec, asInteger; } lists[] = {
        {"setArousalRec", R_AROUSAL, 0}, {"setCoherenceRec", R_COHERENCE, 0},
        {"setCoherenceFlagRec", R_COHERENCE_FLAG, 1}, {"setPleasureRec", R_PLEASURE, 0},
        {"setPressureRec", R_PRESSURE, 0}, {"setRelaxationRec", R_RELAXATION, 0},
        {"setAttentionRec", R_ATTENTION, 0}, {"setSleepCurve", R_SLEEP_CURVE, 0},
        {"setHrRec", R_HR, 1}, {"setHrvRec", R_HRV, 0},
        {"setEegAlphaRec", R_EEG + ALPHA, 0}, {"setEegBetaRec", R_EEG + BETA, 0},
        {"setEegThetaRec", R_EEG + THETA, 0}, {"setEegDeltaRec", R_EEG + DELTA, 0},
        {"setEegGammaRec", R_EEG + GAMMA, 0}, {"setEegQualityRec", R_EEG + QUALITY, 1},
        {"setFlowRec", R_FLOW, 0}, {"setFlowTipsRec", R_FLOW_TIPS, 0},
        {"setSleepEegAlphaCurve", R_SLEEP + ALPHA, 0}, {"setSleepEegBetaCurve", R_SLEEP + BETA, 0},
        {"setSleepEegThetaCurve", R_SLEEP + THETA, 0}, {"setSleepEegDeltaCurve", R_SLEEP + DELTA, 0},
        {"setSleepEegGammaCurve", R_SLEEP + GAMMA, 0}, {"setSleepEegQualityRec", R_SLEEP + QUALITY, 1},
        {"setSleepMovementRec", R_SLEEP_MOVEMENT, 1}, {"setSleepArousalRec", R_SLEEP_AROUSAL, 1},
        {"setSleepStage", R_SLEEP_STAGE, 1},
    };
    static const struct { const char *setter; int rec; } averages[] = {
        {"setArousalAvg", R_AROUSAL}, {"setCoherenceAvg", R_COHERENCE}, {"setPleasureAvg", R_PLEASURE},
        {"setPressureAvg", R_PRESSURE}, {"setRelaxationAvg", R_RELAXATION},
        {"setAttentionAvg", R_ATTENTION}, {"setFlowAvg", R_FLOW},
    };
    for (size_t i = 0; i < sizeof lists / sizeof lists[0]; i++)
        set_record(env, report, lists[i].setter, lists[i].rec, lists[i].asInteger);
    for (size_t i = 0; i < sizeof averages / sizeof averages[0]; i++)
        set_double(env, report, averages[i].setter, average(averages[i].rec));
    set_int(env, report, "setCoherenceDuration", st.coherenceSeconds);

    /* Sleep: seconds by stage, the epoch where sleep begins (point) and the seconds before it. */
    double byStage[4] = {0}, latency = 0;
    const Rec *stage = &st.rec[R_SLEEP_STAGE], *seconds = &st.rec[R_SLEEP_SECONDS];
    int point = stage->n;
    for (int i = 0; i < stage->n; i++) {
        byStage[(int)stage->v[i]] += seconds->v[i];
        if (stage->v[i] != 0 && point == stage->n) point = i;
        if (point == stage->n) latency += seconds->v[i];
    }
    int movements = (int)sum(R_SLEEP_MOVEMENT), arousals = (int)sum(R_SLEEP_AROUSAL);
    set_int(env, report, "setSleepPoint", point);
    set_int(env, report, "setSleepLatency", (int)lround(latency));
    set_int(env, report, "setAwakeDuration", (int)lround(byStage[0]));
    set_int(env, report, "setLightDuration", (int)lround(byStage[1]));
    set_int(env, report, "setDeepDuration", (int)lround(byStage[2]));
    set_int(env, report, "setRemDuration", (int)lround(byStage[3]));
    set_int(env, report, "setMovementCount", movements);
    set_int(env, report, "setArousalCount", arousals);
    set_double(env, report, "setDisturbTolerance",
               stage->n ? clamp100(100.0 * (1 - (double)(movements + arousals) / stage->n)) : 0);

    /* Flow: an EEG batch is in flow when its flow value reaches FLOW_LEVEL. */
    const Rec *flow = &st.rec[R_FLOW], *eegSeconds = &st.rec[R_EEG_SECONDS];
    double flowSeconds = 0, flowLatency = 0, depth = 0;
    int inFlow = 0, run = 0, combo = 0, back = 0, loss = 0, everIn = 0;
    for (int i = 0; i < flow->n; i++) {
        int now = flow->v[i] >= FLOW_LEVEL;
        if (now) {
            flowSeconds += eegSeconds->v[i];
            depth += flow->v[i];
            if (++run > combo) combo = run;
            if (!inFlow && everIn) back++;
            everIn = 1;
        } else {
            if (inFlow) loss++;
            run = 0;
            if (!everIn) flowLatency += eegSeconds->v[i];
        }
        inFlow = now;
    }
    int flowCount = (int)sum(R_FLOW_TIPS);
    set_double(env, report, "setFlowPercent", flow->n ? 100.0 * flowCount / flow->n : 0);
    set_double(env, report, "setFlowDuration", flowSeconds);
    set_double(env, report, "setFlowLatency", flowLatency);
    set_int(env, report, "setFlowCombo", combo);
    set_double(env, report, "setFlowDepth", flowCount ? depth / flowCount : 0);
    set_int(env, report, "setFlowBackNum", back);
    set_int(env, report, "setFlowLossNum", loss);
}

JNIEXPORT jobject JNICALL Java_cn_allenex_affectivesdk_jni_JNI_getPeprReport(JNIEnv *env, jobject self) {
    jclass cls = (*env)->FindClass(env, "cn/allenex/affectivesdk/jni/PeprReport");
    jobject report = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    const Rec *hr = &st.rec[R_PEPR_HR];
    double max = 0, min = 0;
    for (int i = 0; i < hr->n; i++) {
        if (i == 0 || hr->v[i] > max) max = hr->v[i];
        if (i == 0 || hr->v[i] < min) min = hr->v[i];
    }
    put_int(env, report, "hrAvg", (int)lround(average(R_PEPR_HR)));
    put_int(env, report, "hrMax", (int)max);
    put_int(env, report, "hrMin", (int)min);
    put_int(env, report, "rrAvg", (int)lround(average(R_PEPR_RR)));
    (*env)->SetDoubleField(env, report, (*env)->GetFieldID(env, cls, "hrvAvg", "D"), average(R_PEPR_HRV));
    put_record(env, report, "peprHrRec", R_PEPR_HR, 1);
    put_record(env, report, "rrRec", R_PEPR_RR, 1);
    put_record(env, report, "peprHrvRec", R_PEPR_HRV, 0);
    put_record(env, report, "bcgQualityRec", R_PEPR_BCG_QUALITY, 1);
    put_record(env, report, "rwQualityRec", R_PEPR_RW_QUALITY, 1);
    return report;
}

JNIEXPORT jobject JNICALL Java_cn_allenex_affectivesdk_jni_JNI_getSceegReport(JNIEnv *env, jobject self) {
    static const char *fields[BAND_RECORDS] = {"eegAlphaRec", "eegBetaRec", "eegThetaRec",
                                               "eegDeltaRec", "eegGammaRec", "eegQualityRec"};
    jclass cls = (*env)->FindClass(env, "cn/allenex/affectivesdk/jni/report/SceegReport");
    jobject report = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    for (int i = 0; i < BAND_RECORDS; i++) put_record(env, report, fields[i], R_SCEEG + i, i == QUALITY);
    return report;
}

JNIEXPORT jint JNICALL Java_cn_allenex_affectivesdk_jni_JNI_getSleepLength(JNIEnv *env, jobject self) {
    return st.rec[R_SLEEP_STAGE].n;
}

JNIEXPORT void JNICALL Java_cn_allenex_affectivesdk_jni_JNI_release(JNIEnv *env, jobject self) {
    forget();
}

JNIEXPORT jlong JNICALL Java_cn_allenex_affectivesdk_jni_JNI_getAddress(JNIEnv *env, jobject self) {
    return (jlong)(intptr_t)&st;
}
