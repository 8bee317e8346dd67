/*
 * Extends the native service with FPGA register indices and constants for one device model, plus a
 * decoder that turns the packed firmware register into a version string. getFirmware reads that
 * register through the inherited native read, and its result can be passed to firmware().
 */
package com.jalradex.libz;

public class LIBZ500Service extends LIBZService {
	
	public static final int REG_MAGIC 		    = 0x00;
	public static final int REG_FIRMWARE 		= 0x01;
	public static final int REG_STATUS 		    = 0x02;
	public static final int REG_CONTROL		    = 0x03;
	public static final int REG_INTERGRATION_PERIOD = 0x04;
	public static final int REG_INTERGRATION_DELAY  = 0x05;
	public static final int REG_TEST_PULSE_COUNT    = 0x06;
	public static final int REG_TEST_PULSE_PERIOD   = 0x07;
	public static final int REG_ARGON_PREFLUSH      = 0x08;
	public static final int REG_LASER_PUMP_TIME     = 0x09;
	
	public static final int ARGON_OPEN              = 0x40;
	public static final int NUM_SPECTROMETERS       = 4;
	
	// Firmware build code: 5 bits major, 5 bits minor, 6 bits build.
	public static String firmware(int firmware) {
		// For example, 0x0843 gives major 1, minor 1 and build 3, so the result is "1.1.3"; bits
		// above the low 16 are masked away.
		int major = (firmware & 0xF800) >> 11;
		int minor = (firmware & 0x07C0) >> 6;
		int build = (firmware & 0x003F);
		
		return String.format("%d.%d.%d", major,minor,build);
	}
	
	/**
	 * Returns the raw packed code; pass it to firmware() for a readable string.
	 */
	public int getFirmware() {
		return readFPGARegister(REG_FIRMWARE);
	}
	public int getLaserPumpTime() {
		return readFPGARegister(REG_LASER_PUMP_TIME);
	}

}
