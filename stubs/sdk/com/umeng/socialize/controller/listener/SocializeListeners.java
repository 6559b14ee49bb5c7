/*
 * Stand-in for the umeng share/sign-in SDK's listener interfaces (not the vendor's code).
 */
package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.exception.SocializeException;

import java.util.Map;

public class SocializeListeners {

    private SocializeListeners() {
    }

    /** Result of a share; status 200 means the share was done. */
    public interface SnsPostListener {
        void onStart();

        void onComplete(SHARE_MEDIA platform, int status, SocializeEntity entity);
    }

    /** Result of a sign-in (authorization); on success the bundle holds "uid" and more. */
    public interface UMAuthListener {
        void onStart(SHARE_MEDIA platform);

        void onError(SocializeException e, SHARE_MEDIA platform);

        void onComplete(Bundle value, SHARE_MEDIA platform);

        void onCancel(SHARE_MEDIA platform);
    }

    /** Result of reading the signed-in user's profile; status 200 means the map is filled. */
    public interface UMDataListener {
        void onStart();

        void onComplete(int status, Map<String, Object> data);
    }

    /** Result of a client-side operation such as removing a stored sign-in. */
    public interface SocializeClientListener {
        void onStart();

        void onComplete(int status, SocializeEntity entity);
    }
}
