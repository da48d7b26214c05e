/*
 * Lazily created process-wide singleton whose constructor only calls AudioQueue.getInstance(); the
 * sampleRate argument is never stored.
 */
package com.cylazo.sttproduct;

public class SerialRecorder
{
    private static SerialRecorder uniqueInstance = null;

    /**
     * synchronized ensures that concurrent first calls create only one instance.
     */
    public static synchronized SerialRecorder getInstance(int sampleRate)
    {
        if (uniqueInstance == null)
        {
            uniqueInstance = new SerialRecorder(sampleRate);
        }
        
        return uniqueInstance;
    }
    
    @SuppressWarnings("unused")
    private SerialRecorder(int sampleRate)
    {
        AudioQueue.getInstance();
    }
}
// End of class
