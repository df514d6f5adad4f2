// Stand-in for the Adjust SDK's scheduler interface (outside library) that the project's com.adjust.sdk.a.d implements.
package com.adjust.sdk.a;

import java.util.concurrent.ScheduledFuture;

public interface a {
    ScheduledFuture<?> a(Runnable command, long delay);

    ScheduledFuture<?> a(Runnable command, long initialDelay, long delay);

    void a();
}
