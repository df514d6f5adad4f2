/*
 * A no-argument, no-result callback that callers invoke to signal an event.
 */
package com.zenvono.pay.inter;

public interface SimpleCallback {
    void invoke();
}
