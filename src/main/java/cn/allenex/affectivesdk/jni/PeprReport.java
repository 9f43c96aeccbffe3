/*
 * Plain data holder for heart-rate, RR, HRV and quality records; JNI.finish obtains one from the
 * native getPeprReport and sets it on the AffectiveReport it returns.
 */
package cn.allenex.affectivesdk.jni;

import androidx.annotation.NonNull;

import cn.allenex.affectivesdk.jni.report.IReport;

import java.util.ArrayList;

public class PeprReport implements IReport {
    // 心率的平均、最大、最小值
    public int hrAvg;
    public int hrMax;
    public int hrMin;

    /**
     * The record lists start empty, not null, so toString and getReportFileString both work on a
     * fresh instance.
     */
    public ArrayList<Integer> peprHrRec = new ArrayList<>();

    public ArrayList<Integer> rrRec = new ArrayList<>();
    public int rrAvg;

    // PEPR 心率变异性
    public ArrayList<Double> peprHrvRec = new ArrayList<>();
    public double hrvAvg;

    public ArrayList<Integer> bcgQualityRec = new ArrayList<>();

    public ArrayList<Integer> rwQualityRec = new ArrayList<>();

    @Override
    public String toString() {
        return "PeprReport{" +
                "hrAvg=" + hrAvg +
                ", hrMax=" + hrMax +
                ", hrMin=" + hrMin +
                ", peprHrRec=" + peprHrRec +
                ", rrRec=" + rrRec +
                ", rrAvg=" + rrAvg +
                ", peprHrvRec=" + peprHrvRec +
                ", hrvAvg=" + hrvAvg +
                ", bcgQualityRec=" + bcgQualityRec +
                ", rwQualityRec=" + rwQualityRec +
                '}';
    }

    @NonNull
    @Override
    public String getReportFileString() {
        // Writes only the heart-rate record list, unlike toString, which includes every field.
        return "peprHrRec=" + peprHrRec.toString();
    }
}
