/*
 * Bundles two sample lists with quality values and scalar readings as a mutable bean with no
 * validation or derived values. Setters store their argument as given and getters return the
 * stored value. Lists start empty, numbers start at zero, and toString joins all fields in
 * declaration order.
 */
package cn.allenex.affectivesdk.jni;

import java.util.ArrayList;

public class AffectivePeprRealtimeResult {
    /**
     * Starts as an empty list, so the getter returns null only after a setter was passed null. The
     * getter exposes this live list rather than a copy.
     */
    private ArrayList<Double> bcgWave = new ArrayList<>();
    private ArrayList<Double> rwWave = new ArrayList<>();
    private int bcgQuality;
    private int rwQuality;
    /**
     * Declared int, so a double must be cast before setHr accepts it, and that cast truncates
     * toward zero; for example, 71.9 becomes 71.
     */
    private int hr;
    private double hrv;
    private double rr;
    private double pressure;
    private double coherence;

    public ArrayList<Double> getBcgWave() {
        return bcgWave;
    }

    public void setBcgWave(ArrayList<Double> bcgWave) {
        this.bcgWave = bcgWave;
    }

    public ArrayList<Double> getRwWave() {
        return rwWave;
    }

    public void setRwWave(ArrayList<Double> rwWave) {
        this.rwWave = rwWave;
    }

    public int getBcgQuality() {
        return bcgQuality;
    }

    public void setBcgQuality(int bcgQuality) {
        this.bcgQuality = bcgQuality;
    }

    public int getRwQuality() {
        return rwQuality;
    }

    public void setRwQuality(int rwQuality) {
        this.rwQuality = rwQuality;
    }

    public int getHr() {
        return hr;
    }

    public void setHr(int hr) {
        this.hr = hr;
    }

    public double getHrv() {
        return hrv;
    }

    public void setHrv(double hrv) {
        this.hrv = hrv;
    }

    public double getRr() {
        return rr;
    }

    public void setRr(double rr) {
        this.rr = rr;
    }

    public double getPressure() {
        return pressure;
    }

    public void setPressure(double pressure) {
        this.pressure = pressure;
    }

    public double getCoherence() {
        return coherence;
    }

    public void setCoherence(double coherence) {
        this.coherence = coherence;
    }

    @Override
    public String toString() {
        // Int fields print without a decimal and doubles print with one, so output like hr=72 sits
        // beside hrv=0.0.
        return "AffectivePeprRealtimeResult{" +
                "bcgWave=" + bcgWave +
                ", rwWave=" + rwWave +
                ", bcgQuality=" + bcgQuality +
                ", rwQuality=" + rwQuality +
                ", hr=" + hr +
                ", hrv=" + hrv +
                ", rr=" + rr +
                ", pressure=" + pressure +
                ", coherence=" + coherence +
                '}';
    }
}
