/*
 * Supplies the home activity class; getHomeClass always returns MobileDentist as a raw Class.
 */
package com.obnotia.PRACTICE_NAME.configurations;

import android.content.Context;

import com.obnotia.PRACTICE_NAME.ObnoTiaApplication;
import com.obnotia.PRACTICE_NAME.MobileDentist;

@SuppressWarnings("rawtypes")
public class AppHelper {
    private Context ctx = ObnoTiaApplication.getAppContext();

	public Class getHomeClass() {
		return MobileDentist.class;
	}
}
