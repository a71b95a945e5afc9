// Stand-in for the channel SDK's IUtils: the value of the app's manifest <meta-data> of a name, as
// a String (a number comes back as its text), or null where there is none.
package com.snowfish.cn.ganga.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class IUtils {
	public static String getMetaDataString(Context context, String name) {
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			Object value = metaData == null ? null : metaData.get(name);
			return value == null ? null : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
