/*
 * Stand-in for the lip-sync record of the vendor's licensed TTS engine (PowerTTS), which can't be
 * had here. Only the members that the app calls; the unlicensed engine never produces one.
 */
package kr.co.hcilab.powertts;

public class PowerTTS_Visemes {
    private int visemeID;
    private int stPos;
    private int dur;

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
