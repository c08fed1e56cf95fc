/*
 * Small helper around a FragmentManager for the lock screens' overlay fragments. exec opens a
 * transaction, lets a TransactionAction fill it and commits it. startFrame builds the fragment by
 * reflection, slides it in and adds it under a tag on the back stack, so Back pops it. stopFrame
 * removes a given fragment in its own transaction, without a back-stack entry.
 */
package ak.im.ui.activity.lock;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.res.AnimRes;

public class LockFrameNavigator {
    private FragmentManager fragmentManager;

    public LockFrameNavigator(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void exec(TransactionAction action) {
        // The caller's action must not commit; exec commits once after work returns.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        action.work(transaction);
        transaction.commit();
    }

    public void startFrame(final int containerId, final Class<? extends Fragment> fragmentClass,
                           final String tag, final Bundle args) {
        exec(new TransactionAction() {
            @Override
            public void work(FragmentTransaction transaction) {
                try {
                    // Requires a public no-argument constructor; if construction fails the error
                    // is printed and an empty transaction is still committed.
                    Fragment newFragment = fragmentClass.newInstance();
                    if (args != null) {
                        newFragment.setArguments(args);
                    }

                    transaction.setCustomAnimations(AnimRes.right_enter_anim, AnimRes.right_exit_anim);
                    transaction.add(containerId, newFragment, tag);
                    // The same tag names both the fragment and its back-stack entry.
                    transaction.addToBackStack(tag);
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void stopFrame(final Fragment fragment) {
        exec(new TransactionAction() {
            @Override
            public void work(FragmentTransaction transaction) {
                transaction.remove(fragment);
            }
        });
    }

    /**
     * Callback that adds operations to a transaction exec has already begun.
     */
    interface TransactionAction {
        void work(FragmentTransaction transaction);
    }
}
