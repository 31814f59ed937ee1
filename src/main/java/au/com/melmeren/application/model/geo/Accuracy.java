/*
 * Two levels numbered 0 and 1, equal to their ordinals, which lets Fence read the number back as
 * an index.
 */
package au.com.melmeren.application.model.geo;

public enum Accuracy {
    Low(0),
    High(1);

    private int accuracy;

    private Accuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public int getAccuracy() {
        return this.accuracy;
    }
}
