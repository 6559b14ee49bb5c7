/*
 * Replacement of the afinal library's AjaxCallBack (written from the app's calls, not the
 * library's code). FinalHttp calls these on the main thread: onStart before the request,
 * onLoading(total, done) while the body moves (when isProgress(), at most every getRate()
 * milliseconds, plus once at the end), then onSuccess with the result (the body text, or the
 * downloaded File) or onFailure(error, HTTP status or 0, message).
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {
    private boolean progress = true;
    private int rate = 1000;

    public boolean isProgress() {
        return progress;
    }

    /** Minimum time in milliseconds between two onLoading calls. */
    public int getRate() {
        return rate;
    }

    public AjaxCallBack<T> progress(boolean progress, int rate) {
        this.progress = progress;
        this.rate = rate;
        return this;
    }

    public void onStart() {
    }

    public void onLoading(long count, long current) {
    }

    public void onSuccess(T t) {
    }

    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
