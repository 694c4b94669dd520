/*
 * Base fragment that, on creation, records the screen's pixel width and height from the activity's
 * default display. It also caches the context, the activity and the Declare application object in
 * protected fields. These fields are filled only in onCreate, so subclasses can rely on them only
 * after super.onCreate has run.
 */
package app.sync;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.fragment.app.Fragment;

import com.sollelia.Declare;

public class DisplayFragment extends Fragment {
    protected Activity activity;

    protected Declare app;

    protected Context context;

    private boolean metricsReady;

    protected int screenHeight;

    protected int screenWidth;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        this.screenWidth = displayMetrics.widthPixels;
        this.screenHeight = displayMetrics.heightPixels;
        this.context = getContext();
        this.activity = getActivity();
        this.app = (Declare) this.activity.getApplication();
        this.metricsReady = true;
    }
}
