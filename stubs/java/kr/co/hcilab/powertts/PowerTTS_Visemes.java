/*
 * Stand-in for the lip-sync record of the vendor's licensed TTS engine (PowerTTS), which can't be
 * had here. Only the members that the app calls.
 */
package kr.co.hcilab.powertts;

public class PowerTTS_Visemes {
    private final int visemeID;
    private final int stPos;
    private final int dur;

    public PowerTTS_Visemes(int visemeID, int stPos, int dur) {
        this.visemeID = visemeID;
        this.stPos = stPos;
        this.dur = dur;
    }

    public int getVisemeID() {
        return visemeID;
    }

    public int getStPos() {
        return stPos;
    }

    public int getDur() {
        return dur;
    }
}
