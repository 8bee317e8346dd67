/*
 * Holds native data for one shot, read per spEnum: getBufferSize reports a buffer's length so
 * callers can size the array getBuffer fills.
 */
package com.jalradex.libz;

public class LIBZFPGAData  {
    static { System.loadLibrary("serviceJava_jni"); }


    private long mNativePtr;

    public final int shotNum;
    private LIBZFPGAData(int num){
        shotNum = num;
    }

    public native int getBufferSize(int spEnum);
    public native void getBuffer(int spEnum, double[] dest);
    private native void native_finalize();

    /**
     * Releases the native data before the superclass finalizer runs.
     */
    protected void finalize() throws Throwable {
        native_finalize();
        super.finalize();
    }
}
