/*
 * Builds the text-framed requests of a speech recognition session and turns the server's replies
 * into status events. Every packet is a 20-byte ASCII header (a six-digit session seed, a type
 * letter and a ten-digit body length) followed by the body. The request_ methods format these
 * packets and hand them to the subclass through Writes. A subclass feeds received bytes to parser,
 * which reassembles packets in a static buffer shared by all instances and passes each complete
 * body to bodyProcess. bodyProcess reads the body according to the tag last stored with setTag,
 * reports the outcome through AudioUtil.messageEvent and often issues the next request itself,
 * moving from OPEN through DATA to RESULT and CLOSE.
 */
package com.cylazo.sttproduct;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;

import org.apache.http.util.EncodingUtils;

public abstract class AudioPacketizer {
    private char message_type;
    private String channel_id;
    private int total_length;
    /**
     * Session number written into every header; request_channel_open picks a new one, in the range
     * 0 to 32766.
     */
    private int seed = 0;
    private String data_body;
    /**
     * Names the request a reply belongs to; bodyProcess dispatches on it and broken_channel_open
     * checks it. It is written only through setTag, never by the request methods in this class.
     */
    private volatile String tag;
    /**
     * Set once the server reports EPD_FOUND so that later DATA sends are dropped; cleared by
     * request_channel_open.
     */
    private volatile boolean isEnded = false;
    /**
     * Must hold Integer values under "id" and "timeout" before request_channel_open runs.
     */
    private Hashtable parameters = new Hashtable();
    // shared receive buffer (8049 bytes)
    private static ByteBuffer buffer = new ByteBuffer(8049);

    public AudioPacketizer() {
    }

    /**
     * Header layout: bytes 0-5 hold the seed, byte 7 the message type and bytes 9-18 the
     * right-aligned decimal body length, with spaces at 6, 8 and 19.
     */
    private final int HEADER_SIZE = 20;

    /**
     * Splits an int into four bytes, most significant first; for example 258 gives {0, 0, 1, 2}.
     */
    private byte[] intToByteArray(int i) {
        byte[] dest = new byte[4];
        dest[0] = (byte) (i >>> 24);
        dest[1] = (byte) (i >>> 16);
        dest[2] = (byte) (i >>> 8);
        dest[3] = (byte) i;
        return dest;
    }

