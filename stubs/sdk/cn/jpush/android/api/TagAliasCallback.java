/*
 * Stand-in for the push service SDK's alias/tag result callback (not the vendor's code).
 */
package cn.jpush.android.api;

import java.util.Set;

/**
 * Told the outcome of setting an alias and tags; code 0 means success.
 */
public interface TagAliasCallback {

    void gotResult(int code, String alias, Set<String> tags);
}
