package com.iss.yimi.util;

import android.content.Context;
import android.media.AudioManager;

import java.util.HashMap;

/**
 * 聊天界面的声音设置: 进入时记下系统的音频模式和外放状态, 改为外放播放语音, 离开时还原
 */
public class AudioHelper {
	private static final String KEY_MODE = "mode";
	private static final String KEY_SPEAKERPHONE = "speakerphone";

	private static AudioHelper instance = null;

	private AudioHelper() {
	}

	public static synchronized AudioHelper getInstance() {
		if (instance == null) {
			instance = new AudioHelper();
		}
		return instance;
	}

	/**
	 * 记下当前的音频模式和外放状态
	 */
	public HashMap<String, Object> captureAudioState(Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		HashMap<String, Object> state = new HashMap<String, Object>();
		state.put(KEY_MODE, audioManager.getMode());
		state.put(KEY_SPEAKERPHONE, audioManager.isSpeakerphoneOn());
		return state;
	}

	/**
	 * 语音消息用扬声器播放(普通模式, 打开外放)
	 */
	public void initAudioModel(Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setSpeakerphoneOn(true);
	}

	/**
	 * 还原 captureAudioState 记下的状态; 没有记录(null或已清空)时不做处理
	 */
	public void restoreAudioState(Context context, HashMap<String, Object> state) {
		if (state == null || state.isEmpty()) {
			return;
		}
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setMode((Integer) state.get(KEY_MODE));
		audioManager.setSpeakerphoneOn((Boolean) state.get(KEY_SPEAKERPHONE));
	}
}
