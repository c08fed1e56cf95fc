package com.almetix.iapppdf.emdev.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for part of the PDF SDK that the first commit lacks (its viewer framework); written from the calls in com.almetix.*.
 * An activity that owns a controller made by {@link #createController()} and forwards its life cycle to
 * the *Impl methods.
 */
public abstract class AbstractActionActivity<A extends AbstractActionActivity<A, C>, C> extends Activity {

    /** The activity last created, for views that need a context outside the activity. */
    public static Context context;

    private C controller;

    /** The SDK's activity took a flag and the sizes of its bitmap pools; this stand-in pools no bitmaps. */
    protected AbstractActionActivity(boolean flag, int... bitmapPoolSizes) {
    }

    public C getController() {
        return controller;
    }

    protected abstract C createController();

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        controller = createController();
        onCreateImpl(savedInstanceState);
    }

    protected void onCreateImpl(Bundle savedInstanceState) {
    }

    @Override
    protected final void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        onPostCreateImpl(savedInstanceState);
    }

    protected void onPostCreateImpl(Bundle savedInstanceState) {
    }

    @Override
    protected final void onStart() {
        super.onStart();
        onStartImpl();
    }

    protected void onStartImpl() {
    }

    @Override
    protected final void onResume() {
        super.onResume();
        onResumeImpl();
    }

    protected void onResumeImpl() {
    }

    @Override
    protected final void onPause() {
        super.onPause();
        onPauseImpl(isFinishing());
    }

    protected void onPauseImpl(boolean isFinishing) {
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        onDestroyImpl(isFinishing());
    }

    protected void onDestroyImpl(boolean isFinishing) {
    }
}
