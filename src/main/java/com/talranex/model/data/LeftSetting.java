package com.talranex.model.data;

/**
 * One row of the camera settings panel; gson stores the list for PTI.
 */
public class LeftSetting {
	/**
	 * gson uses the field names as keys, so renaming a field loses the stored value.
	 */
	public String id;
	public String mName;
	/** The control's name followed by "=", as the UDP command starts. */
	public String mKey;
	public int mMinValue;
	public int mMaxValue;
	public int mCurrentValue;
	public int mDefaultValue;
	public int mStep;
	/** The row's auto box is hidden. */
	public boolean mIsHide;
	/** The row's auto box is ticked. */
	public boolean mIsChecked;

	public LeftSetting(String id, String name, String key, int min, int max, int current, int def, int step,
			boolean isHide, boolean isChecked) {
		this.id = id;
		mName = name;
		mKey = key;
		mMinValue = min;
		mMaxValue = max;
		mCurrentValue = current;
		mDefaultValue = def;
		mStep = step;
		mIsHide = isHide;
		mIsChecked = isChecked;
	}
}
