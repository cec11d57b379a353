package com.talranex.model.data;

/**
 * One resolution of the resolution panel: its name, whether it is the picked one, and its width,
 * height, frame rate and index on the camera.
 */
public class RightDip {
	public String mName;
	public boolean mIsRadio;
	public boolean mIsEnable;
	public int w;
	public int h;
	public int f;
	public int i;

	public RightDip(String name, boolean isRadio, boolean isEnable, int w, int h, int f, int i) {
		mName = name;
		mIsRadio = isRadio;
		mIsEnable = isEnable;
		this.w = w;
		this.h = h;
		this.f = f;
		this.i = i;
	}
}
