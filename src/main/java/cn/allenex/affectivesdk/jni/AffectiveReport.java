/*
 * Gathers many results into one mutable bean. These include per-sample lists, most paired with a
 * scalar average, sleep durations and counts, per-band lists with separate sleep-prefixed
 * variants, flow statistics and two nested report objects. Every setter stores its argument as
 * given and every getter returns the stored reference or value, so no field is computed from
 * another and list lengths are never compared. Lists start empty, numbers start at zero, and the
 * two nested reports start null. toString flattens everything, including the nested reports, into
 * one string.
 */
package cn.allenex.affectivesdk.jni;

import cn.allenex.affectivesdk.jni.report.SceegReport;

import java.util.ArrayList;

public class AffectiveReport {
    /**
     * arousalAvg is not derived from arousalRec. After setArousalRec with [1.0, 3.0], the average
     * still reads 0.0 until setArousalAvg(2.0) is called, and an empty list leaves it as it was
     * rather than turning it into NaN.
     */
    private ArrayList<Double> arousalRec = new ArrayList<>();
    private double arousalAvg;
    private ArrayList<Double> coherenceRec = new ArrayList<>();
    private double coherenceAvg;
    /**
     * coherenceDuration is an int while flowDuration below is a double, so moving a value from the
     * latter into the former needs a cast that truncates; for example, 12.7 is stored as 12.
     */
    private int coherenceDuration;
    /**
     * Holds Integer elements, unlike the Double coherenceRec beside it. The two lists are
     * separate, and nothing here keeps them the same length.
     */
    private ArrayList<Integer> coherenceFlagRec = new ArrayList<>();
    private ArrayList<Double> pleasureRec = new ArrayList<>();
    private double pleasureAvg;
    private ArrayList<Double> pressureRec = new ArrayList<>();
    private double pressureAvg;
    private ArrayList<Double> relaxationRec = new ArrayList<>();
    private double relaxationAvg;
    private ArrayList<Double> attentionRec = new ArrayList<>();
    private double attentionAvg;
    private ArrayList<Double> sleepCurve = new ArrayList<>();
    private int sleepPoint;
    private int sleepLatency;
    private int awakeDuration;
    private int lightDuration;
    private int deepDuration;
    /**
     * These four fields have package access rather than private, so classes in this package can
     * set them directly and skip the setters further down.
     */
    int remDuration;
    int movementCount;
    int arousalCount;
    double disturbTolerance;
    /**
     * hrRec holds Integer while hrvRec holds Double, so each list accepts only its own boxed type.
     * ArrayList allows a null element, but a reader unboxing it to a primitive would throw
     * NullPointerException.
     */
    private ArrayList<Integer> hrRec = new ArrayList<>();
    private ArrayList<Double> hrvRec = new ArrayList<>();
    private ArrayList<Double> eegAlphaRec = new ArrayList<>();
    private ArrayList<Double> eegBetaRec = new ArrayList<>();
    private ArrayList<Double> eegThetaRec = new ArrayList<>();
    private ArrayList<Double> eegDeltaRec = new ArrayList<>();
    private ArrayList<Double> eegGammaRec = new ArrayList<>();
    /**
     * Integer elements, whereas the realtime eegQuality is a double, so a realtime reading must be
     * converted to int before it can be added here.
     */
    private ArrayList<Integer> eegQualityRec = new ArrayList<>();
    private double flowAvg;
    private ArrayList<Double> flowRec = new ArrayList<>();
    /**
     * The setter for this list names its parameter flowTips, but it still assigns this field.
     */
    private ArrayList<Double> flowTipsRec=new ArrayList<>();
    /**
     * flowPercent, flowDuration, flowLatency and flowDepth are doubles, while flowCombo,
     * flowBackNum and flowLossNum are ints; all read zero until set and are never related to
     * flowRec.
     */
    private double flowPercent;
    private double flowDuration;
    private double flowLatency;
    private int flowCombo;
    private double flowDepth;
    private int flowBackNum;
    private int flowLossNum;
    /**
     * The sleep-prefixed band curves are lists separate from the eeg*Rec lists above, so setting
     * one never touches the other.
     */
    private ArrayList<Double> sleepEegAlphaCurve = new ArrayList<>();
    private ArrayList<Double> sleepEegBetaCurve = new ArrayList<>();
    private ArrayList<Double> sleepEegThetaCurve = new ArrayList<>();
    private ArrayList<Double> sleepEegDeltaCurve = new ArrayList<>();
    private ArrayList<Double> sleepEegGammaCurve = new ArrayList<>();
    private ArrayList<Integer> sleepEegQualityRec = new ArrayList<>();
    private ArrayList<Integer> sleepMovementRec = new ArrayList<>();
    private ArrayList<Integer> sleepArousalRec = new ArrayList<>();
    /**
     * Integer elements whose range is never checked; any int can be stored.
     */
    private ArrayList<Integer> sleepStage = new ArrayList<>();
    /**
     * Both nested reports start null and stay null until their setters run, so getPeprReport and
     * getSceegReport can return null. PeprReport resolves from this package, while SceegReport is
     * imported from the report subpackage.
     */
    private PeprReport peprReport;
    private SceegReport sceegReport;

