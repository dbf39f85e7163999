package com.torremex.www.altahoneh.database;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Asynchronous access to the app and cache stores. Each call runs on one background worker shared
 * by all instances, so calls run in the order they were made, and its answer reaches the
 * DataBaseAble on the main thread with the caller's messageCode.
 */
public class DataBaseAdapter {

    /**
     * One thread shared by every instance, so tasks run in the order they were submitted and a Set
     * followed by a Get of the same key always sees the new value. Daemon, so a pending task never
     * keeps the process alive.
     */
    private static final Executor worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "DataBaseAdapter");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Answers GetApp_db with the value stored under key, or null when there is none.
     */
    public void GetApp(final String key, final int messageCode, final DataBaseAble dataBaseAble, final app appStore, cache cacheStore) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker; the store opens and closes its database for this one read.
                final String value = appStore.get(key);
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        // dataBaseAble must not be null here, unlike in SetApp and SetCache, which
                        // check for it.
                        dataBaseAble.GetApp_db(key, value, messageCode);
                    }
                });
            }
        });
    }

    /**
     * Stores value under key, then answers SetApp_db (when a DataBaseAble is given).
     */
    public void SetApp(final String key, final String value, final int messageCode, final DataBaseAble dataBaseAble, final app appStore, cache cacheStore) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                appStore.put(key, value);
                // With a null DataBaseAble the write still happens and only the answer is skipped.
                if (dataBaseAble != null) {
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            dataBaseAble.SetApp_db(key, messageCode);
                        }
                    });
                }
            }
        });
    }

    /**
     * Answers GetCache_db with the JSON cached for url, or null on a miss.
     */
    public void GetCache(final String url, final int messageCode, final DataBaseAble dataBaseAble, app appStore, final cache cacheStore) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final String json = cacheStore.get(url);
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        dataBaseAble.GetCache_db(url, json, messageCode);
                    }
                });
            }
        });
    }

    /**
     * Caches json for url, then answers SetCache_db; callers that need no answer pass null.
     */
    public void SetCache(final String url, final String json, final int messageCode, final DataBaseAble dataBaseAble, app appStore, final cache cacheStore) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                cacheStore.put(url, json);
                if (dataBaseAble != null) {
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            dataBaseAble.SetCache_db(url, messageCode);
                        }
                    });
                }
            }
        });
    }

    /**
     * Answers go to the main looper so DataBaseAble callbacks can touch views. Posts from the
     * single worker arrive in the order the tasks ran.
     */
    private static void onMain(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
