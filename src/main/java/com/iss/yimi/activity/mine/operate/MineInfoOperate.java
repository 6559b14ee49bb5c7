/*
 * Posts the caller's bundle to the feedback endpoint through fetchData, passing completion to the
 * caller's callback.
 */
package com.iss.yimi.activity.mine.operate;

import android.content.Context;
import android.os.Bundle;

import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;

public class MineInfoOperate extends BaseOperate {
	
	public void request(Context context, Bundle bundles,
						OperateCallback operate) {
		
		super.fetchData(context, ApiUrls.getFeedbackUrl(), bundles, operate);
	}
	
}
