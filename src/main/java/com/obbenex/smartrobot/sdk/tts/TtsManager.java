package com.obbenex.smartrobot.sdk.tts;

import android.os.Environment;
import android.util.Log;

import com.obbenex.smartrobot.utils.Logger;

import java.util.Locale;

import kr.co.hcilab.powertts.PowerTTS_Java;

/**
 * TTS(Text to Speech) 기능을 담당하는 클래스.
 * <p>
 * <strong>주의 사항 : </strong>
 * <ul>
 * <li>언어 타입은 최초 한번만 설정할 수 있다. 첫번째 입력된 값으로 고정 된다.</li>
 * </ul>
 * <pre class="prettyprint">
 * - 한국어 : {@link PowerTTS_Java#loadLibraryForKorean()}를 호출
 * - 영어 : {@link PowerTTS_Java#loadLibraryForEnglish()}를 호출
 * </pre>
 * </p>
 *
 */
public class TtsManager {

	private static final String LOG_TAG = TtsManager.class.getSimpleName();
	private static final String DB_FILE_DIRECTORY = Environment.getExternalStorageDirectory().getPath() + "/Atti/TTSDB30";
	private static final String DB_FOR_KOREAN_FILE_PATH =  DB_FILE_DIRECTORY + "/KorDB.aram30/";
    private static final int DEFAULT_SPEED = 100;
    private static final int DEFAULT_VOLUME = 100;

    /**
     * The instance is created eagerly, but no native library is loaded until init().
     */
    private static final TtsManager instance = new TtsManager();
	/**
	 * This is static so that a language set before getInstance() decides which engine init()
	 * loads. Once it is non-null, it keeps that value for the life of the process.
	 */
	private static LanguageType languageType = null;

	private TtsEventHandler handler;
	private boolean isInitialized;
	private int languageId;
	private int speakerId;

	/* Vocal-power TTS 함수 정의 */
	private PowerTTS_Java ttsInstance;

	/**
	 * 싱글톤 인스턴스를 반환한다. 초기화되지 않았다면 초기화한다.
	 */
	public static TtsManager getInstance() {
		// While init has not succeeded, every call retries it, including the library and engine
		// load. After uninit(), the next call initializes again.
		if(!instance.isInitialized)
			instance.init();
		return instance;
	}

	/**
	 * 언어 타입을 지정한다. 언어 타입은 앱 전체에서 최초 한번만 설정할 수 있다.
	 * <br><br>
	 * <b>사용자가 로케일 설정을 변경 할 경우 어플리케이션 재기동 후 정상 동작함.</b>
	 *
	 * @param languageType
	 *            설정할 언어 타입
	 */
	public static void setLanguageType(LanguageType languageType) {
		// Only the first call takes effect. Later calls log an error and keep the old value.
		if (TtsManager.languageType == null) {
			TtsManager.languageType = languageType;
			Logger.i(LOG_TAG, "setLanguageType() Language type is set to '" + TtsManager.languageType.toString() + "'");
		}
		else
		{
			Logger.e(LOG_TAG, "setLanguageType() Language type is already set to '" + TtsManager.languageType.toString() + "'. The language type can be set only one time.");
		}
	}

	/**
	 * <b>private</b>생성자. 싱클톤으로 사용하기 위함.
	 */
	private TtsManager() {
		isInitialized = false;
		languageId = 0;
		speakerId = 2;
		this.ttsInstance = new PowerTTS_Java();
	}

	/**
	 * 음성 합성시의 이벤트를 처리할 리스너를 지정합니다.
	 * 이벤트를 처리할 필요가 없다면 지정하지 않아도 무방합니다.
	 * 다른 핸들러가 이미 지정되어 있다면 기존 핸들러의 오디오 트랙은 해제됩니다.
	 *
	 * @param eventHandler
	 * 이벤트 핸들러
	 */
	public void setEventHandler(TtsEventHandler eventHandler) {
	    // Only a different previous handler has its track released. Passing the same handler again
	    // keeps its track. eventHandler must not be null, because createAudioTrack is called on
	    // it.
	    if (this.handler != null && this.handler != eventHandler) {
	        this.handler.destroyAudioTrack();
	    }
		this.handler = eventHandler;
		this.handler.createAudioTrack();
		// The engine keeps a single static handler, shared by every caller.
		PowerTTS_Java.setHandler(eventHandler);
	}

