/*
 * Declares a single callback that hands a device's ProfileScore to whatever implements it.
 */
package com.calranor.rawwar;

interface ProfileManagerInterface{
	public void SetDeviceData(ProfileScore profile);
}