    public SceegReport getSceegReport() {
        return sceegReport;
    }

    /**
     * Stores the given reference itself, so the nested object is shared and changes made to it
     * afterwards are visible through this report.
     */
    public void setSceegReport(SceegReport sceegReport) {
        this.sceegReport = sceegReport;
    }

    public PeprReport getPeprReport() {
        return peprReport;
    }

    public void setPeprReport(PeprReport peprReport) {
        this.peprReport = peprReport;
    }

    /**
     * Returns the live list, not a copy, so adding to or clearing the returned list changes this
     * report and what toString prints.
     */
    public ArrayList<Double> getArousalRec() {
        return arousalRec;
    }

    /**
     * Replaces the whole list reference. Null is accepted, and a caller iterating getArousalRec
     * afterwards then throws NullPointerException.
     */
    public void setArousalRec(ArrayList<Double> arousalRec) {
        this.arousalRec = arousalRec;
    }

    public double getArousalAvg() {
        return arousalAvg;
    }

    public void setArousalAvg(double arousalAvg) {
        this.arousalAvg = arousalAvg;
    }

    public ArrayList<Double> getCoherenceRec() {
        return coherenceRec;
    }

    public void setCoherenceRec(ArrayList<Double> coherenceRec) {
        this.coherenceRec = coherenceRec;
    }

    public ArrayList<Integer> getCoherenceFlagRec() {
        return coherenceFlagRec;
    }

    public void setCoherenceFlagRec(ArrayList<Integer> coherenceFlagRec) {
        this.coherenceFlagRec = coherenceFlagRec;
    }

    public int getCoherenceDuration() {
        return coherenceDuration;
    }

    /**
     * Accepts any int, including negative values; no range is enforced.
     */
    public void setCoherenceDuration(int coherenceDuration) {
        this.coherenceDuration = coherenceDuration;
    }

    public double getCoherenceAvg() {
        return coherenceAvg;
    }

    public void setCoherenceAvg(double coherenceAvg) {
        this.coherenceAvg = coherenceAvg;
    }

    public ArrayList<Double> getPleasureRec() {
        return pleasureRec;
    }

    public void setPleasureRec(ArrayList<Double> pleasureRec) {
        this.pleasureRec = pleasureRec;
    }

    public double getPleasureAvg() {
        return pleasureAvg;
    }

    public void setPleasureAvg(double pleasureAvg) {
        this.pleasureAvg = pleasureAvg;
    }

    public ArrayList<Double> getPressureRec() {
        return pressureRec;
    }

    public void setPressureRec(ArrayList<Double> pressureRec) {
        this.pressureRec = pressureRec;
    }

    public double getPressureAvg() {
        return pressureAvg;
    }

    public void setPressureAvg(double pressureAvg) {
        this.pressureAvg = pressureAvg;
    }

    public ArrayList<Double> getRelaxationRec() {
        return relaxationRec;
    }

