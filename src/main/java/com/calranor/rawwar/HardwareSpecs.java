/*
 * Static device fields that checkDeviceProfile fills before profiling.
 */
package com.calranor.rawwar;

class HardwareSpecs {
    public static String GPU_Vendor = null;
    public static String GPU_Model = null;
    public static String Device_model = null;
}
