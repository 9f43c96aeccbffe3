/*
 * Mutable result holder for one batch of SCEEG samples. JNI.appendSCEEG(data, isEar) creates a new
 * instance on each call, passes it to the native appendSCEEG method and returns it, so every field
 * read afterwards holds whatever the native call left in it. Fields that are never written keep
 * Java defaults: zero for the numbers, false for updateFlag and an empty list for eegWave.
 */
package cn.allenex.affectivesdk.jni;

import java.util.ArrayList;

public class AffectiveSCEEGRealtimeResult {
    /**
     * Starts as an empty list rather than null, so callers can iterate it without a null check
     * unless setEegWave is later given null.
     */
    private ArrayList<Double> eegWave = new ArrayList<>();
    private double eegAlphaPower;
    private double eegBetaPower;
    private double eegThetaPower;
    private double eegDeltaPower;
    private double eegGammaPower;
    private double eegQuality;
    private double sleepDegree;
    private double sleepState;
    /**
     * This is the only int among the measures; every other score in this class is a double.
     */
    private int sleepStage;
    private double relaxation;
    private double sleepSpindle;
    /**
     * Defaults to false on a new instance, so it reads true only if setUpdateFlag(true) was called
     * after construction.
     */
    private boolean updateFlag;

    public AffectiveSCEEGRealtimeResult() {
    }

    public ArrayList<Double> getEegWave() {
        return eegWave;
    }

    /**
     * Stores the caller's list reference without copying it, so later changes to that list, or
     * changes made through getEegWave, show up in this object.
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

    public int getSleepStage() {
        return sleepStage;
    }

    public void setSleepStage(int sleepStage) {
        this.sleepStage = sleepStage;
    }

    public double getSleepSpindle() {
        return sleepSpindle;
    }

    public void setSleepSpindle(double sleepSpindle) {
        this.sleepSpindle = sleepSpindle;
    }

    public boolean isUpdateFlag() {
        return updateFlag;
    }

    public void setUpdateFlag(boolean updateFlag) {
        this.updateFlag = updateFlag;
    }

    @Override
    public String toString() {
        // eegWave is printed through ArrayList.toString, so this string grows with the number of
        // wave samples.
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
                ", sleepStage=" + sleepStage +
                ", relaxation=" + relaxation +
                ", sleepSpindle=" + sleepSpindle +
                ", updateFlag=" + updateFlag +
                '}';
    }
}
