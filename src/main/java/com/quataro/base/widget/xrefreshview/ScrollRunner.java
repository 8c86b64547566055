/*
 * Abstract Runnable that adds one public boolean flag, false by default, for subclasses and
 * callers.
 */
package com.quataro.base.widget.xrefreshview;

public abstract class ScrollRunner implements Runnable {
    public boolean isStopLoadMore = false;
}
