package com.talranex.android;

import com.talranex.common.tools.ETVersion;

public final class BuildConfig {
	public static final ETVersion.OEM OEM_CODE = ETVersion.OEM.Nor;
}