	/**
	 * 초기화 메서드.
	 * <p>
	 * <em>
	 * 주의!!
	 * 최초 한번만 초기화 가능하다
	 * </em>
	 * </p>
	 *
	 */
	private void init() {
		if (this.isInitialized == false) {

		    Logger.i(LOG_TAG, "init()");

		    // 언어 타입을 지정하지 않았다면 단말 설정 언어별로 자동 초기화.
		    // 한국어/한국은 한국어 모드로. 그외 영어 모드로.
		    // 사용자가 로케일 설정을 변경 할 경우 어플리케이션 재기동 후 정상 동작함.
		    if (languageType == null) {
		        Locale currentLocale = Locale.getDefault();
		        String language = currentLocale.getLanguage();
		        if (language.equals("ko")) {
		            setLanguageType(LanguageType.KOREAN);
		        } else {
		            setLanguageType(LanguageType.ENGLISH);
		        }
		    }

			// 언어타입별 엔진 초기화
			switch (languageType) {
			case KOREAN:
				isInitialized = initKoreanEngine();
				break;
			case ENGLISH:
				isInitialized = initEnglishEngine();
				break;
			default:
				isInitialized = false;
				throw new IllegalStateException("Undefined language type");
			}
		}
	}

	/**
	 * 한국어 엔진을 초기화한다.
	 *
	 * @return 성공 시 true를 반환한다
	 */
	private boolean initKoreanEngine() {
		boolean initialized = false;

		/* Load librarys(.so) for korean */
		PowerTTS_Java.loadLibraryForKorean();

		// Load initialization parameters
		this.languageId = 0;
		this.speakerId = 2;

		// Init TTS engine
		this.ttsInstance.PTTS_SetOemKey("YOUR_KOREAN_OEM_KEY");

		this.ttsInstance.PTTS_Initialize();

		// Pinyin Mode 설정
		this.ttsInstance.PTTS_SetPinyinMode(0);

		// In the Korean engine the database path goes to PTTS_LoadEngine. In the English engine
		// the directory goes to PTTS_Initialize instead.
		int errorCode = this.ttsInstance.PTTS_LoadEngine(this.languageId, DB_FOR_KOREAN_FILE_PATH, 0x00000000);

		// Every non-zero code leaves isInitialized false, so getInstance() retries. Speed and
		// volume are applied only on success.
		if (errorCode == -101) {
			Log.e(LOG_TAG, "initKoreanEngine() Couldn't find TTS database file!");
		} else if (errorCode == -105) {
			Log.e(LOG_TAG, "initKoreanEngine() Invalid license code!");
		} else if (errorCode == -102) {
			Log.e(LOG_TAG, "initKoreanEngine() The license expired!");
		} else if (errorCode != 0) {
			Log.e(LOG_TAG, "initKoreanEngine() Failed to initialize TTS engine! errorCode=" + errorCode);
		} else {
			Log.d(LOG_TAG, "PTTS_LoadEngine() result=" + errorCode);
			this.ttsInstance.PTTS_SetSpeed(DEFAULT_SPEED);
			this.ttsInstance.PTTS_SetVolume(DEFAULT_VOLUME);
			initialized = true;
		}

		return initialized;
	}


