/*
 * Observer contract for pushing tagged byte buffers to IBackendSlot instances; slots is implicitly
 * static, so one list is shared by every implementer.
 */
package com.cylazo.sttproduct;

import java.util.ArrayList;

public interface IFrontendSignal {
    public ArrayList<IBackendSlot> slots = new ArrayList<IBackendSlot>();
    public void registerObserver(IBackendSlot slot);
    public void removeObserver(IBackendSlot slot);
    public void notifyObserver(String tag, byte[] data, long size);
}
