// Stand-in for the 360 camera SDK's GL video surface (a renderer): an empty view that keeps its two flags.
package com.qihoo.jia.play.oper;

import android.content.Context;
import android.view.View;

public class GL2VideoView extends View {
    private boolean listenerRemoved, toneCurve;

    public GL2VideoView(Context context) {
        super(context);
    }

    public void removeListener(boolean remove) {
        listenerRemoved = remove;
    }

    public void setToneCurve(boolean on) {
        toneCurve = on;
    }
}
