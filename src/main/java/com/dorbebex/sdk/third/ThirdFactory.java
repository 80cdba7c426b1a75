/*
 * Builds and caches one helper per platform id in a static map, so later calls with the same id
 * get the first instance, built with the first activity passed. An id with no case yields null,
 * and a stored null never counts as a hit.
 */
package com.dorbebex.sdk.third;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class ThirdFactory {
	private static Map<Integer, IThird> thirds = new HashMap<Integer, IThird>();

	public static IThird createThird(Activity activity, int platform) {
		IThird third = thirds.get(platform);
		if (third != null) {
			return third;
		}
		switch (platform) {
		case IThird.TYPE_THIRD_QQ:
			third = new ThirdQQ(activity);
			break;
		case IThird.TYPE_THIRD_WECHAT:
			third = new ThirdWechat(activity);
			break;
		case IThird.TYPE_THIRD_GOOGLE:
			third = new ThirdGoogle(activity);
			break;
        case IThird.TYPE_THIRD_FACEBOOK:
            third = new ThirdFaceBook(activity);
            break;
		}
		thirds.put(platform, third);
		return third;
	}
}
