package com.calranor.rawwar;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.calranor.UbiConstants;

/**
 * Scores this device from HardwareSpecs and the device tables shipped as assets: device model to
 * cpu and gpu scores, and GPU model to a GPU model score.
 */
class ProfileManager
{
    private static final String TAG = "ProfileManager";
    private static ProfileManager s_singleton = null;

    public static ProfileManager singleton()
    {
        if (s_singleton == null)
            s_singleton = new ProfileManager();
        return s_singleton;
    }

    /**
     * Hands the device's score to SetDeviceData, or null when the device model is not in the table.
     */
    public void initDeviceProfile(GameActivity activity)
    {
        ProfileScore ps = null;
        HashMap<String, String[]> devices = readTable(activity, "device_scores.csv");
        String[] device = devices.get(HardwareSpecs.Device_model);
        if (device != null)
        {
            ps = new ProfileScore();
            ps.name = UbiConstants.getDeviceName();
            ps.deviceModel = HardwareSpecs.Device_model;
            ps.cpuScore = Integer.parseInt(device[1].trim());
            ps.gpuScore = Integer.parseInt(device[2].trim());
            ps.GPUmodel = HardwareSpecs.GPU_Model;
            String[] gpu = readTable(activity, "gpu_scores.csv").get(HardwareSpecs.GPU_Model);
            if (gpu != null)
            {
                ps.GPUModelScore = Integer.parseInt(gpu[1].trim());
                ps.totalScore = (ps.cpuScore + ps.gpuScore + ps.GPUModelScore) / 3;
            }
            else
                ps.totalScore = (ps.cpuScore + ps.gpuScore) / 2;
            ps.type = ps.totalScore >= 70 ? "high" : ps.totalScore >= 40 ? "medium" : "low";
        }
        activity.SetDeviceData(ps);
    }

    /**
     * Rows by their first column; lines starting with # are comments.
     */
    private HashMap<String, String[]> readTable(GameActivity activity, String asset)
    {
        HashMap<String, String[]> rows = new HashMap<String, String[]>();
        try
        {
            BufferedReader reader = new BufferedReader(new InputStreamReader(activity.getAssetMgr().open(asset), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null)
            {
                if (line.trim().length() > 0 && !line.startsWith("#"))
                {
                    String[] row = line.split(",");
                    rows.put(row[0].trim(), row);
                }
            }
            reader.close();
        }
        catch (IOException e)
        {
            Log.e(TAG, "Cannot read " + asset, e);
        }
        return rows;
    }
}