    public void setRelaxationRec(ArrayList<Double> relaxationRec) {
        this.relaxationRec = relaxationRec;
    }

    public double getRelaxationAvg() {
        return relaxationAvg;
    }

    public void setRelaxationAvg(double relaxationAvg) {
        this.relaxationAvg = relaxationAvg;
    }

    public ArrayList<Double> getSleepCurve() {
        return sleepCurve;
    }

    public void setSleepCurve(ArrayList<Double> sleepCurve) {
        this.sleepCurve = sleepCurve;
    }

    /**
     * sleepPoint, sleepLatency and the awake, light and deep durations are ints stored as given,
     * with no check that they sum to anything or stay non-negative.
     */
    public int getSleepPoint() {
        return sleepPoint;
    }

    public void setSleepPoint(int sleepPoint) {
        this.sleepPoint = sleepPoint;
    }

    public int getSleepLatency() {
        return sleepLatency;
    }

    public void setSleepLatency(int sleepLatency) {
        this.sleepLatency = sleepLatency;
    }

    public int getAwakeDuration() {
        return awakeDuration;
    }

    public void setAwakeDuration(int awakeDuration) {
        this.awakeDuration = awakeDuration;
    }

    public int getLightDuration() {
        return lightDuration;
    }

    public void setLightDuration(int lightDuration) {
        this.lightDuration = lightDuration;
    }

    public int getDeepDuration() {
        return deepDuration;
    }

    public void setDeepDuration(int deepDuration) {
        this.deepDuration = deepDuration;
    }

    public ArrayList<Integer> getHrRec() {
        return hrRec;
    }

    public void setHrRec(ArrayList<Integer> hrRec) {
        this.hrRec = hrRec;
    }

    public ArrayList<Double> getHrvRec() {
        return hrvRec;
    }

    public void setHrvRec(ArrayList<Double> hrvRec) {
        this.hrvRec = hrvRec;
    }

    public ArrayList<Double> getEegAlphaRec() {
        return eegAlphaRec;
    }

    public void setEegAlphaRec(ArrayList<Double> eegAlphaRec) {
        this.eegAlphaRec = eegAlphaRec;
    }

    public ArrayList<Double> getEegBetaRec() {
        return eegBetaRec;
    }

    public void setEegBetaRec(ArrayList<Double> eegBetaRec) {
        this.eegBetaRec = eegBetaRec;
    }

    public ArrayList<Double> getEegThetaRec() {
        return eegThetaRec;
    }

    public void setEegThetaRec(ArrayList<Double> eegThetaRec) {
        this.eegThetaRec = eegThetaRec;
    }

    public ArrayList<Double> getEegDeltaRec() {
        return eegDeltaRec;
    }

    public void setEegDeltaRec(ArrayList<Double> eegDeltaRec) {
        this.eegDeltaRec = eegDeltaRec;
    }

    public ArrayList<Double> getEegGammaRec() {
        return eegGammaRec;
    }

    public void setEegGammaRec(ArrayList<Double> eegGammaRec) {
        this.eegGammaRec = eegGammaRec;
    }

    public ArrayList<Double> getAttentionRec() {
        return attentionRec;
    }

    public void setAttentionRec(ArrayList<Double> attentionRec) {
        this.attentionRec = attentionRec;
    }

    public double getAttentionAvg() {
        return attentionAvg;
    }

    public void setAttentionAvg(double attentionAvg) {
        this.attentionAvg = attentionAvg;
    }

    /**
     * flowAvg is a scalar set on its own; no code here averages flowRec into it.
     */
    public double getFlowAvg() {
        return flowAvg;
    }

    public void setFlowAvg(double flowAvg) {
        this.flowAvg = flowAvg;
    }

    public ArrayList<Double> getFlowRec() {
        return flowRec;
    }

    public void setFlowRec(ArrayList<Double> flowRec) {
        this.flowRec = flowRec;
    }

    public ArrayList<Double> getFlowTipsRec() {
        return flowTipsRec;
    }

