/*
 * Test screen that posts a fixed sample form to a vote endpoint in two ways, each from a method
 * that takes a View. The first way fills an Android Bundle with placeholder fields and hands it,
 * with an empty file bundle, to a task run by the shared HttpManager. The second way builds a
 * parameter object with similar fields and posts it through HttpApi, then parses the success reply
 * as JSON. The two ways share no state beyond the layout set in onCreate.
 */
package com.iss.yimi.test;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.iss.mikejz.R;
import com.iss.yimi.http.HttpManager;
import com.iss.yimi.util.StringUtils;
import com.pelvano.android.core.a.ApiCallback;
import com.pelvano.android.core.a.HttpApi;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.tsz.afinal.f.b_2;

import org.json.JSONException;
import org.json.JSONObject;

public class TestActivity extends Activity

{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_activity);
	}
	
	public void function_resume(View v){ 
		Bundle param=new Bundle();
		try{
			param.putString("recommend_unit","推荐单位");
			param.putString("name","姓名");
			// The mobile value starts with "18", followed by whatever StringUtils.randomDigits(9)
			// returns, so each call can send a different number.
			param.putString("mobile","18"+StringUtils.randomDigits(9));
			param.putString("company","单位");
			param.putString("job", "职位");
			param.putString("hometown", "家乡");
			// Only reason and content are URL-encoded as UTF-8; the encode calls throw the checked
			// UnsupportedEncodingException, which is why this block needs the try.
			param.putString("reason", URLEncoder.encode("微理由", "utf-8"));
			param.putString("content", URLEncoder.encode(" Android 修改Bitmap 图片像素的信息 R G B 颜色值 详解\n" +
					"2011-07-02 19:55:14\n" +
					"标签：Android Bitmap 移动开发 R G B 颜色值\n" +
					"原创作品，允许转载，转载时请务必以超链接形式标明文章 原始出处 、作者信息和本声明。否则将追究法律责任。http://blog.example/post/100001\n" +
					"要想修改Bitmap图片的 R G B信息 首先 得先拿到这张图片每个点的Color值 然后根据这个Color值 就可以算出对应的R G B 值 我们都知道在计算机语言中在内存中加载一张图片实际上是把图片的每个点的RGB信息写入内存 如果动态的修改了这些颜色信息 那绘制出来的图片就会改变。 \n" +
					"\n" +
					"修改图片的颜色值其实在很多地方都有用处，我记得以前我做J2ME游戏开发的时候 因为手机本身内存比较低 不能同时在内存中加载过多的图片 比如 在打怪的时候 玩家肯定不希望每次看到的怪物都一样 在不加大内存的情况下可以选择修改图片的R G B信息 就会给玩家耳目一新的感觉 这就是游戏调色板的原理。\n" +
					"\n" +
					"接下来我介绍一下代码。下面这两张图片中的话筒图片中间的颜色是白色 在这里我动态的修改图片中间的颜色值 让它动起来。 \n" +
					" \n" +
					"\n" +
					"//启动activity\n" +
					" \n" +
					"package cn.m15.demo;  \n" +
					" \n" +
					" \n" +
					"",
					"utf-8"));
		}catch(UnsupportedEncodingException e){
			// If encoding fails, the fields put before the failing call stay in the bundle and the
			// request is still sent.
			e.printStackTrace();
		}
		
		// An empty bundle is passed as the task's file set.
		Bundle file=new Bundle();
		
		HttpManager httpManager=HttpManager.getInstance();
		HttpManager.HttpClientTask httpClientTask=new HttpManager.HttpClientTask();
		// The task is built from this activity, the POST method, the endpoint and the field
		// bundle; after init, the file bundle is set and then the task is handed to fetchData.
		httpClientTask.init(this
							,"POST","https://api.sample.example:443/vote/function_resume.json"
							,param
		);
		httpClientTask.setFileBundle(file);
		httpManager.fetchData(httpClientTask);
	}
	
	/**
	 * 投票
	 * @param v
	 */
	public void function_vote(View v){
		// Runs the same submission that submitVote does directly, so the click and a direct call
		// behave alike.
		submitVote();
	}
	
	/**
	 * 发送投票
	 */
	public void submitVote(){
		b_2 params = new b_2();
		params.a("recommend_unit","推荐单位");
		params.a("name","姓名");
		params.a("mobile","18"+StringUtils.randomDigits(9));
		params.a("company","单位");
		params.a("job", "职位");
		params.a("hometown", "家乡");
		params.a("content","手机游戏设计：有效分清并执行迭代设计与计划设计\n" +
				"2015-04-03 10:19 Alex Chen 游戏邦 字号：T | T\n" +
				"一键收藏，随时查看，分享好友！\n" +
				"希望本文能够帮助大家通过进行更好地计划而提升产品的成功几率，根据不同情境了解何时应该侧重计划而何时又该侧重迭代，利用下述实践去减少游戏开发的制作阶段的迭代次数；并且应该在前期制作阶段便完成大多数计划工作。\n" +
				"AD：WOT2015 互联网运维与开发者大会 热销抢票\n" +
				"c7819027bbbc11a5ebe71c7dd3348a95.jpg\n" +
				"\n" +
				"“现在不用担心盈利，我们只需要创造出乐趣便可。”\n" +
				"");
		// Most callback overrides only defer to the base ApiCallback; only the success path adds
		// work.
		HttpApi.post("https://api.sample.example:443/vote/function_resume.json", params, new ApiCallback(){

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onCustomerError(Object t) {
				super.onCustomerError(t);
			}

			@Override
			public void onCustomerSuccess(Object t) {
				super.onCustomerSuccess(t);
				try {
					// The reply is cast to String and parsed as JSON; a missing "result" or
					// "txt_msg" key makes get throw JSONException, which is caught and printed.
					JSONObject jsonObject = new JSONObject((String) t);
					String result = (String)jsonObject.get("result");
					String txt_msg = (String)jsonObject.get("txt_msg");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void showNetworkError() {
				super.showNetworkError();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
			
		});
	}
}
