/*
 * Runs the app's main tabbed screen: a ViewPager of child pages tied to a TabLayout, a navigation
 * drawer with rate, feedback, more-apps and about entries, and a banner ad. init wires the
 * adapter, tabs, click listeners and drawer listener, then selects the record tab. Each later
 * selection goes through onTabSelected into refreshTabs, which swaps the tab icons, sets the title
 * and stops playback and clears state on the pages being left. Pages are found through
 * getPageFragment by the tag FragmentPagerAdapter gives them, so it returns null for a page the
 * pager has not created.
 */
package com.gallanex.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.audio.voicechanger.music.editor.R;
import com.bsoft.core.f0;
import com.bsoft.core.MoreAppsDialog;
import com.google.android.material.tabs.TabLayout;
import com.gallanex.activity.MainActivity;
import com.gallanex.adapter.MainPagerAdapter;
import com.gallanex.util.AppUtils;

public class HomeFragment extends BaseFragment implements TabLayout.OnTabSelectedListener {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private DrawerLayout drawerLayout;
    /**
     * The adapter creates its pages inside this fragment's child fragment manager, which is where
     * getPageFragment looks them up.
     */
    private MainPagerAdapter pagerAdapter;
    private TextView titleView;

    /**
     * Hands the host activity, the layout_ad_banner container and the banner ad unit id string to
     * the ad helper chain; init calls it once, as its last step.
     */
    private void initAdMob(View view) {
        FrameLayout bannerAdContainer = view.findViewById(R.id.layout_ad_banner);
        f0.d(requireActivity(), bannerAdContainer)
                .g(getString(R.string.admob_banner_ad_id)).e();
    }

