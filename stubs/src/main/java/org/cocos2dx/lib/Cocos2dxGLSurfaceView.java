// Stand-in for the cocos2d-x engine's GL view (outside library): there is no GL thread, queueEvent runs the event at once.
package org.cocos2dx.lib;

public class Cocos2dxGLSurfaceView {
    private static final Cocos2dxGLSurfaceView INSTANCE = new Cocos2dxGLSurfaceView();

    private Cocos2dxGLSurfaceView() {
    }

    public static Cocos2dxGLSurfaceView getInstance() {
        return INSTANCE;
    }

    public void queueEvent(Runnable event) {
        event.run();
    }
}
