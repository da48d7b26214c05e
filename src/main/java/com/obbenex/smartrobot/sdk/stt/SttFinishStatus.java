/*
 * Enumerates how a speech recognition run ended, pairing each outcome with a numeric code and a
 * Korean user message, and maps codes back to constants.
 */
package com.obbenex.smartrobot.sdk.stt;

import android.util.Log;

public enum SttFinishStatus {
	SUCCESS(0, "음성인식에 성공했습니다"),
	FAILED(1, "음성인식에 실패했습니다"),
	FAILED_TO_CONNECT_TO_SERVER(2, "음성인식 서버에 연결하는데 실패했습니다."),
	FAILED_TO_RECOGNIZE(3, "입력된 음성을 인식하는 데 실패했습니다."),
	FAILED_BY_TIME_OUT(4, "음성인식의 제한시간을 초과했습니다."),
	FAILED_BY_DISCONNECTED(5, "음성인식 중에 서버 연결이 끊겼습니다."),
	FAILED_TO_WRITE_LOCAL_PCM_FILE(10, "음성인식 데이터를 파일로 쓰는데 실패했습니다."), USER_CANCELED(100,
			"음성인식이 취소되었습니다.");

	private int value = 0;
	private String message;

	private SttFinishStatus(int value, String message) {
		this.value = value;
		this.message = message;
	}

	public int getValue() {
		return value;
	}

	public String getMessage() {
		return message;
	}

	public static SttFinishStatus getStatus(int value) {
		// Codes are not contiguous (0 to 5, 10, 100), so lookup scans all constants instead of
		// using ordinals; an unmatched code is logged and gives null.
		for (SttFinishStatus status : SttFinishStatus.values()) {
			if (status.value == value) {
				return status;
			}
		}

		Log.e(SttFinishStatus.class.getSimpleName(), "getEvent() Undefined bluetooth event value!");
		return null;
	}
}
