// Stand-in for the Cocos2d-x engine's Cocos2dxGLSurfaceView: not the real engine; it has no renderer, so
// there is no GL thread to resume; it only notes that it was resumed.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    public boolean resumed = false;

    @Override
    public void onResume() {
        // Skips super.onResume(), which in Android resumes the renderer's thread.
        resumed = true;
    }
}