	/**
	 * 영문 엔진을 초기화한다.
	 *
	 * @return 성공 시 true를 반환한다
	 */
	private boolean initEnglishEngine() {
		boolean initialized = false;

		/* Load librarys(.so) for english */
		PowerTTS_Java.loadLibraryForEnglish();

		// Load initialization parameters
		this.languageId = 128;
		this.speakerId = 0;

		// Init TTS engine
		this.ttsInstance.PTTS_SetOemKey("YOUR_ENGLISH_OEM_KEY");

		// Load initialize
		int errorCode = this.ttsInstance.PTTS_Initialize(DB_FILE_DIRECTORY);
		if (errorCode != 0) {
			Log.e(LOG_TAG, "initEnglishEngine() Failed to initialize TTS engine! errorCode=" + errorCode);
		} else {
			// For English, success depends only on PTTS_Initialize returning 0. The
			// PTTS_LoadEngine result is not consulted.
			this.ttsInstance.PTTS_LoadEngine(this.languageId, this.speakerId, "", 0);

			this.ttsInstance.PTTS_SetPinyinMode(0);

			initialized = true;
		}

		return initialized;
	}

	/**
	 * 초기화 해제 메서드
	 */
	public void uninit() {
		if (this.isInitialized)
		{
		    Logger.i(LOG_TAG, "uninit()");
			// This unloads with the languageId set during init, so that field must not change
			// between init and uninit.
			this.ttsInstance.PTTS_UnLoadEngine(this.languageId);
			this.ttsInstance.PTTS_UnInitialize();

			// The handler's track is released and the field is cleared. The engine's static
			// handler from setHandler is not reset here.
			if (this.handler != null) {
				this.handler.destroyAudioTrack();
				this.handler = null;
			}

			this.isInitialized = false;
		}
	}

	/**
	 * 엔진이 초기화되었는지를 반환한다.
	 *
	 * @return 초기화된 경우 true 반환.
	 */
	public boolean isInitialized() {
		return this.isInitialized;
	}

	/**
	 * 음성 합성
	 *
	 * @param text
	 *            합성할 문자열
	 */
	public void speak(String text)
	{
		// Text To Buffer 스레드
		if(isInitialized) {
			// Each call starts its own thread with no queueing or joining, so two speak calls can
			// synthesize at the same time.
			TtsRunnable backgroundPlay = new TtsRunnable(text);
			Thread playThread = new Thread(null, backgroundPlay, "playBackground");
			playThread.start();
		}
		else
		{
			Log.e(LOG_TAG, "speak() TTS manager is not initialized!");
		}
	}

	/**
	 * 백그라운드 스레드에서 음성 합성을 수행한다.
	 */
	private class TtsRunnable implements Runnable {

		String text;

		public TtsRunnable(String text) {
			this.text = text;
		}

		@Override
		public void run() {
			switch (languageType) {
			case KOREAN: {
				Log.d(LOG_TAG, "PTTS_TextToBuffer() msg=" + this.text);
				// The 16000 Hz rate matches the AudioTrack sample rate in TtsEventHandler.
				ttsInstance.PTTS_TextToBuffer(this.text, "", languageId, speakerId, 16000);
				break;
			}
			case ENGLISH:
				// English speech uses inline tags on every call (speed 80, volume 100, pitch 100),
				// not the DEFAULT_SPEED applied to Korean.
				String tagString = "<speed=\"80\"><volume=\"100\"><pitch=\"100\">";
				ttsInstance.PTTS_PlayTTS(this.text, tagString, languageId, speakerId);
				break;
			default:
				throw new IllegalStateException("Undefined language type");
			}
		}
	}

	/**
	 * 음성 합성의 언어 타입
	 *
	 */
	public static enum LanguageType {
		KOREAN, ENGLISH
	}

	/**
	 * 음성의 속도를 설정한다
	 */
	public void setSpeed(int speed) {
		this.ttsInstance.PTTS_SetSpeed(speed);
	}

	/**
	 * 출력될 음성의 볼륨을 설정한다.
	 */
	public void setVolume(int volume) {
		this.ttsInstance.PTTS_SetVolume(volume);
	}

	/**
	 * 출력될 음성의 음높이(주파수)를 변경한다.
	 */
	public void setPitch(int pitch) {
		this.ttsInstance.PTTS_SetPitch(pitch);
	}

	/**
	 * 재생중인 음성/메시지를 중지한다.
	 */
	public void stopPlaying() {

		this.ttsInstance.PTTS_StopTTS();
	}
}
