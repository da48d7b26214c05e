/*
 * Wraps a native speech front end loaded through JNI that turns 16-bit audio into feature bytes
 * and detects end points. FrontEnd_New loads a configuration from a res folder on external storage
 * and opens a channel with the stored settings. FrontEnd_InitWave clears the end-point flags
 * before each utterance, and FrontEnd_Process is then called once per audio chunk. Until end-point
 * detection finishes, each Process call adds the chunk, broadcasts a local "hci-event-name" intent
 * when detection completes, fails or times out, and otherwise pulls any ready features into the
 * caller's buffer. FrontEnd_EndWave and FrontEnd_Free end the wave and release the native side.
 */
package com.cylazo.sttproduct;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FrontEnd {

    //=======================================================================================
    // JNI: load native library.
    //=======================================================================================  
    static
    {
        // Runs once, when the class is first used; if either library cannot be loaded, class
        // initialization fails and no native method here can be reached.
        System.loadLibrary("common-hcilab");
        System.loadLibrary("frontend-hcilab");
    }
    //=======================================================================================
    // JNI: native methods.
    //=======================================================================================
    private native String stringFromJNICPP();
    /**
     * FrontEnd_New passes the configured sample rate as the third argument, with the ini path and
     * the res folder as the first two.
     */
    private native long NewFrontEnd(String szINI, String szLIB, long nSIZE);
    private native void  FreeFrontEnd();
    /**
     * Boolean options cross the JNI boundary as longs, so isLive and useEpd are passed as 0 or 1.
     */
    private native long  OpenFrontEnd(long nTimeOut, long nMaxDuration, long nMinFeat, long bIsLive, long bUseEPD);
    private native void  CloseFrontEnd();
    private native long  InitWaveFrontEnd(long nCODEC,long nCHANNEL);
    /**
     * Returns one of the WAVE_* codes below and writes a count into uENDP[0], which this class
     * only logs.
     */
    private native long  AddWaveFrontEnd(short[] sWAVE, long uSIZE, long[] uENDP);
    private native void  EndWaveFrontEnd();
    /**
     * Fills cDATA with feature bytes, writes their byte count into sFEAT[0] and returns one of the
     * FE_* state codes below.
     */
    private native long  GetFeatFrontEnd(byte[] cDATA, long[] sFEAT);

    //=======================================================================================
    // JNI: front end error definition
    //=======================================================================================
    public final int FE_NONE            = -1;
    public final int FE_CONTINUE        = 0;
    public final int FE_COMPLETE        = 1;
    
    //=======================================================================================
    // JNI: type definition
    //=======================================================================================
    private final int FE_WAIT_SPEECH        = 0;
    private final int FE_SPEECH_START       = 1;
    private final int FE_RESET_EPD          = 2;
    private final int FE_GET_FEAT_DATA      = 3;
    private final int FE_WAIT_FEAT_DATA     = 4;
    private final int FE_FX_COMPLETE        = 5;

    private final int FE_TIME_OUT           = -1;
    private final int FE_TOO_LONG_SPEECH    = -2;
    private final int FE_TOO_LOW_SNR        = -3;
    private final int FE_SPEECH_CLIPPING    = -4;
    private final int FE_UNK_STATE          = -99;
    
    /**
     * Codes returned by AddWaveFrontEnd and matched in the ADD block of FrontEnd_Process.
     */
    private final int WAVE_ADD_YES          = 0;
    private final int WAVE_ADD_COMPLETE     = 1;
    private final int WAVE_ADD_CONTINUE     = 2;
    private final int WAVE_UNUSUAL_DATA     = -1;
    private final int WAVE_TIME_OUT         = -2;
    private final int WAVE_ADD_FAIL         = -3;

    //=======================================================================================
    // JNI: variable
    //=======================================================================================
    private long sampleRate     = 8000;
    private long timeout        = 10;
    private long maxduration    = 25;
    private long minFeat        = 10;
    private long isLive         = 1;
    private long useEpd         = 0;
    /**
     * format and nsize are passed to InitWaveFrontEnd as the codec and channel arguments.
     */
    private long format         = 0;
    private long nsize          = 15;
    
    /**
     * Static, so these flags are shared by every FrontEnd instance. bCompleteEPD stops any further
     * audio from being added; bFXComplete stops feature fetching. Only FrontEnd_InitWave clears
     * them.
     */
    private static boolean bCompleteEPD   = false;
    private static boolean bFXComplete    = false;
    
    /**
     * Only stores the settings; nothing native happens until FrontEnd_New.
     */
    public FrontEnd(long nSampleRate, long nTimeout, long maxDuration, long minFeature, long bIsLive, long bUseEpd, long nFormat, long nSize)
    {
        sampleRate  = nSampleRate;
        timeout     = nTimeout;
        maxduration = maxDuration;
        minFeat     = minFeature;
        isLive      = bIsLive;
        useEpd      = bUseEpd;
        format      = nFormat;
        nsize       = nSize;
    }
    
    public FrontEnd() {}
    
    public long FrontEnd_New()
    {
        // The ini file and the folder passed as the library path both resolve under the external
        // storage root.
        String szExDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/res/";
        String szConfigure = szExDir + "hci_frontend.ini";
        // The creation result is only logged; the channel is opened regardless, and the caller
        // receives OpenFrontEnd's code instead.
        long nRC = NewFrontEnd(szConfigure, szExDir, sampleRate);
        AppLog.logString("FrontEnd :NewFrontEnd => " + nRC);
        return FrontEnd_OpenChannel();
    }
    
    public void FrontEnd_Free()
    {
        // Frees the native front end first and closes the channel after that.
        FreeFrontEnd();
        FrontEnd_CloseChannel();
    }
    
    public long FrontEnd_InitWave()
    {
        //=======================================================================================
        // ADD block
        //=======================================================================================
        bCompleteEPD    = false;
        bFXComplete     = false;
        
        long nRETN = InitWaveFrontEnd(format, nsize);
        AppLog.logString("FrontEnd :InitWaveFrontEnd => " + nRETN);
        return nRETN;
    }
    
    public void FrontEnd_EndWave()
    {
        EndWaveFrontEnd();
    }
    
    //=======================================================================================
    // ADD & GET Feat block
    //=======================================================================================
    public long FrontEnd_Process(byte[] waveData, long dataLen, byte[] featData, long[] featLen)
    {
        // dataLen is a sample count, not a byte count, so waveData must hold at least 2 * dataLen
        // bytes. featData must be able to take up to 4096 bytes. featLen[0] is written only when
        // features are returned and is otherwise left as it was.
        long nRETN;
        // Once detection has ended, audio is ignored until FrontEnd_InitWave runs again.
        if(bCompleteEPD)
        {
            nRETN = FE_NONE;           
        }
        else
        {
            // Built on every call but broadcast only on the three terminal outcomes below.
            Intent intent = new Intent("hci-event-name");
            
            long uSIZE = dataLen;
            long[] uRECV = new long[1];
            // For example, a 320-byte chunk needs dataLen 160 and yields 160 samples; passing 320
            // would make the get below underflow the buffer.
            short sWAVE[] = new short[(int)uSIZE];
            // Each pair of bytes becomes one sample, low byte first.
            ByteBuffer.wrap(waveData).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(sWAVE);
            
            // Add the wave data.
            int STAT = (int)AddWaveFrontEnd(sWAVE, uSIZE, uRECV);
            
            // Check the result.
            switch(STAT)
            {
                // Continue, yes and unknown codes fall through to the GET block.
                case WAVE_ADD_CONTINUE:             // 2  adding ok  more data
                    AppLog.logString("FrontEnd :AddWaveFrontEnd => WAVE_ADD_CONTINUE[" + uRECV[0] + "]");
                    break;
                case WAVE_ADD_COMPLETE:             // 1  adding ok  epd found
                    AppLog.logString("FrontEnd :AddWaveFrontEnd => WAVE_ADD_COMPLETE[" + uRECV[0] + "]");
                    // Returns at once after the broadcast, so no features are fetched on the call
                    // that finds the end point.
                    bCompleteEPD = true;
                    
                    intent.putExtra("message", "This is epd complete!");
                    // Receivers of "hci-event-name" tell outcomes apart by "result".
                    intent.putExtra("result", Define.END_EPD_RECORD_STATUS);
                    // AudioUtil.getDelegate() serves as the Context for the local broadcast.
                    LocalBroadcastManager.getInstance(AudioUtil.getDelegate()).sendBroadcast(intent);
                    return FE_COMPLETE;
                case WAVE_ADD_YES:                  // 0  adding ok  no more add
                    AppLog.logString("FrontEnd :AddWaveFrontEnd => WAVE_ADD_YES[" + uRECV[0] + "]");
                    break;
                // Both failure codes are reported with the same NOEPD status.
                case WAVE_UNUSUAL_DATA:             // -1 adding fail epd fail
                case WAVE_ADD_FAIL:                 // -3 adding fail epd fail
                    AppLog.logString("FrontEnd :AddWaveFrontEnd => WAVE_UNUSUAL_DATA or WAVE_ADD_FAIL[" + uRECV[0] + "]");
                    bCompleteEPD = true;
                    
                    intent.putExtra("message", "This is epd failed!");
                    intent.putExtra("result", Define.NOEPD_RECORD_STATUS);
                    LocalBroadcastManager.getInstance(AudioUtil.getDelegate()).sendBroadcast(intent);
                    return FE_NONE;
                case WAVE_TIME_OUT:                 // -2 adding fail epd fail
                    AppLog.logString("FrontEnd :AddWaveFrontEnd => WAVE_TIME_OUT[" + uRECV[0] + "]");
                    bCompleteEPD = true;
                    
                    intent.putExtra("message", "This is epd timeout!");
                    intent.putExtra("result", Define.TIMEOUT_RECORD_STATUS);
                    LocalBroadcastManager.getInstance(AudioUtil.getDelegate()).sendBroadcast(intent);
                    return FE_NONE;
                default:
                    AppLog.logString("FrontEnd :AddWaveFrontEnd => Get Default " + STAT + " [" + uRECV[0] + "]");
                    break;
            }            
            
            //=======================================================================================
            // GET block
            //=======================================================================================
            if(!bCompleteEPD && !bFXComplete)
            {
                // Up to 4096 bytes come back per call; copying more than featData can hold would
                // throw in System.arraycopy.
                byte cDATA[] = new byte[4096];    
                long[] sFEAT = new long[2];
                sFEAT[0] = 0;
                sFEAT[1] = 0;
                
                int nRETN2  = (int)GetFeatFrontEnd(cDATA, sFEAT);
                // uRECV is reused here to hold the feature byte count.
                uRECV[0] = sFEAT[0];
                if(uRECV[0] > 0)
                    AppLog.logString("FrontEnd :GetFeatFrontEnd => " + uRECV[0]);
                
                switch(nRETN2)
                {
                    // Reset, wait and start states with no data copy nothing, and featLen keeps
                    // its previous value.
                    case FE_RESET_EPD:          // 2 epd reset
                        AppLog.logString("FrontEnd :GetFeatFrontEnd => FE_RESET_EPD");
                        break;
                    case FE_GET_FEAT_DATA:      // 3 get feat data
                        AppLog.logString("FrontEnd :GetFeatFrontEnd => FE_GET_FEAT_DATA");
                        if(uRECV[0] > 0)
                        {
                            System.arraycopy(cDATA, 0, featData, 0, (int)uRECV[0]);
                            featLen[0] = uRECV[0];
                        }
                        break;
                    case FE_WAIT_FEAT_DATA:     // 4 wait feat data
                        AppLog.logString("FrontEnd :GetFeatFrontEnd => FE_WAIT_FEAT_DATA");                
                        break;
                    case FE_FX_COMPLETE:        // 5 whole terminated
                        AppLog.logString("FrontEnd :GetFeatFrontEnd => FE_FX_COMPLETE");
                        // The final block of features is still copied before fetching stops.
                        bFXComplete = true;
                        if(uRECV[0] > 0)
                        {
                            System.arraycopy(cDATA, 0, featData, 0, (int)uRECV[0]);
                            featLen[0] = uRECV[0];
                        }
                        break;
                    case FE_WAIT_SPEECH:        // 0 wait speech
                        AppLog.logString("FrontEnd :GetFeatFrontEnd => FE_WAIT_SPEECH");
                        break;
                    case FE_SPEECH_START:       // 1 start speech
                        AppLog.logString("FrontEnd :GetFeatFrontEnd => FE_SPEECH_START");
                        if(uRECV[0] > 0)
                        {
                            System.arraycopy(cDATA, 0, featData, 0, (int)uRECV[0]);
                            featLen[0] = uRECV[0];
                        }
                        break;
                    default:
                        AppLog.logString("FrontEnd :GetFeatFrontEnd => " + nRETN2);
                        
                        // Any unrecognised state also ends feature fetching.
                        bFXComplete = true;
                        break;
                }
            }
            // Returned even when feature extraction has just completed; callers learn of end
            // points only through FE_COMPLETE and the broadcasts.
            nRETN = FE_CONTINUE;
        }
        return nRETN;
    }
    
    //=======================================================================================
    // OPEN block
    //=======================================================================================
    private long FrontEnd_OpenChannel()
    {
        long nRC = OpenFrontEnd(timeout, maxduration, minFeat, isLive, useEpd);
        AppLog.logString("FrontEnd :OpenFrontEnd => " + nRC);
        
        return nRC;
    }
    
    private void FrontEnd_CloseChannel()
    {
        CloseFrontEnd();
        AppLog.logString("FrontEnd :CloseFrontEnd => ");
    }
    
    /**
     * Only the low 8 bits of each char are used, padded to two upper-case digits: for example,
     * 0x0A gives "0A" and 0x1FF gives "FF".
     */
    private static String byteArrayToHexString(char[] b)
    {
        StringBuffer sb = new StringBuffer(b.length * 2);
        for (int i = 0; i < b.length; i++) 
        {
          int v = b[i] & 0xff;
          if (v < 16) 
            sb.append('0');
          sb.append(Integer.toHexString(v));
        }
        
        return sb.toString().toUpperCase();
    }
    
    /**
     * The file length is cast to int, so the whole file must fit in one array.
     */
    private static byte[] getBytesFromFile(File file) throws IOException {
        InputStream is = new FileInputStream(file);

        // Get the size of the file
        long length = file.length();

        byte[] bytes = new byte[(int)length];

        // Read in the bytes
        int offset = 0;
        int numRead = 0;
        // read may return fewer bytes than asked, so the loop continues until the array is full or
        // read returns -1 at end of stream.
        while (offset < bytes.length && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) {
            offset += numRead;
        }

        // Ensure all the bytes have been read in
        if (offset < bytes.length) 
        {
            throw new IOException("Could not completely read file "+file.getName());
        }

        // Close the input stream and return bytes
        is.close();
        return bytes;
    }
}
