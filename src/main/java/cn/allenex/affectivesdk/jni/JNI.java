/*
 * Java entry point to the native "affective" library. The class loads the library once when it is
 * first initialized. Each public append method allocates a fresh result object, hands it to the
 * matching native method and returns it. init selects which analyses are enabled, the append calls
 * feed samples in, and finish gathers an AffectiveReport with PEPR and SCEEG sub-reports attached.
 * release and getAddress are native and have no Java logic.
 */
package cn.allenex.affectivesdk.jni;

import cn.allenex.affective.sdk.utils.AffectiveLogHelper;
import cn.allenex.affectivesdk.jni.report.SceegReport;

import java.util.List;

public class JNI {

    static {
        // Runs once per class load; if the library cannot be found, System.loadLibrary throws
        // UnsatisfiedLinkError and the class fails to initialize.
        System.loadLibrary("affective");
    }

    /**
     * Returns a new object on every call, not a cached one; the class has no fields, so any state
     * shared between instances can only live on the native side.
     */
    public static JNI getInstance() {
        return new JNI();
    }

    public native void init(boolean arousal,
                            boolean coherence,
                            boolean pleasure,
                            boolean pressure,
                            boolean relaxation,
                            boolean sleep,
                            boolean attention,
                            boolean flow,
                            boolean eeg,
                            boolean hr,
                            boolean pepr,
                            boolean sceeg);

    public native boolean isInitialized();

    public native void appendEEG(List<Integer> data, boolean isEar, AffectiveEEGRealtimeResult result);

    public native void appendSCEEG(List<Integer> data, boolean isEar, AffectiveSCEEGRealtimeResult result);

    public native void appendHr(List<Integer> data, AffectiveHrRealtimeResult result);

    public native void appendPEPR(List<Integer> data, AffectivePeprRealtimeResult result);

    public AffectiveEEGRealtimeResult appendEEG(List<Integer> data, boolean isEar) {
        AffectiveEEGRealtimeResult realtimeResult = new AffectiveEEGRealtimeResult();
        appendEEG(data, isEar, realtimeResult);
        return realtimeResult;
    }

    public AffectiveSCEEGRealtimeResult appendSCEEG(List<Integer> data, boolean isEar) {
        AffectiveSCEEGRealtimeResult realtimeResult = new AffectiveSCEEGRealtimeResult();
        appendSCEEG(data, isEar, realtimeResult);
        return realtimeResult;
    }

    public AffectiveHrRealtimeResult appendHr(List<Integer> data) {
        AffectiveHrRealtimeResult realtimeResult = new AffectiveHrRealtimeResult();
        appendHr(data, realtimeResult);
        return realtimeResult;
    }

    public AffectivePeprRealtimeResult appendPEPR(List<Integer> data) {
        AffectivePeprRealtimeResult realtimeResult = new AffectivePeprRealtimeResult();
        appendPEPR(data, realtimeResult);
        return realtimeResult;
    }

    private native void finishNative(AffectiveReport affectiveReport, boolean isEar);

    private native PeprReport getPeprReport();

    public native int getSleepLength();

    /**
     * True only for a strictly positive sleep length, so zero or a negative value both count as no
     * report; the length is logged under the tag "JNI" before the check.
     */
    public boolean hasValidReport() {
        int length = getSleepLength();
        AffectiveLogHelper.INSTANCE.d("JNI", "getSleepLength(): " + length, null);
        return length > 0;
    }

    private native SceegReport getSceegReport();

    /**
     * The native finish fills the new report first, and the PEPR and SCEEG reports are then
     * fetched by separate native calls and set on it; if either call returns null, that field is
     * set to null.
     */
    public AffectiveReport finish(boolean isEar) {
        AffectiveReport affectiveReport = new AffectiveReport();
        finishNative(affectiveReport, isEar);
        PeprReport peprReport = getPeprReport();
        SceegReport sceegReport = getSceegReport();
        affectiveReport.setPeprReport(peprReport);
        affectiveReport.setSceegReport(sceegReport);
        return affectiveReport;
    }

    public native void release();

    public native long getAddress();
}
