package com.pelvano.android.core.ui.callback;

import android.os.Bundle;

/**
 * Receives the lifecycle of the activity it was registered with (see CallBackActivity).
 */
public interface LifecycleCallback {

    void onCreate(Bundle savedInstanceState);

    void onResume();

    void onPause();

    void onDestroy();
}
