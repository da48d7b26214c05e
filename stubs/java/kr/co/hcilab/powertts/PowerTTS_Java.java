/*
 * Stand-in for the vendor's licensed TTS engine (PowerTTS), which can't be had here. Its licence
 * check stays in force: no OEM key is valid, so PTTS_LoadEngine answers -105 (invalid licence) for
 * Korean and PTTS_Initialize answers the same licence error for English, and nothing is ever
 * synthesized. The other called members are plain.
 */
package kr.co.hcilab.powertts;

import android.os.Handler;

public class PowerTTS_Java {
    /** The engine's answer to a key it does not accept. */
    private static final int PTTS_ERROR_INVALID_LICENSE = -105;

    public static void setHandler(Handler eventHandler) {
    }

    public static void loadLibraryForKorean() {
    }

    public static void loadLibraryForEnglish() {
    }

    /** Every key is refused. */
    public int PTTS_SetOemKey(String oemKey) {
        return PTTS_ERROR_INVALID_LICENSE;
    }

    public int PTTS_Initialize() {
        return PTTS_ERROR_INVALID_LICENSE;
    }

    public int PTTS_Initialize(String dbDirectory) {
        return PTTS_ERROR_INVALID_LICENSE;
    }

    public int PTTS_LoadEngine(int languageId, String dbPath, int option) {
        return PTTS_ERROR_INVALID_LICENSE;
    }

    public int PTTS_LoadEngine(int languageId, int speakerId, String dbPath, int option) {
        return PTTS_ERROR_INVALID_LICENSE;
    }

    public int PTTS_UnLoadEngine(int languageId) {
        return 0;
    }

    public int PTTS_UnInitialize() {
        return 0;
    }

    public int PTTS_SetPinyinMode(int mode) {
        return 0;
    }

    public int PTTS_SetSpeed(int speed) {
        return 0;
    }

    public int PTTS_SetVolume(int volume) {
        return 0;
    }

    public int PTTS_SetPitch(int pitch) {
        return 0;
    }

    /** Unlicensed, the engine synthesizes nothing. */
    public int PTTS_TextToBuffer(String text, String tags, int languageId, int speakerId, int sampleRate) {
        return PTTS_ERROR_INVALID_LICENSE;
    }

    public int PTTS_PlayTTS(String text, String tags, int languageId, int speakerId) {
        return PTTS_ERROR_INVALID_LICENSE;
    }

    public int PTTS_StopTTS() {
        return 0;
    }
}
