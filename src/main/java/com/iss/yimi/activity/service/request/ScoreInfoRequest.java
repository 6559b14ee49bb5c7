/*
 * Fetches the lottery start-up values: current score, lottery times and exchange base, each 0
 * until a reply arrives.
 */
package com.iss.yimi.activity.service.request;

import android.content.Context;
import android.os.Bundle;

import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;

import org.json.JSONObject;

public class ScoreInfoRequest extends BaseOperate {

	private int currentScore = 0;
	private int lotteryTimes = 0;
	private int exchangeBase = 0;

	public int getCurrentScore() {
		return currentScore;
	}

	public int getLotteryTimes() {
		return lotteryTimes;
	}

	public int getExchangeBase() {
		return exchangeBase;
	}

	public void request(Context context, Bundle params, OperateCallback callback) {
		super.fetchData(context, ApiUrls.getInitLotteryUrl(), params, callback);
	}

	@Override
	public void handleMessage(JSONObject result) {
		// optInt falls back to 0 when a field is absent or not numeric.
		currentScore = result.optInt("current_score", 0);
		lotteryTimes = result.optInt("lottery_times", 0);
		exchangeBase = result.optInt("exchange_base", 0);
	}
}
