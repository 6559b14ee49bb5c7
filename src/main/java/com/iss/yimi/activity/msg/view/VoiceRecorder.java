/*
 * Records microphone audio as AMR-NB at 8 kHz to outputPath while a dialog shows a volume icon.
 * startRecording opens the dialog and starts a timer thread that, every 200 ms, adds to the
 * elapsed time, samples the peak amplitude and posts a message to a main-thread Handler that
 * redraws the icon; after 60 s it posts the end message instead. finishRecording, or the timeout,
 * stops and releases the recorder and hands the path to RecordEndListener unless less than a
 * second was recorded. Stopping releases the recorder, and the recorder is prepared again only
 * while the state is idle, so each instance records once.
 */
package com.iss.yimi.activity.msg.view;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.iss.mikejz.R;
import com.iss.yimi.util.DialogUtils;
import com.iss.yimi.util.StringUtils;

import java.io.File;
import java.io.IOException;

/**
 * 封装声音录制功能，录制完成后通过RecordEndListener回调回传声音路径,若有需要也可自行获取声音文件
 */
public class VoiceRecorder {

    /**
     * Codes for showPromptDialog; PROMPT_RECORDING falls through to the default case and does
     * nothing.
     */
    public static final int PROMPT_CANCEL = 0;
    public static final int PROMPT_RECORDING = 1;
    public static final int PROMPT_SHORT = 2;
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_RECORDING = 1;
    public static final int STATUS_STOPPED = 2;
    public static final int STATUS_ERROR = 3;
    /**
     * Posted by the timer thread on each 200 ms tick while recording.
     */
    private static final int MSG_UPDATE_VOLUME = 40000;// 音量变化
    private static final int MSG_RECORD_END = 40001;// 录制结束
    private static final int MAX_SECONDS = 60;
    private static final int RUNNING_STATE = 1;
    /**
     * 8000 Hz is the sample rate AMR-NB uses.
     */
    private static int SAMPLING_RATE = 8000;

