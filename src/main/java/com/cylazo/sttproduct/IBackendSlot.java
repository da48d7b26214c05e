package com.cylazo.sttproduct;

public interface IBackendSlot {
    /**
     * Called with a partial result text and a buffer whose valid length is size.
     */
    public void update(String partialResults, byte[] result, long size);
}
