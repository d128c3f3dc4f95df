/*
 * Static holders shared across the package: the application context set in onCreate, GPU strings
 * and the logging tag.
 */
package com.calranor.rawwar;

import android.content.Context;

class Globals {
    public static Context         m_applicationContext   = null   ;
    public static String          m_GPU_Vendor           = null   ;
    public static String          m_GPU_Model            = null   ;
    public static String          m_ApplicationName      = "com.calranor.rawwar"   ;
}
