/*
 * Holds one snapshot of two wave-sample lists and a set of scalar readings. It is a plain mutable
 * bean with no logic of its own: each setter stores its argument as given and each getter returns
 * the stored value, so nothing checks ranges, list lengths or consistency between fields. Scalar
 * fields read 0.0 until set, and the two wave lists start empty, so a fresh object is complete but
 * all zeros. toString renders every field in declaration order.
 */
package cn.allenex.affectivesdk.jni;

import java.util.ArrayList;

public class AffectiveEEGRealtimeResult {
    /**
     * Starts as an empty list, not null, so a fresh object can be iterated at once. The getter
     * returns this same list, so adding to what it returns changes this object.
     */
    private ArrayList<Double> eeglWave = new ArrayList<>();
    private ArrayList<Double> eegrWave = new ArrayList<>();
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
     * Unlike its neighbours, this field has package access, so classes in the same package can
     * read or write it directly without going through setAttention.
     */
    double attention;
    private double pleasure;
    private double meditation;
    private double meditationTips;

    public ArrayList<Double> getEeglWave() {
        return eeglWave;
    }

    /**
     * Keeps the caller's list reference itself, not a copy, so later changes to that list show up
     * here. Passing null makes getEeglWave return null and makes toString print eeglWave=null.
     */
    public void setEeglWave(ArrayList<Double> eeglWave) {
        this.eeglWave = eeglWave;
    }

    public ArrayList<Double> getEegrWave() {
        return eegrWave;
    }

    public void setEegrWave(ArrayList<Double> eegrWave) {
        this.eegrWave = eegrWave;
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

    public double getPleasure() {
        return pleasure;
    }

    public void setPleasure(double pleasure) {
        this.pleasure = pleasure;
    }

    public double getAttention() {
        return attention;
    }

    public void setAttention(double attention) {
        this.attention = attention;
    }

    public double getMeditation() {
        return meditation;
    }

    public void setMeditation(double meditation) {
        this.meditation = meditation;
    }

    public double getMeditationTips() {
        return meditationTips;
    }

    public void setMeditationTips(double meditationTips) {
        this.meditationTips = meditationTips;
    }

    @Override
    public String toString() {
        // ArrayList prints its elements in brackets, so a fresh object renders as eeglWave=[],
        // eegrWave=[] followed by each scalar as 0.0, for example eegAlphaPower=0.0, with
        // attention placed between relaxation and pleasure as declared.
        return "AffectiveEEGRealtimeResult{" +
                "eeglWave=" + eeglWave +
                ", eegrWave=" + eegrWave +
                ", eegAlphaPower=" + eegAlphaPower +
                ", eegBetaPower=" + eegBetaPower +
                ", eegThetaPower=" + eegThetaPower +
                ", eegDeltaPower=" + eegDeltaPower +
                ", eegGammaPower=" + eegGammaPower +
                ", eegQuality=" + eegQuality +
                ", sleepDegree=" + sleepDegree +
                ", sleepState=" + sleepState +
                ", relaxation=" + relaxation +
                ", attention=" + attention +
                ", pleasure=" + pleasure +
                ", meditation=" + meditation +
                ", meditationTips=" + meditationTips +
                '}';
    }
}
