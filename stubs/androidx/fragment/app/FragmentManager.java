// Stands in for AndroidX FragmentManager (androidx.fragment:fragment; its aar's classes need R classes this
// build does not generate): keeps the fragments added to an activity (or to a parent fragment), runs
// transactions, puts each fragment's view into its container and moves the fragments through the
// host's lifecycle states; keeps a back stack of transactions to pop.
package androidx.fragment.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FragmentManager {
    private final FragmentActivity host;
    private final Fragment parent;
    private final List<Fragment> added = new ArrayList<>();
    private final List<Fragment> detached = new ArrayList<>();
    private final List<FragmentTransaction> pending = new ArrayList<>();
    private final List<Record> backStack = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int state = Fragment.INITIALIZING;
    private boolean stateSaved;
    private boolean destroyed;
    private boolean executing;

    /** What one transaction did, so that popping it can undo it. */
    private static final class Record {
        final FragmentTransaction transaction;
        final List<Fragment> replaced = new ArrayList<>();

        Record(FragmentTransaction transaction) {
            this.transaction = transaction;
        }
    }

    FragmentManager(FragmentActivity host, Fragment parent) {
        this.host = host;
        this.parent = parent;
    }

    Fragment parentFragment() {
        return parent;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public List<Fragment> getFragments() {
        return Collections.unmodifiableList(new ArrayList<>(added));
    }

    /**
     * Only added fragments are searched, so detached ones are not found. AndroidX also finds
     * fragments that are active but not added.
     */
    public Fragment findFragmentByTag(String tag) {
        if (tag == null) return null;
        for (int i = added.size() - 1; i >= 0; i--) {
            if (tag.equals(added.get(i).mTag)) return added.get(i);
        }
        return null;
    }

    public Fragment findFragmentById(int id) {
        for (int i = added.size() - 1; i >= 0; i--) {
            if (added.get(i).mContainerId == id) return added.get(i);
        }
        return null;
    }

    public int getBackStackEntryCount() {
        return backStack.size();
    }

    public boolean isStateSaved() {
        return stateSaved;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    void checkStateLoss() {
        if (stateSaved) throw new IllegalStateException("Can not perform this action after onSaveInstanceState");
    }

    void enqueue(FragmentTransaction t) {
        pending.add(t);
        if (pending.size() == 1) handler.post(this::executePendingTransactions);
    }

    public boolean executePendingTransactions() {
        boolean any = false;
        while (!pending.isEmpty()) {
            run(pending.remove(0));
            any = true;
        }
        return any;
    }

    void run(FragmentTransaction t) {
        if (destroyed) return;
        Record record = new Record(t);
        for (FragmentTransaction.Op op : t.ops) {
            Fragment f = op.fragment;
            switch (op.cmd) {
                case FragmentTransaction.OP_REPLACE:
                    for (Fragment old : new ArrayList<>(added)) {
                        if (old.mContainerId == op.containerId && old != f) {
                            record.replaced.add(old);
                            removeFragment(old);
                        }
                    }
                    addFragment(f, op.containerId, op.tag);
                    break;
                case FragmentTransaction.OP_ADD:
                    addFragment(f, op.containerId, op.tag);
                    break;
                case FragmentTransaction.OP_REMOVE:
                    removeFragment(f);
                    break;
                case FragmentTransaction.OP_HIDE:
                    setHidden(f, true);
                    break;
                case FragmentTransaction.OP_SHOW:
                    setHidden(f, false);
                    break;
                case FragmentTransaction.OP_DETACH:
                    if (added.remove(f)) {
                        f.mDetached = true;
                        moveFragment(f, Math.min(state, Fragment.CREATED));
                        detached.add(f);
                    }
                    break;
                case FragmentTransaction.OP_ATTACH:
                    if (detached.remove(f)) {
                        f.mDetached = false;
                        added.add(f);
                        moveFragment(f, state);
                    }
                    break;
                default:
                    break;
            }
        }
        if (t.addToBackStack) backStack.add(record);
    }

    public void popBackStack() {
        handler.post(this::popBackStackImmediate);
    }

    public boolean popBackStackImmediate() {
        executePendingTransactions();
        if (backStack.isEmpty()) return false;
        Record record = backStack.remove(backStack.size() - 1);
        List<FragmentTransaction.Op> ops = record.transaction.ops;
        // Detach and attach steps fall to the default case and are not undone on pop, unlike
        // AndroidX, which reverses them.
        for (int i = ops.size() - 1; i >= 0; i--) {
            FragmentTransaction.Op op = ops.get(i);
            switch (op.cmd) {
                case FragmentTransaction.OP_ADD:
                    removeFragment(op.fragment);
                    break;
                case FragmentTransaction.OP_REPLACE:
                    removeFragment(op.fragment);
                    for (Fragment old : record.replaced) addFragment(old, old.mContainerId, old.mTag);
                    break;
                case FragmentTransaction.OP_REMOVE:
                    addFragment(op.fragment, op.fragment.mContainerId, op.fragment.mTag);
                    break;
                case FragmentTransaction.OP_HIDE:
                    setHidden(op.fragment, false);
                    break;
                case FragmentTransaction.OP_SHOW:
                    setHidden(op.fragment, true);
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    private void addFragment(Fragment f, int containerId, String tag) {
        if (added.contains(f)) throw new IllegalStateException("Fragment already added: " + f);
        if (f.mFragmentManager != null && f.mFragmentManager != this) {
            throw new IllegalStateException("Fragment " + f + " is already attached to another FragmentManager");
        }
        f.mFragmentManager = this;
        f.mContainerId = containerId;
        if (tag != null) f.mTag = tag;
        f.mAdded = true;
        added.add(f);
        moveFragment(f, state);
    }

    private void removeFragment(Fragment f) {
        if (!added.remove(f)) return;
        // A removed fragment is always taken down to INITIALIZING, even when its transaction is on
        // the back stack. Popping then runs onAttach and onCreate again. AndroidX keeps such a
        // fragment at CREATED.
        moveFragment(f, Fragment.INITIALIZING);
        f.mAdded = false;
        if (!f.mDetached) f.mFragmentManager = null;
    }

    private void setHidden(Fragment f, boolean hidden) {
        if (f.mHidden == hidden) return;
        f.mHidden = hidden;
        if (f.mView != null) f.mView.setVisibility(hidden ? View.GONE : View.VISIBLE);
        f.onHiddenChanged(hidden);
    }

    private ViewGroup containerFor(Fragment f) {
        if (f.mContainerId == 0) return null;
        View found = parent != null ? (parent.mView == null ? null : parent.mView.findViewById(f.mContainerId))
                : host.findViewById(f.mContainerId);
        if (found == null) {
            throw new IllegalArgumentException("No view found for id 0x" + Integer.toHexString(f.mContainerId)
                    + " for fragment " + f);
        }
        return (ViewGroup) found;
    }

    /** Moves a fragment up or down, one step at a time, to the given state. */
    private void moveFragment(Fragment f, int target) {
        while (f.mState < target) {
            switch (f.mState) {
                case Fragment.INITIALIZING:
                    f.mHost = host;
                    f.onAttach((android.content.Context) host); // as AndroidX: onAttach(Context), which calls the older onAttach(Activity)
                    // Saved state is always null here, and in onCreateView, onViewCreated and
                    // onActivityCreated below. AndroidX passes the fragment's restored Bundle.
                    f.onCreate(null);
                    f.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
                    f.mState = Fragment.CREATED;
                    break;
                case Fragment.CREATED:
                    ViewGroup container = containerFor(f);
                    f.mContainer = container;
                    View view = f.onCreateView(LayoutInflater.from(host), container, null);
                    f.mView = view;
                    if (view != null) {
                        if (container != null) container.addView(view);
                        if (f.mHidden) view.setVisibility(View.GONE);
                        f.onViewCreated(view, null);
                    }
                    f.onActivityCreated(null);
                    f.mState = Fragment.ACTIVITY_CREATED;
                    break;
                case Fragment.ACTIVITY_CREATED:
                    f.onStart();
                    f.handleLifecycleEvent(Lifecycle.Event.ON_START);
                    f.mState = Fragment.STARTED;
                    break;
                default:
                    f.onResume();
                    f.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
                    f.mState = Fragment.RESUMED;
                    break;
            }
            if (f.mChildFragmentManager != null) f.mChildFragmentManager.moveToState(f.mState);
        }
        while (f.mState > target) {
            if (f.mChildFragmentManager != null) f.mChildFragmentManager.moveToState(f.mState - 1);
            switch (f.mState) {
                case Fragment.RESUMED:
                    f.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
                    f.onPause();
                    f.mState = Fragment.STARTED;
                    break;
                case Fragment.STARTED:
                    f.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                    f.onStop();
                    f.mState = Fragment.ACTIVITY_CREATED;
                    break;
                case Fragment.ACTIVITY_CREATED:
                    f.onDestroyView();
                    if (f.mView != null && f.mContainer != null) f.mContainer.removeView(f.mView);
                    f.mView = null;
                    f.mContainer = null;
                    f.mState = Fragment.CREATED;
                    break;
                default:
                    f.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
                    f.onDestroy();
                    f.onDetach();
                    f.mHost = null;
                    f.mChildFragmentManager = null;
                    f.mState = Fragment.INITIALIZING;
                    break;
            }
        }
    }

    void moveToState(int newState) {
        state = newState;
        for (Fragment f : new ArrayList<>(added)) moveFragment(f, newState);
    }

    void dispatchCreate() {
        stateSaved = false;
        moveToState(Fragment.CREATED);
    }

    void dispatchActivityCreated() {
        executePendingTransactions();
        moveToState(Fragment.ACTIVITY_CREATED);
    }

    void dispatchStart() {
        stateSaved = false;
        executePendingTransactions();
        moveToState(Fragment.STARTED);
    }

    void dispatchResume() {
        stateSaved = false;
        executePendingTransactions();
        moveToState(Fragment.RESUMED);
    }

    void dispatchPause() {
        moveToState(Fragment.STARTED);
    }

    void dispatchStop() {
        moveToState(Fragment.ACTIVITY_CREATED);
    }

    void dispatchSaveState(Bundle outState) {
        // Every fragment writes into the activity's own outState, so equal keys overwrite each
        // other. AndroidX gives each fragment its own Bundle.
        for (Fragment f : added) f.onSaveInstanceState(outState);
        stateSaved = true;
    }

    void dispatchDestroy() {
        moveToState(Fragment.INITIALIZING);
        pending.clear();
        destroyed = true;
    }

    /** The fragments added here, and those detached from here that may be attached again. */
    List<Fragment> detachedOrAdded() {
        List<Fragment> all = new ArrayList<>(added);
        all.addAll(detached);
        return all;
    }
}
