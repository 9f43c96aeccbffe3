/*
 * Holds per-band EEG power records plus a quality record; JNI.finish obtains one from the native
 * getSceegReport and sets it on the AffectiveReport it returns.
 */
package cn.allenex.affectivesdk.jni.report;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public class SceegReport implements IReport {

    public ArrayList<Double> eegAlphaRec = new ArrayList<>();
    public ArrayList<Double> eegBetaRec = new ArrayList<>();
    public ArrayList<Double> eegThetaRec = new ArrayList<>();
    public ArrayList<Double> eegDeltaRec = new ArrayList<>();
    public ArrayList<Double> eegGammaRec = new ArrayList<>();
    /**
     * The quality record holds Integer values, while the band records hold Double.
     */
    public ArrayList<Integer> eegQualityRec = new ArrayList<>();

    @NonNull
    @Override
    public String getReportFileString() {
        // Delegates to toString, so the report file text lists all six records rather than a
        // single list as PeprReport does.
        return toString();
    }

    @Override
    public String toString() {
        return "SceegReport{" +
                "eegAlphaRec=" + eegAlphaRec +
                ", eegBetaRec=" + eegBetaRec +
                ", eegThetaRec=" + eegThetaRec +
                ", eegDeltaRec=" + eegDeltaRec +
                ", eegGammaRec=" + eegGammaRec +
                ", eegQualityRec=" + eegQualityRec +
                '}';
    }
}
