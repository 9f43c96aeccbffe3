/*
 * Holds five scalar readings as a mutable bean whose setters store each value unchanged and whose
 * getters return it, with every field reading 0.0 until set.
 */
package cn.allenex.affectivesdk.jni;

public class AffectiveHrRealtimeResult {
    /**
     * Declared double here, whereas AffectivePeprRealtimeResult keeps its hr as an int.
     */
    private double hr;
    private double hrv;
    private double pressure;
    private double coherence;
    private double arousal;

    public double getHr() {
        return hr;
    }

    public void setHr(double hr) {
        this.hr = hr;
    }

    public double getHrv() {
        return hrv;
    }

    public void setHrv(double hrv) {
        this.hrv = hrv;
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

    public double getArousal() {
        return arousal;
    }

    public void setArousal(double arousal) {
        this.arousal = arousal;
    }

    @Override
    public String toString() {
        // A fresh object prints as AffectiveHrRealtimeResult{hr=0.0, hrv=0.0, pressure=0.0,
        // coherence=0.0, arousal=0.0}, with fields in declaration order.
        return "AffectiveHrRealtimeResult{" +
                "hr=" + hr +
                ", hrv=" + hrv +
                ", pressure=" + pressure +
                ", coherence=" + coherence +
                ", arousal=" + arousal +
                '}';
    }
}
