/*
 * Stand-in for the JPush (极光推送) SDK interface of the same name. The vendor SDK cannot be had
 * here, so this file carries only what the app calls: the callback that receives the result of
 * JPushInterface.setAliasAndTags (code 0 = success, 6002 = timeout).
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    void gotResult(int code, String alias, Set<String> tags);
}
