/*
 * Keeps cookies in an in-memory list, so they are lost when the process ends. Both callbacks are
 * synchronized because OkHttp may call them from different request threads. A new cookie first
 * removes any stored one with the same name, domain, path and host-only flag.
 */
package com.velrelin.remotedetetion.net;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * OkHttp 的 Cookie 管理(内存中保存)
 * 保存服务器返回的 Cookie，之后的请求按域名、路径带上；过期的丢弃
 */
class CookiesManager implements CookieJar {

    private final List<Cookie> cookieStore = new ArrayList<>();

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        if (cookies == null) {
            return;
        }
        for (Cookie cookie : cookies) {
            // 同名、同域、同路径的 Cookie 用新的替换
            Iterator<Cookie> it = cookieStore.iterator();
            while (it.hasNext()) {
                Cookie old = it.next();
                if (old.name().equals(cookie.name())
                        && old.domain().equals(cookie.domain())
                        && old.path().equals(cookie.path())
                        && old.hostOnly() == cookie.hostOnly()) {
                    it.remove();
                }
            }
            // Added only if not yet expired, so a received cookie with a past expiry simply
            // deletes the stored match.
            if (cookie.expiresAt() > System.currentTimeMillis()) {
                cookieStore.add(cookie);
            }
        }
    }

    /**
     * 不会返回null
     */
    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        long now = System.currentTimeMillis();
        Iterator<Cookie> it = cookieStore.iterator();
        while (it.hasNext()) {
            Cookie cookie = it.next();
            // Expired entries are pruned lazily during lookup. Cookie.matches checks domain, path
            // and the secure flag against the request url.
            if (cookie.expiresAt() <= now) {
                it.remove();
            } else if (cookie.matches(url)) {
                result.add(cookie);
            }
        }
        return result;
    }
}