    private int state = STATUS_IDLE;
    private float elapsedSeconds = 0;
    private double amplitude = 0;// 声音波峰
    // Dialog ===============================================================
    private Dialog dialog = null;
    private ImageView volumeImage = null;
    // ======================================================================
    private Context context = null;
    private MediaRecorder recorder = null;
    private String outputPath = null;
    private RecordEndListener listener = null;
    private Thread timerThread = null;
    /**
     * Created without a Looper, so it runs on the thread that builds this object, and all dialog
     * and toast work happens here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_VOLUME:
                    // Despite the code's name, this redraws the volume icon from the latest
                    // amplitude.
                    showPromptDialog(PROMPT_SHORT);
                    break;
                case MSG_RECORD_END:
                    // Stops here as well, so the timeout message ends the recording; after
                    // finishRecording this call does nothing.
                    stopIfRecording();
                    // Fewer than about five timer ticks counts as too short, for example letting
                    // go after 0.6 s shows the toast and sends no callback.
                    if (elapsedSeconds < 1) {
                        DialogUtils.showToast(context, context.getString(R.string.error_time_short));
                        return;
                    }
                    if (!StringUtils.isEmptyString(outputPath) && null != listener) {
                        listener.update(outputPath);
                    }
                    break;
            }
        }
    };

    /**
     * With no path, prepareRecorder throws "Output path is not set." and that is caught, so the
     * recorder stays null until setmVideoPath supplies a path.
     */
    public VoiceRecorder(Context context) throws IOException {
        this.context = context;
        try {
            // The IOException is caught here, so the constructor never actually throws it.
            prepareRecorder();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param output  生成的录音文件路径
     */
    public VoiceRecorder(Context context, String output) throws IOException {
        this.context = context;
        outputPath = output;
        try {
            prepareRecorder();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 录制结束回调。
     */
    public void setIOnRecordEndListener(RecordEndListener l) {
        listener = l;
    }

    private void prepareRecorder() throws IOException {
        String state = android.os.Environment.getExternalStorageState();
        // Recording needs mounted external storage; otherwise the storage state goes into the
        // exception message.
        if (!state.equals(android.os.Environment.MEDIA_MOUNTED)) {
            state = "SD Card is not mounted,It is  " + state + ".";
            throw new IOException(state);
        }
        if (outputPath == null) {
            throw new IOException("Output path is not set.");
        }
        File f = new File(outputPath);
        // Removes any old file at the path before recording over it.
        if (f.exists()) {
            f.delete();
            f = null;
        }
        // Built once; MediaRecorder needs the source set before the output format, and the encoder
        // after the format.
        if (recorder == null) {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setAudioSamplingRate(SAMPLING_RATE);
        }
        // The output file is set only here. setmVideoPath calls this again while the recorder is
        // still idle, so audio goes to the new path.
        recorder.setOutputFile(outputPath);
    }

    public void startRecording() {
        // Ignores a second start, and does nothing once the recorder has been released.
        if (recorder != null && state != STATUS_RECORDING) {
            state = STATUS_RECORDING;
            // The dialog and timer start before prepare, so a failed prepare has to tear both down
            // through finishRecording.
            showDialog();
            startTimer();
            try {
                // prepare is called only here, so the output path can still change until recording
                // starts.
                recorder.prepare();
                recorder.start();
            } catch (IOException e) {
                // Stops and posts the end message; with almost no elapsed time this shows the
                // too-short toast.
                finishRecording();
                e.printStackTrace();
            }
        }
    }

    public void finishRecording() {
        stopIfRecording();
        handler.sendEmptyMessage(MSG_RECORD_END);
    }

    public void stopIfRecording() {
        if (state == STATUS_RECORDING) {
            stopRecorder();
        }
    }

    public void stopRecorder() {
        // Set first so that the timer thread's loop sees the new state and exits.
        state = STATUS_STOPPED;
        if (recorder != null) {
            try {
                // stop throws a RuntimeException if almost no audio was captured; catching it lets
                // release still run.
                recorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            recorder.release();
            // Cleared so that later calls to startRecording do nothing and the timer thread reads
            // null.
            recorder = null;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        if (timerThread != null) {
            // Wakes the timer from its sleep so it can notice the stopped state sooner.
            timerThread.interrupt();
        }
        amplitude = 0;
    }

    // ================================Dialog==========================

    private void showDialog() {
        if (dialog == null) {
            dialog = new Dialog(context, R.style.record_dialog_style);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.setContentView(R.layout.my_dialog);
            // showPromptDialog draws into this view, so it needs showDialog to have run first.
            volumeImage = (ImageView) dialog.findViewById(R.id.dialog_img);
        }
        dialog.show();
    }

    private void startTimer() {
        timerThread = new Thread(new Runnable() {
            public void run() {
                // Reset on every start so that the short-recording check and the timeout count
                // from zero.
                elapsedSeconds = 0;
                while (state == STATUS_RECORDING) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Once past 60 s, the end message is posted on every tick until the Handler
                    // stops the recording.
                    if (elapsedSeconds > MAX_SECONDS) {
                        handler.sendEmptyMessage(MSG_RECORD_END);
                    } else {
                        elapsedSeconds += 0.2;
                        if (state == STATUS_RECORDING) {
                            // Reads the field once into a local, since stopRecorder can clear or
                            // release it on the main thread; a released recorder throws
                            // IllegalStateException, which resets the amplitude to 0.
                            MediaRecorder r = recorder;
                            try {
                                amplitude = null == r ? 0f : r.getMaxAmplitude();
                            } catch (IllegalStateException e) {
                                amplitude = 0;
                            }
                            handler.sendEmptyMessage(MSG_UPDATE_VOLUME);
                        }
                    }
                }
            }
        });
        timerThread.start();
    }

    /**
     * 提示
     */
    public void showPromptDialog(int txt_id) {
        switch (txt_id) {
            case PROMPT_CANCEL:
                volumeImage.setImageResource(R.drawable.record_animate_cancel);
                break;
            case PROMPT_SHORT:
                updateVolumeIcon();
                break;
            default:
                break;
        }
    }

    /**
     * Picks one of seven icons by rising amplitude thresholds, for example 800 gives icon 03; at
     * 20000 or above the icon is left as it was.
     */
    void updateVolumeIcon() {
        if (amplitude < 300.0)
        {
            volumeImage.setImageResource(R.drawable.record_animate_01);
        } else if (amplitude < 600.0)
        {
            volumeImage.setImageResource(R.drawable.record_animate_02);
        } else if (amplitude < 1000.0)
        {
            volumeImage.setImageResource(R.drawable.record_animate_03);
        } else if (amplitude < 3200.0)
        {
            volumeImage.setImageResource(R.drawable.record_animate_04);
        } else if (amplitude < 7000.0)
        {
            volumeImage.setImageResource(R.drawable.record_animate_05);
        } else if (amplitude < 14000.0)
        {
            volumeImage.setImageResource(R.drawable.record_animate_06);
        } else if (amplitude < 20000.0)
        {
            volumeImage.setImageResource(R.drawable.record_animate_07);
        }
    }
    // ================================Getter
    // Setter==========================

    /**
     * 获取录音文件路径
     */
    public String getOutputPath() {
        return outputPath;
    }

    /**
     * 设置录音输出路径
     */
    public void setmVideoPath(String outputPath) {
        // The recorder is pointed at the new path only while idle; otherwise only this field
        // changes, and the field is the path the listener receives.
        this.outputPath = outputPath;
        if (state == STATUS_IDLE) {
            try {
                prepareRecorder();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 录制完成回调
     */
    public interface RecordEndListener {
        void update(String path);
    }
}
