/*
 * Base for fragments hosted in an activity's main_container. It adds further fragments on top with
 * slide animations and back-stack entries, runs the subclass's init once the view exists, and
 * keeps the context received in onAttach. onStop and onResume toggle a flag that the two add
 * methods read: after the fragment has stopped they commit allowing state loss, because a plain
 * commit can throw once state is saved. If the first attempt throws anyway, both methods retry the
 * same transaction with commitAllowingStateLoss.
 */
package com.gallanex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.audio.voicechanger.music.editor.R;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onAttach, and returned by getContext in preference to the framework's value whenever
     * it is non-null.
     */
    private Context mContext = null;
    /**
     * True from onStop until the next onResume, which makes the add methods use the
     * state-loss-tolerant commit.
     */
    private boolean mIsStopFragment = false;

    /**
     * Adds the fragment above the current one in main_container without replacing it, so the
     * previous fragment stays underneath and back pops this one. The back-stack entry has no name.
     */
    public void addFragment(Fragment fragment) {
        try {
            FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_right_exit, R.anim.slide_right_enter, R.anim.slide_right_exit)
                    .add(R.id.main_container, fragment).addToBackStack(null);
            if (mIsStopFragment) {
                transaction.commitAllowingStateLoss();
            } else {
                transaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Retries with a fresh transaction committed allowing state loss. An exception thrown
            // here is not caught.
            requireActivity().getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_right_exit, R.anim.slide_right_enter, R.anim.slide_right_exit)
                    .add(R.id.main_container, fragment).addToBackStack(null).commitAllowingStateLoss();
        }
    }

    /**
     * Same as addFragment, but names the back-stack entry with the fragment's simple class name,
     * so callers can pop back to it by that name.
     */
    public void addMainFragment(Fragment fragment) {
        try {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_right_exit, R.anim.slide_right_enter, R.anim.slide_right_exit)
                    .add(R.id.main_container, fragment).addToBackStack(fragment.getClass().getSimpleName());
            if (mIsStopFragment) {
                transaction.commitAllowingStateLoss();
            } else {
                transaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
            getActivity().getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_right_exit, R.anim.slide_right_enter, R.anim.slide_right_exit)
                    .add(R.id.main_container, fragment).addToBackStack(fragment.getClass().getSimpleName()).commitAllowingStateLoss();
        }
    }

    /**
     * Looks up a view inside this fragment's root view. This works only while that view exists,
     * from onCreateView's result until the view is destroyed, because getView is null outside that
     * span.
     */
    protected <T extends View> T findViewById(int id) {
        return getView().findViewById(id);
    }

    /**
     * Empty default, so a subclass that registers itself as a click listener overrides this only
     * when it needs to.
     */
    @Override
    public void onClick(View view) {

    }

    /**
     * init variable, view, setup data, ...
     */
    public abstract void init();

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init runs after the view is created, so subclasses can look up their views there through
        // findViewById.
        init();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    @Nullable
    public Context getContext() {
        return mContext != null ? mContext : super.getContext();
    }

    @Override
    public void onStop() {
        super.onStop();
        mIsStopFragment = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsStopFragment = false;
    }

    /**
     * Returns the fragment currently shown in main_container, which is the one most recently added
     * there, or null when there is no activity.
     */
    public Fragment getMainFragment() {
        return getActivity() != null ? getActivity().getSupportFragmentManager().findFragmentById(R.id.main_container) : null;
    }

}
