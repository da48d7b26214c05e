/*
 * Thin Java front for a native encoder and decoder in the library loaded as speex-hcilab; each
 * public method forwards straight to its native counterpart and returns its result unchanged.
 * Encoding takes 16-bit samples and yields bytes, while decoding does the reverse.
 */
package com.cylazo.sttproduct;

public class Vocoder {

    static
    {
        System.loadLibrary("common-hcilab");
        System.loadLibrary("speex-hcilab");
    }
    
    private native String stringFromJNICPP();
    private native int createEncoder();
    private native int destroyEncoder();
    private native byte[] processEncoder(short[] sEncData);
    /**
     * Returns an int status, and its output comes back through the two array arguments.
     */
    private native int completeEncoder(byte[] cEncData, long[] uLength);
    private native int createDecoder();
    private native int destroyDecoder();
    private native short[] processDecoder(byte[] cDecData);
    /**
     * Same array-argument pattern as completeEncoder, for the decoder.
     */
    private native int completeDecoder(short[] sDecData, long[] uLength);
    
    public int Vocoder_create_encoder()
    {
        return createEncoder();
    }
    
    public int Vocoder_destroy_encoder()
    {
        return destroyEncoder();
    }
    
    public byte[] Vocoder_process_encoder(short[] sEncData)
    {
        return processEncoder(sEncData);
    }
    
    public int Vocoder_complete_encoder(byte[] cEncData, long[] uLength)
    {
        return completeEncoder(cEncData, uLength);
    }
    
    public int Vocoder_create_decoder()
    {
        return createDecoder();
    }
    
    public int Vocoder_destroy_decoder()
    {
        return destroyDecoder();
    }
    
    public short[] Vocoder_process_decoder(byte[] cDecData)
    {
        return processDecoder(cDecData);
    }
}
