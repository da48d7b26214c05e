/*
 * Adapts Android Messages into onFinishedRecognition calls, mapping what to an SttFinishStatus and
 * casting obj to the recognized word list.
 */
package com.obbenex.smartrobot.sdk.stt;

import android.os.Handler;
import android.os.Message;

import java.util.List;

public abstract class SttEventHandler extends Handler {

	@SuppressWarnings("unchecked")
	@Override
	public final void handleMessage(Message msg) {
		// An unknown code yields a null status.
		SttFinishStatus status = SttFinishStatus.getStatus(msg.what);
		List<String> result = (List<String>) msg.obj;

		onFinishedRecognition(status, result);
	}

	protected abstract void onFinishedRecognition(SttFinishStatus status, List<String> wordList);
}
