/*
 * Callbacks for FPGA register changes and new per-shot FPGA data.
 */
package com.jalradex.libz;

public interface LIBZServiceListener {
    public void onFPGARegisterChange(int regId, int ret);

    public void onFPGAData(LIBZFPGAData data);

}
