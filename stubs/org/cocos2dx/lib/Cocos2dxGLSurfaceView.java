// Stand-in for the Cocos2d-x engine's GL view, which is not rebuilt here: a plain view that
// renders nothing and handles no touches.
package org.cocos2dx.lib;

import android.content.Context;
import android.view.View;

public class Cocos2dxGLSurfaceView extends View {

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    public void setMultipleTouchEnabled(boolean enabled) {
    }
}
