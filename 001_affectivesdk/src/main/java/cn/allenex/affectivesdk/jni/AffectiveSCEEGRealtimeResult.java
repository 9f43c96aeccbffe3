/*
 * Holds one realtime EEG result as a mutable bean: a list of wave samples plus scalar band powers,
 * signal quality, sleep and relaxation values. Each value is read and written through its own
 * getter and setter, and toString renders every field for logging.
 */
package cn.allenex.affectivesdk.jni;

import java.util.ArrayList;

public class AffectiveSCEEGRealtimeResult {
    /**
     * Starts as an empty list, so the getter returns null only if setEegWave was given null.
     */
    private ArrayList<Double> eegWave=new ArrayList<Double>();
    /**
     * Numeric fields default to 0.0 until set, so an unset value cannot be told apart from a real
     * zero.
     */
    private double eegAlphaPower;
    private double eegBetaPower;
    private double eegThetaPower;
    private double eegDeltaPower;
    private double eegGammaPower;
    private double eegQuality;
    private double sleepDegree;
    private double sleepState;
    private double relaxation;

    /**
     * Returns the stored list itself, not a copy, so a caller that adds samples changes this
     * result.
     */
    public ArrayList<Double> getEegWave() {
        return eegWave;
    }

    /**
     * Keeps the caller's reference, so later edits the caller makes to that list show up here.
     */
    public void setEegWave(ArrayList<Double> eegWave) {
        this.eegWave = eegWave;
    }

    public double getEegAlphaPower() {
        return eegAlphaPower;
    }

    public void setEegAlphaPower(double eegAlphaPower) {
        this.eegAlphaPower = eegAlphaPower;
    }

    public double getEegBetaPower() {
        return eegBetaPower;
    }

    public void setEegBetaPower(double eegBetaPower) {
        this.eegBetaPower = eegBetaPower;
    }

    public double getEegThetaPower() {
        return eegThetaPower;
    }

    public void setEegThetaPower(double eegThetaPower) {
        this.eegThetaPower = eegThetaPower;
    }

    public double getEegDeltaPower() {
        return eegDeltaPower;
    }

    public void setEegDeltaPower(double eegDeltaPower) {
        this.eegDeltaPower = eegDeltaPower;
    }

    public double getEegGammaPower() {
        return eegGammaPower;
    }

    public void setEegGammaPower(double eegGammaPower) {
        this.eegGammaPower = eegGammaPower;
    }

    public double getEegQuality() {
        return eegQuality;
    }

    public void setEegQuality(double eegQuality) {
        this.eegQuality = eegQuality;
    }

    public double getSleepDegree() {
        return sleepDegree;
    }

    public void setSleepDegree(double sleepDegree) {
        this.sleepDegree = sleepDegree;
    }

    public double getSleepState() {
        return sleepState;
    }

    public void setSleepState(double sleepState) {
        this.sleepState = sleepState;
    }

    public double getRelaxation() {
        return relaxation;
    }

    public void setRelaxation(double relaxation) {
        this.relaxation = relaxation;
    }

    /**
     * The list prints through ArrayList.toString, so two samples 1.5 and 2.0 appear as
     * "eegWave=[1.5, 2.0]", and an unset double appears as 0.0.
     */
    @Override
    public String toString() {
        return "AffectiveSCEEGRealtimeResult{" +
                "eegWave=" + eegWave +
                ", eegAlphaPower=" + eegAlphaPower +
                ", eegBetaPower=" + eegBetaPower +
                ", eegThetaPower=" + eegThetaPower +
                ", eegDeltaPower=" + eegDeltaPower +
                ", eegGammaPower=" + eegGammaPower +
                ", eegQuality=" + eegQuality +
                ", sleepDegree=" + sleepDegree +
                ", sleepState=" + sleepState +
                ", relaxation=" + relaxation +
                '}';
    }
}
