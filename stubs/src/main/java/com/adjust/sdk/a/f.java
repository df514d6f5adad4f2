// Stand-in for the Adjust SDK's thread factory (outside library): named daemon threads.
package com.adjust.sdk.a;

import java.util.concurrent.ThreadFactory;

public class f implements ThreadFactory {
    private final String name;

    public f(String name) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "Adjust-" + name);
        thread.setDaemon(true);
        return thread;
    }
}
