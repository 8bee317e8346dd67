/*
 * JUnit tests that drive a LIBZ500Service instance through register writes, listener callbacks, a
 * timed run of data events, micro and I2C transfers, and argon and laser-arm state. A shared
 * listener puts each register change into one list as "id=value" text and each data event as the
 * object itself, and the tests assert on that list.
 */
package com.jalradex.libz;

import static com.jalradex.libz.LIBZ500Service.*;
import static org.junit.Assert.*;

import java.util.*;
import org.junit.Test;

public class LIBZ500ServiceTest {
	LIBZ500Service s = new LIBZ500Service();
	/**
	 * Vector's methods are synchronized, which matters if callbacks add to it from another thread
	 * while the test reads it.
	 */
	List<Object> seen = new Vector<>();
	LIBZServiceListener l = new LIBZServiceListener() {
		public void onFPGARegisterChange(int regId, int ret) { seen.add(regId + "=" + ret); }
		public void onFPGAData(LIBZFPGAData data) { seen.add(data); }
	};

	@Test public void registers() {
		assertEquals("1.1.3", firmware(s.getFirmware()));
		s.addListener(l);
		s.writeFPGARegister(REG_LASER_PUMP_TIME, 7);
		// The listener is removed before the second write, so seen holds only the first change.
		s.removeListener(l);
		s.writeFPGARegister(REG_ARGON_PREFLUSH, 8);
		assertEquals(7, s.getLaserPumpTime());
		assertEquals(Arrays.asList("9=7"), seen);
		s.writeADRegister(2, 5, 9);
		assertEquals(9, s.readADRegister(2, 5));
		assertEquals(0, s.readADRegister(1, 5));
	}

	@Test public void shots() throws Exception {
		s.writeFPGARegister(REG_INTERGRATION_PERIOD, 3);
		s.writeFPGARegister(REG_TEST_PULSE_PERIOD, 5);
		s.addListener(l);
		s.go();
		Thread.sleep(100);
		s.halt();
		// The count is taken just after halt, and the later sleep and equality check confirm that
		// no events arrive once the service is halted.
		int fired = seen.size();
		Thread.sleep(50);
		assertTrue(fired > 3 && fired == seen.size());
		// The second recorded event is expected to carry shot number 2.
		LIBZFPGAData d = (LIBZFPGAData) seen.get(1);
		double[] pixels = new double[d.getBufferSize(3)];
		d.getBuffer(3, pixels);
		assertEquals(2, d.shotNum);
		assertEquals(3 * 4 + 2047, pixels[2047], 0);
	}

	@Test public void transfers() {
		byte[] b = new byte[4];
		assertEquals(0, s.readMicro(4, b));
		assertEquals(2, s.writeMicro(2, new byte[] {1, 2, 3}));
		assertEquals(2, s.readMicro(4, b));
		assertEquals(2, b[1]);
		assertEquals(1, s.i2cWrite(0x20, 1, b));
		assertEquals(1, s.i2cRead(0x20, 4, b));
		// A different I2C address returns 0 where address 0x20 returned 1.
		assertEquals(0, s.i2cRead(0x21, 4, b));
	}

	@Test public void argonAndLaserArm() {
		s.writeFPGARegister(REG_CONTROL, 0);
		assertEquals(0, s.getArgonPressure(1), 0);
		s.writeFPGARegister(REG_CONTROL, ARGON_OPEN);
		assertEquals(79, s.getArgonPressure(1), 0);
		s.setLaserArmStatus(3);
		assertEquals(3, s.getLaserArmStatus());
	}
}
