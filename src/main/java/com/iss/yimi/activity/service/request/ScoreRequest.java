/*
 * Fetches the user's score data from the exchange-lottery URL and keeps the current score, lottery
 * times and exchange base for the getters.
 */
package com.iss.yimi.activity.service.request;

import android.content.Context;
import android.os.Bundle;

import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;

import org.json.JSONObject;

public class ScoreRequest extends BaseOperate {
	private int currentScore = 0;
	private int lotteryTimes = 0;
	//兑换分数基数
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

	@Override
	public void handleMessage(JSONObject jsonObj) {
		currentScore = jsonObj.optInt("current_score", 0);
		lotteryTimes = jsonObj.optInt("lottery_times", 0);
		// A missing exchange_base defaults to 100, while the other two fields default to 0.
		exchangeBase = jsonObj.optInt("exchange_base", 100);
	}
	
	public void load(Context context, Bundle params, OperateCallback cb) {
		super.fetchData(context, ApiUrls.getExchangeLotteryUrl(), params, cb);
	}
}
