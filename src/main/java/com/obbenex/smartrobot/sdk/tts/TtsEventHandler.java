package com.obbenex.smartrobot.sdk.tts;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;

import com.obbenex.smartrobot.utils.Logger;

import java.util.List;

import kr.co.hcilab.powertts.PowerTTS_Visemes;

/**
 * 음성 합성시의 이벤트를 처리하는 핸들러
 *
 */
public abstract class TtsEventHandler extends Handler {

	/** TTS 음성 출력 기능 사용 여부 */
	private static final boolean IS_TTS_ENABLED = true;

	private static final String LOG_TAG = TtsEventHandler.class.getSimpleName();

	/** 음성 합성된 샘플 데이터를 재생하기 위한 <code>{@link AudioTrack}</code>. */
	private AudioTrack ttsAudioTrackForKorean;

	/**
	 * The track is built up front so the first message can be written at once. A later
	 * setEventHandler call to createAudioTrack does nothing while this track exists.
	 */
	public TtsEventHandler() {
		if (IS_TTS_ENABLED) {
			createAudioTrack();
		}
	}

	/**
	 * The track plays 16 kHz mono 16-bit PCM on the music stream. The 16384-byte buffer holds 8192
	 * samples, about 0.51 s. play() starts it immediately, so streamed writes are heard as they
	 * arrive.
	 */
	final void createAudioTrack() {
		if (ttsAudioTrackForKorean == null) {
			int bufferSize = 16384;
			int stream = AudioManager.STREAM_MUSIC;
			int sampleRate = 16000;
			int mode = AudioTrack.MODE_STREAM;
			int format = AudioFormat.ENCODING_PCM_16BIT;
			int channelConfig = AudioFormat.CHANNEL_OUT_MONO;
			this.ttsAudioTrackForKorean = new AudioTrack(stream, sampleRate, channelConfig, format, bufferSize, mode);
			this.ttsAudioTrackForKorean.play();
		}
	}

	/**
	 * This clears the field, so a second call does nothing and a later createAudioTrack builds a
	 * new track.
	 */
	final void destroyAudioTrack() {
		if (ttsAudioTrackForKorean != null) {
			ttsAudioTrackForKorean.release();
			ttsAudioTrackForKorean = null;
		}
	}

	public final void unload() {
		// Clears the field too, so a later createAudioTrack builds a new track.
		destroyAudioTrack();
	}

	@Override
	public void handleMessage(Message msg) {
		// Only statuses 0 to 3 are logged. Any other value still has its speech data written and
		// passed on below.
		short status = msg.getData().getShort("STATUS");

		switch (status) {
		case 0:
			Logger.v(LOG_TAG, "handleMessage() Status=HANDLER_CALLBACK_STATUS_PROCESSING");
			break;
		case 1:
			Logger.v(LOG_TAG, "handleMessage() Status=HANDLER_CALLBACK_STATUS_SENTENCE_END");
			break;
		case 2:
			Logger.v(LOG_TAG, "handleMessage() Status=HANDLER_CALLBACK_STATUS_TEXT_END");
			break;
		case 3:
			Logger.v(LOG_TAG, "handleMessage() Status=HANDLER_CALLBACK_STATUS_STOPPED");
			break;
		}

		short[] speechData = msg.getData().getShortArray("SPEECH_DATA");
		int speechDataLength = msg.getData().getInt("SPEECH_DATA_LENGTH");

		if (IS_TTS_ENABLED) {
			// Speech is written for every status, including the end and stopped messages, while
			// the track exists; reports queued before it was destroyed still reach the subclass.
			if (ttsAudioTrackForKorean != null) {
				ttsAudioTrackForKorean.write(speechData, 0, speechDataLength);
			}

			// msg.obj is cast without a check and handed to the subclass unchanged.
			List<PowerTTS_Visemes> lipSyncData = (List<PowerTTS_Visemes>) msg.obj;

			onPhonemeArrived(lipSyncData, status);
		}
	}

	/**
	 * 음성 데이터가 생성될 때마다 호출됩니다.
	 *
	 * @param visemes
	 *            립싱크를 얼굴에 적용시킬 때 사용할 매개 변수 목록
	 * @param status
	 *            TTS 상태
	 */
	protected abstract void onPhonemeArrived(List<PowerTTS_Visemes> visemes, short status);
}
