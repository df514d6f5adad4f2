/*
 * Hands out keys counting up from 1 under a class-wide lock and keeps each object in a static
 * SparseArray. No method here removes an entry.
 */
package com.zenvono.pay.utils;

import android.util.SparseArray;

/**
 * 在进程内按 int 键暂存对象（例如不能放进 Intent 的回调）。键从 1 开始，get(0) 总是 null。
 */
public class ObjectStore {

    private static final SparseArray<Object> objects = new SparseArray<Object>();
    private static int nextKey = 1;

    public static synchronized int put(Object object) {
        int key = nextKey++;
        objects.put(key, object);
        return key;
    }

    public static synchronized Object get(int key) {
        return objects.get(key);
    }
}
