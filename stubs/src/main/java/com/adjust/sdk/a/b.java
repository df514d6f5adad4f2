// Stand-in for the Adjust SDK's safe Runnable (outside library): runs the command and logs what it throws.
package com.adjust.sdk.a;

import com.adjust.sdk.AdjustFactory;

public class b implements Runnable {
    private final Runnable command;

    public b(Runnable command) {
        this.command = command;
    }

    @Override
    public void run() {
        try {
            command.run();
        } catch (Throwable e) {
            AdjustFactory.getLogger().error("Runnable error [%s] of type [%s]", e.getMessage(), e.getClass().getName());
        }
    }
}
