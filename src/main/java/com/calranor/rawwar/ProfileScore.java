/*
 * Plain holder for device identity strings and integer CPU, GPU, total and GPU-model scores, with
 * no behaviour of its own.
 */
package com.calranor.rawwar;

class ProfileScore{
	public int GPUModelScore; 
	public String GPUmodel;
	
	public int totalScore;
	public int cpuScore;
	public int gpuScore;
	
	public String name;
	public String deviceModel;
	public String type;
}