    /**
     * Shows a dialog with one button whose message is the localized version label followed by the
     * literal "5.0", as "<label>: 5.0"; OK only dismisses it.
     */
    private void showAboutDialog() {
        String versionInfo = getString(R.string.version) + ": " + "5.0";
        new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle)
                .setTitle(getString(R.string.app_name))
                .setMessage(versionInfo)
                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Gets the newly selected position from onTabSelected and first gives only that tab its
     * pressed icon. Then it sets a title and resets the pages being left. For TAB_RECORD, both
     * other pages stop playback and clear their selection, and the open page also clears its
     * search. For TAB_SAVED only the open page is reset, and for TAB_OPEN_FOLDER only the saved
     * page. Any other position keeps the old title and resets nothing.
     */
    private void refreshTabs(int position) {
        // TAB_COUNT must match the length of both icon arrays in MainPagerAdapter.
        for (int i = 0; i < MainPagerAdapter.TAB_COUNT; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // getTabAt returns null for an index past the last tab, so if TAB_COUNT exceeds the
            // number of tabs the extra indexes are skipped.
            if (tab != null) {
                if (position == i) {
                    tab.setIcon(MainPagerAdapter.TAB_ICONS_PRESSED[i]);
                } else {
                    tab.setIcon(MainPagerAdapter.TAB_ICONS[i]);
                }
            }
        }
        if (position != MainPagerAdapter.TAB_SAVED) {
            if (position != MainPagerAdapter.TAB_RECORD) {
                if (position == MainPagerAdapter.TAB_OPEN_FOLDER) {
                    titleView.setText(getString(R.string.open_audio));
                    // The lookup gives null until the pager has created that page, and the
                    // instanceof test also turns away a page of another type; either way nothing
                    // is reset.
                    Fragment fragment = getPageFragment(MainPagerAdapter.TAB_SAVED);
                    if (fragment != null && fragment instanceof SaveAudioFragment) {
                        SaveAudioFragment saveFragment = (SaveAudioFragment) fragment;
                        saveFragment.stopPlayback();
                        saveFragment.clearSelection();
                    }
                }
            } else {
                titleView.setText(getString(R.string.voice_changer));
                Fragment fragment = getPageFragment(MainPagerAdapter.TAB_SAVED);
                if (fragment != null && fragment instanceof SaveAudioFragment) {
                    SaveAudioFragment saveFragment = (SaveAudioFragment) fragment;
                    saveFragment.stopPlayback();
                    saveFragment.clearSelection();
                }
                Fragment openFragment = getPageFragment(MainPagerAdapter.TAB_OPEN_FOLDER);
                if (openFragment != null && openFragment instanceof OpenStudioFragment) {
                    OpenStudioFragment openStudio = (OpenStudioFragment) openFragment;
                    openStudio.stopPlayback();
                    openStudio.clearSelection();
                    openStudio.clearSearch();
                }
            }
        } else {
            titleView.setText(getString(R.string.save_audio));
            Fragment fragment = getPageFragment(MainPagerAdapter.TAB_OPEN_FOLDER);
            if (fragment != null && fragment instanceof OpenStudioFragment) {
                OpenStudioFragment openStudio = (OpenStudioFragment) fragment;
                openStudio.stopPlayback();
                openStudio.clearSelection();
                openStudio.clearSearch();
            }
        }
        // Runs after every branch, so a soft keyboard left open on the previous page is closed
        // whichever tab was chosen.
        AppUtils.hideKeyboard(requireActivity());
    }
    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void init() {
        titleView = findViewById(R.id.tvTitleHome);
        tabLayout = getView().findViewById(R.id.tab_layout);
        viewPager = getView().findViewById(R.id.view_pager);
        // The child fragment manager nests the pages in this fragment, so their tags can be found
        // through getPageFragment and they are removed along with this fragment.
        pagerAdapter = new MainPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to two pages on each side of the current one alive, so pages that are out of
        // view still exist for refreshTabs to stop and clear.
        viewPager.setOffscreenPageLimit(2);
        // setupWithViewPager rebuilds the tabs from the adapter, so custom views and icons must be
        // applied after it, as the loop below does.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(this);

        for (int i = 0; i < MainPagerAdapter.TAB_COUNT; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(R.layout.item_tab);
            }
            // The starting icons mark TAB_SAVED as the pressed tab until a selection runs
            // refreshTabs.
            if (i == MainPagerAdapter.TAB_SAVED) {
                tab.setIcon(MainPagerAdapter.TAB_ICONS_PRESSED[i]);
            } else {
                tab.setIcon(MainPagerAdapter.TAB_ICONS[i]);
            }
        }
        drawerLayout = getView().findViewById(R.id.drawer_layout);
        findViewById(R.id.ivStar).setOnClickListener(this);
        findViewById(R.id.ivNavi).setOnClickListener(this);
        findViewById(R.id.viewTryMoreApp).setOnClickListener(this);
        findViewById(R.id.viewRate).setOnClickListener(this);
        findViewById(R.id.viewFeedback).setOnClickListener(this);
        findViewById(R.id.viewInfo).setOnClickListener(this);
        // Selecting TAB_RECORD reaches onTabSelected and refreshTabs only if another tab is
        // currently selected. If it is already selected, TabLayout reports a reselection,
        // onTabReselected does nothing, and the icons from the loop above stay as they are.
        tabLayout.getTabAt(MainPagerAdapter.TAB_RECORD).select();
        // Only the opened event is handled, and it hides the soft keyboard; the interface requires
        // the other three callbacks, and they do nothing.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                AppUtils.hideKeyboard(getActivity());
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }
        });
        initAdMob(getView());
    }

    @Override
    public void onTabReselected(TabLayout.Tab tabLayoutTab) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tabLayoutTab) {
        refreshTabs(tabLayoutTab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tabLayoutTab) {

    }

    /**
     * Runs the base click handling first, then acts on the header and drawer views registered in
     * init; any other id falls through with no effect.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ivNavi:
                // The drawer sits on the start edge, and the navigation icon toggles it: it opens
                // when closed and closes when open.
                if (!drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.openDrawer(Gravity.START);
                } else {
                    drawerLayout.closeDrawer(Gravity.START);
                }
                break;
            // Casts the host to MainActivity, so this fragment must be hosted by that activity or
            // this click throws ClassCastException.
            case R.id.ivStar:
                ((MainActivity) getActivity()).showInterstitialAd(true);
                break;
            case R.id.viewInfo:
                showAboutDialog();
                break;
            case R.id.viewFeedback:
                // Passes the app name and the feedback address from string resources to the
                // helper, both read when the click happens.
                AppUtils.sendFeedback(requireActivity(), getResources().getString(R.string.app_name),getResources().getString(R.string.bsoft_email));
                break;
            case R.id.viewRate:
                // Uses the running package name, so the rating target follows the installed
                // application id.
                AppUtils.rateApp(getActivity(), getActivity().getPackageName());
                break;
            case R.id.viewTryMoreApp:
                MoreAppsDialog.show(getActivity().getSupportFragmentManager());
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Rebuilds the tag FragmentPagerAdapter assigns, "android:switcher:" + pager view id + ":" +
     * position; for position 1 that is "android:switcher:<view_pager id>:1". Returns null when the
     * child fragment manager holds no fragment with that tag.
     */
    public Fragment getPageFragment(int position) {
        return getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position);
    }
}
