/*
 * Groups values under keys: put makes a one-element list for a new key and appends to the existing
 * list otherwise, so duplicate values are kept in insertion order.
 */
package com.velrelin.remotedetetion.parse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UncoverMap<K, V> implements Serializable{
    private HashMap<K, List<V>> urls;
    
    public UncoverMap() {
        this.urls = new HashMap<>();
    }

    public void put(K key, V url) {
        if (urls.containsKey(key)) {
            urls.get(key).add(url);
        } else {
            List<V> urlList = new ArrayList<>();
            urlList.add(url);
            urls.put(key, urlList);
        }   
    }
}
