// Stands in for AndroidX FragmentActivity (androidx.fragment:fragment; its aar's classes need R classes this
// build does not generate): an Activity that hosts fragments through its support FragmentManager and
// reports its lifecycle to LifecycleOwner observers.
package androidx.fragment.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

public class FragmentActivity extends Activity implements LifecycleOwner {
    private static final int FRAGMENT_REQUEST_BASE = 0x10000;

    private final FragmentManager fragments = new FragmentManager(this, null);
    private final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    private Fragment requestingFragment;

    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    public FragmentManager getSupportFragmentManager() {
        return fragments;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        // savedInstanceState is not passed on, so, unlike AndroidX, fragments are not recreated
        // from saved state after the activity is recreated.
        fragments.dispatchCreate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        fragments.dispatchActivityCreated();
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
        fragments.dispatchStart();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        fragments.dispatchResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        fragments.dispatchPause();
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        fragments.dispatchStop();
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        fragments.dispatchSaveState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        fragments.dispatchDestroy();
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
    }

    /** Starts an activity for a fragment; its result goes back to that fragment. */
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        if (requestCode == -1) {
            startActivityForResult(intent, -1);
            return;
        }
        // Only one requesting fragment is kept, so a second request before the first result
        // replaces it. Request codes above 16 bits are masked here; AndroidX rejects them with
        // IllegalArgumentException.
        requestingFragment = fragment;
        startActivityForResult(intent, FRAGMENT_REQUEST_BASE | (requestCode & 0xffff));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode & FRAGMENT_REQUEST_BASE) != 0 && requestingFragment != null) {
            Fragment f = requestingFragment;
            requestingFragment = null;
            if (!f.dispatchRegisteredResult(requestCode & 0xffff, resultCode, data)) f.onActivityResult(requestCode & 0xffff, resultCode, data);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