    /**
     * The parameter name differs from the field, but this replaces flowTipsRec, the list returned
     * by getFlowTipsRec and printed under that name.
     */
    public void setFlowTipsRec(ArrayList<Double> flowTips) {
        this.flowTipsRec = flowTips;
    }

    public double getFlowPercent() {
        return flowPercent;
    }

    public void setFlowPercent(double flowPercent) {
        this.flowPercent = flowPercent;
    }

    public double getFlowDuration() {
        return flowDuration;
    }

    public void setFlowDuration(double flowDuration) {
        this.flowDuration = flowDuration;
    }

    public double getFlowLatency() {
        return flowLatency;
    }

    public void setFlowLatency(double flowLatency) {
        this.flowLatency = flowLatency;
    }

    public int getFlowCombo() {
        return flowCombo;
    }

    public void setFlowCombo(int flowCombo) {
        this.flowCombo = flowCombo;
    }

    public double getFlowDepth() {
        return flowDepth;
    }

    public void setFlowDepth(double flowDepth) {
        this.flowDepth = flowDepth;
    }

    public int getFlowBackNum() {
        return flowBackNum;
    }

    public void setFlowBackNum(int flowBackNum) {
        this.flowBackNum = flowBackNum;
    }

    public int getFlowLossNum() {
        return flowLossNum;
    }

    public void setFlowLossNum(int flowLossNum) {
        this.flowLossNum = flowLossNum;
    }

    public int getRemDuration() {
        return remDuration;
    }

    /**
     * remDuration has package access, so code in this package may also assign it directly, and the
     * last write by either path wins.
     */
    public void setRemDuration(int remDuration) {
        this.remDuration = remDuration;
    }

    public int getMovementCount() {
        return movementCount;
    }

    public void setMovementCount(int movementCount) {
        this.movementCount = movementCount;
    }

    public int getArousalCount() {
        return arousalCount;
    }

    public void setArousalCount(int arousalCount) {
        this.arousalCount = arousalCount;
    }

    public double getDisturbTolerance() {
        return disturbTolerance;
    }

    public void setDisturbTolerance(double disturbTolerance) {
        this.disturbTolerance = disturbTolerance;
    }

    public ArrayList<Double> getSleepEegAlphaCurve() {
        return sleepEegAlphaCurve;
    }

    public void setSleepEegAlphaCurve(ArrayList<Double> sleepEegAlphaCurve) {
        this.sleepEegAlphaCurve = sleepEegAlphaCurve;
    }

    public ArrayList<Double> getSleepEegBetaCurve() {
        return sleepEegBetaCurve;
    }

    public void setSleepEegBetaCurve(ArrayList<Double> sleepEegBetaCurve) {
        this.sleepEegBetaCurve = sleepEegBetaCurve;
    }

    public ArrayList<Double> getSleepEegThetaCurve() {
        return sleepEegThetaCurve;
    }

    public void setSleepEegThetaCurve(ArrayList<Double> sleepEegThetaCurve) {
        this.sleepEegThetaCurve = sleepEegThetaCurve;
    }

    public ArrayList<Double> getSleepEegDeltaCurve() {
        return sleepEegDeltaCurve;
    }

    public void setSleepEegDeltaCurve(ArrayList<Double> sleepEegDeltaCurve) {
        this.sleepEegDeltaCurve = sleepEegDeltaCurve;
    }

    public ArrayList<Double> getSleepEegGammaCurve() {
        return sleepEegGammaCurve;
    }

    public void setSleepEegGammaCurve(ArrayList<Double> sleepEegGammaCurve) {
        this.sleepEegGammaCurve = sleepEegGammaCurve;
    }

    public ArrayList<Integer> getSleepEegQualityRec() {
        return sleepEegQualityRec;
    }

    public void setSleepEegQualityRec(ArrayList<Integer> sleepEegQualityRec) {
        this.sleepEegQualityRec = sleepEegQualityRec;
    }

    public ArrayList<Integer> getSleepMovementRec() {
        return sleepMovementRec;
    }

    public void setSleepMovementRec(ArrayList<Integer> sleepMovementRec) {
        this.sleepMovementRec = sleepMovementRec;
    }

