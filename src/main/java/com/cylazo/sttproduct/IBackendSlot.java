package com.cylazo.sttproduct;

public interface IBackendSlot {
    /**
     * Called with the packet's tag and a buffer whose valid length is size.
     */
    public void update(String tag, byte[] data, long size);
}
