/*
 * Integer codes sent as the "result" extra of "hci-event-name" broadcasts by AudioUtil and
 * AudioRecorder, so receivers tell events apart by these values. They run consecutively from
 * 0x0000 to 0x0010 and must stay distinct.
 */
package com.cylazo.sttproduct;

public class Define {
	// RESULT DEFINE
	public static final int noErr = 0x0000;
	public static final int WRONG_PACKET_STATUS = 0x0001;
	public static final int CANT_CONNECT_STATUS = 0x0002;
	public static final int BROKEN_CONNECT_STATUS = 0x0003;
	public static final int CANT_OPEN_CHANNEL_STATUS = 0x0004;
	public static final int READY_STATUS = 0x0005;
	public static final int SECTION_FAIL_STATUS = 0x0006;

	// RUNNING AUDIO
	public static final int AUDIO_FAIL_STATUS = 0x0007;
	/**
	 * AudioRecorder sends the start, end and timeout recording codes itself.
	 */
	public static final int START_RECORD_STATUS = 0x0008;
	public static final int STATE_RECORD_STATUS = 0x0009;
	public static final int END_RECORD_STATUS = 0x000A;
	public static final int TIMEOUT_RECORD_STATUS = 0x000B;
	public static final int NOEPD_RECORD_STATUS = 0x000C;
	public static final int END_EPD_RECORD_STATUS = 0x000D;
	public static final int FAIL_RECOG_STATUS = 0x000E;
	public static final int OK_RECOG_STATUS = 0x000F;
	public static final int NONE_DATA_RECOG_STATUS = 0x0010;	
}
