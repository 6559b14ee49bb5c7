/*
 * Replacement of the afinal library's FinalHttp (written from the app's calls, not the
 * library's code): asynchronous GET/POST/download over HttpURLConnection. Each call runs as an
 * HttpHandler on a shared pool of background threads, with the configured User-Agent and
 * headers, and reports back through the AjaxCallBack on the main thread. GET and download send
 * the AjaxParams as the query string; POST sends them as a form, or as multipart/form-data when
 * files were put.
 */
package net.tsz.afinal;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import net.tsz.afinal.http.HttpHandler;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class FinalHttp {
    private static final ExecutorService executor = Executors.newFixedThreadPool(5, new ThreadFactory() {
        private int count = 0;

        @Override
        public synchronized Thread newThread(Runnable r) {
            Thread t = new Thread(r, "FinalHttp #" + (++count));
            t.setDaemon(true);
            return t;
        }
    });

    private final Map<String, String> headers = new LinkedHashMap<String, String>();

    public void configUserAgent(String userAgent) {
        headers.put("User-Agent", userAgent);
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public <T> void get(String url, AjaxParams params, AjaxCallBack<T> callBack) {
        executor.execute(new HttpHandler<T>("GET", url, new LinkedHashMap<String, String>(headers), params,
                callBack, null, false));
    }

    public <T> void post(String url, AjaxParams params, AjaxCallBack<T> callBack) {
        executor.execute(new HttpHandler<T>("POST", url, new LinkedHashMap<String, String>(headers), params,
                callBack, null, false));
    }

    /**
     * Saves the response body to target and passes that File to onSuccess. With isResume and an
     * existing target, only the missing tail is requested and appended.
     */
    public HttpHandler<File> download(String url, AjaxParams params, String target, boolean isResume,
            AjaxCallBack<File> callBack) {
        HttpHandler<File> handler = new HttpHandler<File>("GET", url, new LinkedHashMap<String, String>(headers),
                params, callBack, target, isResume);
        executor.execute(handler);
        return handler;
    }
}