    public ArrayList<Integer> getSleepArousalRec() {
        return sleepArousalRec;
    }

    public void setSleepArousalRec(ArrayList<Integer> sleepArousalRec) {
        this.sleepArousalRec = sleepArousalRec;
    }

    public ArrayList<Integer> getEegQualityRec() {
        return eegQualityRec;
    }

    /**
     * Keeps the caller's reference, so after this call the caller and this report share one list
     * and see each other's changes.
     */
    public void setEegQualityRec(ArrayList<Integer> eegQualityRec) {
        this.eegQualityRec = eegQualityRec;
    }

    public ArrayList<Integer> getSleepStage() {
        return sleepStage;
    }

    /**
     * A caller that passes the same list to several reports makes them all change together when
     * that list is modified.
     */
    public void setSleepStage(ArrayList<Integer> sleepStage) {
        this.sleepStage = sleepStage;
    }

    @Override
    public String toString() {
        // Concatenates every field in declaration order, with lists as [a, b, ...], ints without a
        // decimal and doubles with one. A fresh report begins arousalRec=[], arousalAvg=0.0 and
        // ends peprReport=null, sceegReport=null. When set, string concatenation calls each nested
        // report's own toString. Every list element is printed, so long lists make long output.
        return "AffectiveReport{" +
                "arousalRec=" + arousalRec +
                ", arousalAvg=" + arousalAvg +
                ", coherenceRec=" + coherenceRec +
                ", coherenceAvg=" + coherenceAvg +
                ", coherenceDuration=" + coherenceDuration +
                ", coherenceFlagRec=" + coherenceFlagRec +
                ", pleasureRec=" + pleasureRec +
                ", pleasureAvg=" + pleasureAvg +
                ", pressureRec=" + pressureRec +
                ", pressureAvg=" + pressureAvg +
                ", relaxationRec=" + relaxationRec +
                ", relaxationAvg=" + relaxationAvg +
                ", attentionRec=" + attentionRec +
                ", attentionAvg=" + attentionAvg +
                ", sleepCurve=" + sleepCurve +
                ", sleepPoint=" + sleepPoint +
                ", sleepLatency=" + sleepLatency +
                ", awakeDuration=" + awakeDuration +
                ", lightDuration=" + lightDuration +
                ", deepDuration=" + deepDuration +
                ", remDuration=" + remDuration +
                ", movementCount=" + movementCount +
                ", arousalCount=" + arousalCount +
                ", disturbTolerance=" + disturbTolerance +
                ", hrRec=" + hrRec +
                ", hrvRec=" + hrvRec +
                ", eegAlphaRec=" + eegAlphaRec +
                ", eegBetaRec=" + eegBetaRec +
                ", eegThetaRec=" + eegThetaRec +
                ", eegDeltaRec=" + eegDeltaRec +
                ", eegGammaRec=" + eegGammaRec +
                ", eegQualityRec=" + eegQualityRec +
                ", flowAvg=" + flowAvg +
                ", flowRec=" + flowRec +
                ", flowTipsRec=" + flowTipsRec +
                ", flowPercent=" + flowPercent +
                ", flowDuration=" + flowDuration +
                ", flowLatency=" + flowLatency +
                ", flowCombo=" + flowCombo +
                ", flowDepth=" + flowDepth +
                ", flowBackNum=" + flowBackNum +
                ", flowLossNum=" + flowLossNum +
                ", sleepEegAlphaCurve=" + sleepEegAlphaCurve +
                ", sleepEegBetaCurve=" + sleepEegBetaCurve +
                ", sleepEegThetaCurve=" + sleepEegThetaCurve +
                ", sleepEegDeltaCurve=" + sleepEegDeltaCurve +
                ", sleepEegGammaCurve=" + sleepEegGammaCurve +
                ", sleepEegQualityRec=" + sleepEegQualityRec +
                ", sleepMovementRec=" + sleepMovementRec +
                ", sleepArousalRec=" + sleepArousalRec +
                ", sleepStage=" + sleepStage +
                ", peprReport=" + peprReport +
                ", sceegReport=" + sceegReport +
                '}';
    }
}