    private int byteArrayToInt(byte[] b) throws IOException {
        BufferedReader buff = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(b)));
        char[] asc = new char[b.length];
        buff.read(asc);
        return (asc[0] << 24) + ((asc[1] & 0xFF) << 16) + ((asc[2] & 0xFF) << 8) + (asc[3] & 0xFF);
    }

    private char[] subArray(byte[] b, int offset, int len) {
        char[] sub = new char[len];
        int idx = 0;
        for (int i = offset; i < offset + len; i++) {
            try {
                sub[idx++] = (char) b[i];
            } catch (Exception r) {
            }
        }
        return sub;
    }

    public Object getParameter(Object key) {
        return parameters.get(key);
    }

    public void setParameter(Object key, Object value) {
        parameters.put(key, value);
    }

    public String getTag() {
        return tag;
    }

    public String setTag(String t) {
        tag = t;
        return t;
    }

    public void request_channel_open() {
        String str_open;
        seed = (int) (Math.random() * 32767);
        // Casting the Objects unboxes them, so both keys must be set to Integers or this line
        // throws.
        int ID = (int) parameters.get("id");
        int TIMEOUT = (int) parameters.get("timeout");
        // Timeouts outside 1 to 20 fall back to 5; for example 0 or 30 become 5.
        if (TIMEOUT <= 0 ||
                TIMEOUT > 20)
            TIMEOUT = 5;

        // The body "OPEN iiii tttt" is 14 characters for ids and timeouts up to four digits,
        // matching the length field. With seed 42, id 7 and timeout 5 the packet is "000042 C
        // 14 OPEN 0007 0005".
        str_open = String.format("%06d C %10d OPEN %04d %04d",
                seed, 14, ID, TIMEOUT);
        Writes("OPEN", str_open.getBytes(), str_open.getBytes().length);
        // Re-enables DATA sends that an earlier EPD_FOUND blocked.
        isEnded = false;
    }

    /**
     * Frames one audio chunk as the 20-byte header, then a 32-byte body prefix (" D ", a ten-digit
     * inner length, a space, the 16-character tag and two flag chars), then mLen audio bytes. The
     * outer length counts prefix plus audio (32 + mLen); the inner length counts tag, flags and
     * audio (18 + mLen). For example, mLen 100 gives 132, 118 and a 152-byte packet. mPack must
     * hold at least mLen bytes.
     */
    public void request_send_data(String mTag, byte[] mPack, long mLen) {
        String cTAG = "MSG_SPEECH_DATA:";
        String cEND = "0";
        byte cEPD;

        String sPACK;

        // After EPD_FOUND, audio is silently dropped; any other tag is still sent, flagged '0','1'
        // instead of '1','0'.
        if (mTag.equals("DATA")) {
            if (isEnded == true) {
                return;
            }
            cEPD = '1';
            sPACK = String.format("%06d D %10d  D %10d %s%c%c",
                    seed, 16 + mLen + cTAG.length(),
                    2 + mLen + cTAG.length(), cTAG, cEPD, cEND.charAt(0));
        } else {
            sPACK = String.format("%06d D %10d  D %10d %s%c%c",
                    seed, 16 + mLen + cTAG.length(),
                    2 + mLen + cTAG.length(), cTAG, '0', '1');
        }

        // The array is the 52-byte formatted prefix plus mLen, so the two copies fill it exactly.
        byte cPACK[] = new byte[(int) (36 + mLen + cTAG.length())];
        byte dPACK[] = sPACK.getBytes();

        System.arraycopy(dPACK, 0, cPACK, 0, dPACK.length);
        if (mLen > 0) {
            System.arraycopy(mPack, 0, cPACK, dPACK.length, (int) mLen);
        }

        Writes(mTag, cPACK, cPACK.length);
    }

    public void request_get_result() {
        String str_result;
        // The body "SEND_RESULT" is 11 characters.
        str_result = String.format("%06d C %10d SEND_RESULT", seed, 11);
        Writes("RESULT", str_result.getBytes(), str_result.getBytes().length);
    }

    public void request_channel_close() {
        String str_close;
        // The body "CLOSE" is 5 characters.
        str_close = String.format("%06d C %10d CLOSE", seed, 5);
        Writes("CLOSE", str_close.getBytes(), str_close.getBytes().length);
    }

    /**
     * A drop that follows a close request raises no event.
     */
    public void broken_channel_open() {
        if (!getTag().equals("CLOSE"))
            AudioUtil.messageEvent(Define.BROKEN_CONNECT_STATUS);
    }

    public void failed_channel_open() {
        AudioUtil.messageEvent(Define.CANT_CONNECT_STATUS);

    }

    /**
     * Adds each chunk to the shared buffer and handles as many whole packets as it holds; a
     * partial header or body stays buffered for the next call. For example, a 27-byte reply whose
     * length field reads 7 passes both checks, its 7-byte body goes to bodyProcess and the buffer
     * is left empty.
     */
    public void parser(byte[] received) {
        byte[] header;
        total_length = 0;
        buffer.append(received);
          /* Packet HEADER */
        while (buffer.length() > HEADER_SIZE) {
            header = new byte[HEADER_SIZE];
            buffer.getBytes(0, HEADER_SIZE, header, 0);

            channel_id = EncodingUtils.getString(header, 0, 6, "euc-kr").trim();
            message_type = (char) header[7];
            // The digits are trimmed of padding before parsing; a field that is not a number makes
            // parseInt throw out of parser, with the new chunk still buffered.
            total_length = Integer.parseInt(new String(subArray(header, 9, 10)).trim());
            AppLog.logString("Packetizer header: " + channel_id + "," + message_type + "," + total_length);

            // A negative length gives no way to find the next packet, so everything buffered is
            // discarded.
            if (total_length < 0) {
                AppLog.logString("Packetizer header: invalid body length (" + total_length + ")");
                buffer.delete(0, buffer.length());
                return;
            }

            // Returns with the header still buffered, so the next call re-reads it once the body
            // has arrived; the log shows this call's chunk size, not the buffered total.
            if (buffer.length() - HEADER_SIZE < total_length) {
                AppLog.logString("Packetizer body: not enough body (" + received.length + ")");
                return;
            }

          /* Packet BODY */
            byte[] body = new byte[total_length];
            // Removing the header first puts the body at offset 0.
            buffer.delete(0, HEADER_SIZE);
            buffer.getBytes(0, total_length, body, 0);

            bodyProcess(body, total_length);
            // The body is deleted only after bodyProcess returns, and bodyProcess may already have
            // sent the next request.
            buffer.delete(0, total_length);

            // Twenty bytes or fewer cannot start a further packet here, so a header announcing an
            // empty body also waits for more bytes.
            if (buffer.length() <= HEADER_SIZE) {
                return;
            }
        }
        AppLog.logString("Packetizer header: not enough header (" + received.length + ")");
    }

    /**
     * Decides by the tag of the outstanding request, not by the packet's type letter. Every reply
     * except OPEN_OK, RECEIV_OK, EPD_FOUND or one under END leads to a close request, and a CLOSE
     * reply disconnects.
     */
    private void bodyProcess(byte[] body, int body_size) {
        if (tag.equals("OPEN")) {
            data_body = EncodingUtils.getString(body, 0, body_size, "euc-kr");
            if (data_body.equals("OPEN_OK")) {
                AppLog.logString("Packetizer body: ready connection process, so you can send audio data.");
                AudioUtil.messageEvent(Define.READY_STATUS);
            } else if (data_body.equals("READY_TIMEOUT")) {
                AppLog.logString("Packetizer body: no data, so timeout");
                AudioUtil.messageEvent(Define.NONE_DATA_RECOG_STATUS);
                request_channel_close();
            } else if (data_body.equals("OPEN_FAIL_CHANNEL")) {
                AppLog.logString("Packetizer body: channel open failed");
                AudioUtil.messageEvent(Define.CANT_OPEN_CHANNEL_STATUS);
                request_channel_close();
            } else if (data_body.equals("OPEN_FAIL_SECTION")) {
                AppLog.logString("Packetizer body: section open failed");
                AudioUtil.messageEvent(Define.SECTION_FAIL_STATUS);
                request_channel_close();
            } else {
                AppLog.logString("Packetizer body(open tag): what is this?");
                AudioUtil.messageEvent(Define.WRONG_PACKET_STATUS); // Unknown Error by tag 
                request_channel_close();
            }
        } else if (tag.equals("DATA")) {
            data_body = EncodingUtils.getString(body, 0, body_size, "euc-kr");
            if (data_body.equals("RECEIV_OK")) {
                AppLog.logString("Packetizer body: receive data ok, continue...");
                AudioUtil.messageEvent(Define.STATE_RECORD_STATUS);
            } else if (data_body.equals("TIME_OVER")) {
                AudioUtil.messageEvent(Define.TIMEOUT_RECORD_STATUS);
                request_channel_close();
            } else if (data_body.equals("EPD_FOUND")) {
                AppLog.logString("Packetizer body: epd detected, so you should stop the recording.");
                // Blocks further DATA sends for this session before the result is requested.
                isEnded = true;
                AudioUtil.messageEvent(Define.END_EPD_RECORD_STATUS); // END Ok, And EPD event!
                request_get_result();
            } else if (data_body.equals("READY_TIMEOUT")) {
                AppLog.logString("Packetizer body: no data, so timeout");
                AudioUtil.messageEvent(Define.NONE_DATA_RECOG_STATUS);
                request_channel_close();
            } else if (data_body.equals("DATA_TIMEOUT")) {
                AppLog.logString("Packetizer body: physical-timeout, while data received.");
                AudioUtil.messageEvent(Define.NOEPD_RECORD_STATUS); // inactive time-out!
                request_channel_close();
            } else {
                AppLog.logString("Packetizer body(data tag): what is this?" + data_body);
                AudioUtil.messageEvent(Define.WRONG_PACKET_STATUS); // Unknown Error by tag 
                request_channel_close();
            }

        } else if (tag.equals("END")) {
            AppLog.logString("Packetizer body: end ok");

            // The END body is not inspected; any reply under END leads straight to the result
            // request.
            request_get_result();
        } else if (tag.equals("RESULT")) {
            AppLog.logString("Packetizer body: result ok");
            data_body = EncodingUtils.getString(body, 0, body_size, "euc-kr");
            String cTAG = "ASR_RESULT_INFO:";
            String resultString;
            // Accepted if the tag appears anywhere. Only otherwise is the two-digit count at
            // offset 30 read; a count that is missing or not a number above 0 is a failure.
            if ((data_body.indexOf(cTAG) != -1) || new String(subArray(body, 14 + cTAG.length(), 2)).trim().matches("0*[1-9][0-9]*")) {
                AppLog.logString("Packetizer body: recognized ok");
                // Text starts after the 14-byte prefix, the 16-character result tag and the
                // two-digit count: 14 + 16 + 2 = 32.
                int textOffset = 14 + cTAG.length() + 2;
                // Bytes 3-12 hold the inner length, which counts tag, count and text, so
                // subtracting 18 leaves the text length. For example, an inner length of 28 gives
                // 10 text bytes at offsets 32-41. A field that is absent or not numeric makes
                // parseInt throw.
                int data_size = Integer.parseInt(new String(subArray(body, 3, 10)).trim()) - cTAG.length() - 2;
                // Keeps textOffset + data_size inside the body before decoding.
                if (textOffset > body_size || data_size < 0 || data_size > body_size - textOffset) {
                    AppLog.logString("Packetizer body: invalid result length (" + data_size + ")");
                    AudioUtil.messageEvent(Define.FAIL_RECOG_STATUS);
                } else {
                    resultString = EncodingUtils.getString(body, textOffset, data_size, "euc-kr");
                    AppLog.logString("resultString body: " + resultString);

                    AudioUtil.messageEvent(Define.OK_RECOG_STATUS, resultString);
                }
            } else {
                AppLog.logString("Packetizer body: recognized failed");
                AudioUtil.messageEvent(Define.FAIL_RECOG_STATUS);
            }
            // A close is requested after both success and failure.
            request_channel_close();

        } else if (tag.equals("CLOSE")) {
            // total_length equals body_size here, since parser passes it in.
            data_body = EncodingUtils.getString(body, 0, total_length, "euc-kr");
            if (data_body.equals("CLOSE_OK")) {
                AppLog.logString("Packetizer body: channel close ok");
            } else {
                AppLog.logString("Packetizer body: channel close failed, what can i do?");
            }
            // Disconnects whether or not the server confirmed the close.
            Disconnects();

        } else
        {
            AppLog.logString("Packetizer body: unknown packet tag, what can we do?????");
            request_channel_close();
        }
    }

    /**
     * Transmits one packet; each request method here passes its request name as tag and the
     * packet's full length.
     */
    public abstract void Writes(String tag, byte packet[], long length);

    public abstract void Ready(Object... args);

    public abstract void Connects(String host, String port);

    public abstract void Disconnects();
}
