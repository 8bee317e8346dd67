/*
 * Gives Java access to native hardware control: FPGA and AD registers, start and stop,
 * microcontroller serial I/O, I2C transfers, argon pressure and laser arming. Each instance sets
 * up its native state when constructed and tears it down when finalized. Listeners are registered
 * with the native side.
 */
package com.jalradex.libz;

public class LIBZService {
    static { System.loadLibrary("serviceJava_jni"); }

    private long mNativePtr;

    /**
     * Native setup runs here, so every instance has native state before any other method is
     * called.
     */
    public LIBZService() {
        native_init();
    }

    /**
     * Synchronized on this instance, so adds and removes never overlap.
     */
    public synchronized native void addListener(LIBZServiceListener l);
    public synchronized native void removeListener(LIBZServiceListener l);
    public native void writeFPGARegister(int reg, int value);
    public native int readFPGARegister(int reg);

    public native void writeADRegister(int dev, int reg, int value);
    public native int readADRegister(int dev, int reg);
    public native void go();
    public native void halt();

    /*
     * USART
     */
    public native int writeMicro(int count, byte[] data);
    public native int readMicro(int max, byte[] data);


    /*
     * I2C
     */
    public native int  i2cWrite(int addr, int count, byte[] data);
    public native int  i2cRead(int addr, int max, byte[] data);
    public native float getArgonPressure(int sensor);
    public native int  getLaserArmStatus();
    public native void setLaserArmStatus(int status);

    private native void native_init();
    private native void native_finalize();

    /**
     * Releases native state before the superclass finalizer runs.
     */
    protected void finalize() throws Throwable {
        native_finalize();
        super.finalize();
    }
}
