/*
 * Wraps the native "affective" library so Java callers can configure its analyses, stream sample
 * lists into it and read back results. initJni keeps the sleep flag on the Java side and forwards
 * all thirteen switches to native init. Each public append overload creates an empty result object
 * and hands it to its native counterpart to fill before returning it. finish builds the final
 * report from native code and attaches separately fetched PEPR and SCEEG reports, while
 * hasValidReport uses the stored sleep flag to decide whether the native sleep length must be
 * checked.
 */
package cn.allenex.affectivesdk.jni;

import cn.allenex.affective.sdk.utils.AffectiveLogHelper;
import cn.allenex.affectivesdk.jni.report.SceegReport;

import java.util.List;

public class JNI {

    static {
        // Runs once when the class is initialized; if the library cannot be loaded, class
        // initialization fails with an UnsatisfiedLinkError and no method here can be used.
        System.loadLibrary("affective");
    }

    /**
     * Stays false until initJni runs, so before that hasValidReport returns true without asking
     * native code.
     */
    private boolean sleepEnable = false;

    /**
     * Returns a fresh object on every call, so sleepEnable set through one instance is not seen by
     * another.
     */
    public static JNI getInstance() {
        return new JNI();
    }

    public void initJni(boolean arousal,
                        boolean coherence,
                        boolean pleasure,
                        boolean pressure,
                        boolean relaxation,
                        boolean sleep,
                        boolean attention,
                        boolean flow,
                        boolean eeg,
                        boolean enable_hr,
                        boolean enable_pepr,
                        boolean enable_sceeg,
                        boolean limit_wave_value) {
        // Stored on the Java side because hasValidReport needs it and no native getter for it is
        // declared.
        sleepEnable = sleep;
        init(arousal,
                coherence,
                pleasure,
                pressure,
                relaxation,
                sleep,
                attention,
                flow,
                eeg,
                enable_hr,
                enable_pepr,
                enable_sceeg,
                limit_wave_value);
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
                            boolean enable_hr,
                            boolean enable_pepr,
                            boolean enable_sceeg,
                            boolean limit_wave_value);

    public native boolean isInitialized();

    public native void appendEEG(List<Integer> eeg, boolean isEar, AffectiveEEGRealtimeResult affectiveEEGRealtimeResult);

    public native void appendSCEEG(List<Integer> eeg, boolean isEar, AffectiveSCEEGRealtimeResult affectiveSCEERealtimeResult);

    public native void appendHr(List<Integer> hr, AffectiveHrRealtimeResult affectiveHrRealtimeResult);

    public native void appendPEPR(List<Integer> pepr, AffectivePeprRealtimeResult affectivePeprRealtimeResult);

    /**
     * The native overload writes into the object passed in, so the caller gets a filled result
     * instead of passing its own.
     */
    public AffectiveEEGRealtimeResult appendEEG(List<Integer> eeg, boolean isEar) {
        AffectiveEEGRealtimeResult affectiveEEGRealtimeResult = new AffectiveEEGRealtimeResult();
        appendEEG(eeg, isEar, affectiveEEGRealtimeResult);
        return affectiveEEGRealtimeResult;
    }

    public AffectiveSCEEGRealtimeResult appendSCEEG(List<Integer> eeg, boolean isEar) {
        AffectiveSCEEGRealtimeResult affectiveSCEERealtimeResult = new AffectiveSCEEGRealtimeResult();
        appendSCEEG(eeg, isEar, affectiveSCEERealtimeResult);
        return affectiveSCEERealtimeResult;
    }

    public AffectiveHrRealtimeResult appendHr(List<Integer> hr) {
        AffectiveHrRealtimeResult affectiveHrRealtimeResult = new AffectiveHrRealtimeResult();
        appendHr(hr, affectiveHrRealtimeResult);
        return affectiveHrRealtimeResult;
    }

    public AffectivePeprRealtimeResult appendPEPR(List<Integer> pepr) {
        AffectivePeprRealtimeResult affectivePeprRealtimeResult = new AffectivePeprRealtimeResult();
        appendPEPR(pepr, affectivePeprRealtimeResult);
        return affectivePeprRealtimeResult;
    }

    private native void finishNative(AffectiveReport affectiveReport, boolean isEar);

    private native PeprReport getPeprReport();

    /**
     * With sleep disabled the answer is always true; with it enabled a sleep length of 5 gives
     * true while 0 or any negative value gives false.
     */
    public boolean hasValidReport() {
        if (!sleepEnable) {
            return true;
        }
        int sleepLen = getSleepLength();
        AffectiveLogHelper.INSTANCE.d("JNI", "getSleepLength(): " + sleepLen, null);
        if (sleepLen > 0) {
            return true;
        } else {
            return false;
        }
    }

    public native int getSleepLength();

    private native SceegReport getSceegReport();

    /**
     * finishNative fills the new report first; the PEPR and SCEEG reports are fetched afterwards
     * and set on that same object.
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
