/*
 * Lists the device's audio files, filters them by file name as the user types, plays a preview of
 * a tapped item, and opens ResultActivity's fragment for a selected audio file. LoadAudioTask
 * fills allAudios in the background and copies it into filteredAudios, which is the list handed to
 * the adapter, so every later change mutates that list in place and then notifies the adapter. One
 * MediaPlayer is created in init and released in onDestroyView, and it is reset before each
 * preview. A "key_add_new_file" broadcast reloads the list, and emptying the back stack back to
 * HomeFragment redraws the rows.
 */
package com.gallanex.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fennero.voicechanger.ResultActivity;
import com.audio.voicechanger.music.editor.R;
import com.gallanex.activity.MainActivity;
import com.gallanex.adapter.AvailableAudioAdapter;
import com.gallanex.customview.CustomLinearLayoutManager;
import com.gallanex.customview.CustomToast;
import com.gallanex.model.ModelAudio;
import com.gallanex.model.ModelAvaiableAudio;
import com.gallanex.util.AppLog;
import com.gallanex.util.AppUtil;
import com.gallanex.util.AppUtils;
import com.gallanex.util.AudioFileUtils;
import com.gallanex.util.AudioLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OpenStudioFragment extends BaseFragment
        implements AvailableAudioAdapter.AvailableAudioListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
    private AvailableAudioAdapter adapter;


    private MediaPlayer mediaPlayer;
    private ProgressBar progressBar;
    private TextView emptyText;
    private List<ModelAvaiableAudio> allAudios = new ArrayList<>();
    private List<ModelAvaiableAudio> filteredAudios = new ArrayList<>();
    private EditText searchEditText;
    private RecyclerView recyclerView;


    private ModelAvaiableAudio selectedAudio;

    private int selectedIndex;

    private long lastClickTime = 0;

    private FragmentManager.OnBackStackChangedListener backStackListener;

    /**
     * Accepts only indices from 0 to size - 1 of the filtered list. With 3 items, position 3 or -1
     * returns false, and every position fails on an empty list.
     */
    private boolean isValidPosition(int position) {
        return position >= 0
                && filteredAudios.size() > 0
                && position <= filteredAudios.size() - 1;
    }

    private void updateEmptyState() {
        if (filteredAudios == null || filteredAudios.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // Debounce: accepts at most one click per second.
    private boolean isClickAllowed() {
        if (System.currentTimeMillis() - lastClickTime > 1000) {
            lastClickTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    /**
     * Keeps an entry when its file name, not the full path, contains the query with case ignored.
     * "Voice.MP3" matches "mp3", and an empty query keeps every entry whose path is not null.
     * Entries with a null path never appear in the result.
     */
    private void filterAudioList(String query) {
        List<ModelAvaiableAudio> filteredList = new ArrayList<>();

        for (ModelAvaiableAudio audio : allAudios) {
            if (audio.path != null) {
                String fileName = new java.io.File(audio.path).getName();
                if (fileName.toLowerCase().contains(query.toLowerCase())) {
                    filteredList.add(audio);
                }
            }
        }
        // Filling filteredAudios in place, rather than swapping in filteredList, keeps the
        // adapter's list current. Scrolling to 0 keeps the top match in view.
        filteredAudios.clear();
        filteredAudios.addAll(filteredList);
        updateEmptyState();
        adapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(0);
    }

    private void setupSearch() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke and reads the whole field, so clearing the field
                // restores the full list.
                filterAudioList(searchEditText.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public static OpenStudioFragment newInstance() {
        return new OpenStudioFragment();
    }

    private void playAudio(String path) {
        if (path == null) {
            return;
        }
        // The player must be back in the idle state before setDataSource, or setDataSource throws.
        stopPlayback();
        try {
            if (mediaPlayer != null) {
                mediaPlayer.setDataSource(path);
                // prepare() is synchronous, so a slow file blocks this thread. Any failure is only
                // printed, and nothing plays.
                mediaPlayer.prepare();
                mediaPlayer.setOnErrorListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public AvailableAudioAdapter getAdapter() {
        return adapter;
    }

    public void loadAudioList() {
        // Uses the shared thread pool rather than AsyncTask's default serial executor, so a reload
        // is not queued behind other tasks.
        new LoadAudioTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void clearSearch() {
        if (searchEditText != null) {
            String currentText = searchEditText.getText().toString().trim();
            // Runs only when there is text to clear. setText("") fires the TextWatcher, which
            // refilters to the full list.
            if (!TextUtils.isEmpty(currentText) && isAdded()) {
                searchEditText.setText("");
                hideKeyboard(requireContext(), searchEditText);
            }
        }
    }



    public void clearSelection() {
        if (adapter != null) {
            // Applies to both lists before the redraw. Before init the adapter is null and nothing
            // happens.
            AudioLoader.clearSelection(allAudios, filteredAudios);
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Stop and reset return the player to idle for the next setDataSource. stop() throws
     * IllegalStateException on a player that was never prepared, and that exception is caught
     * here, where reset still runs.
     */
    public void stopPlayback() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.reset();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            mediaPlayer.reset();
        }

    }

    @Override
    public void onItemPlay(int position) {
        if (!isValidPosition(position)) return;
        // selectedIndex refers to the filtered list, so it is only meaningful until the next
        // filter or reload.
        adapter.setStopped(false);
        selectedIndex = position;
        selectedAudio = filteredAudios.get(selectedIndex);
        playAudio(selectedAudio.path);
    }

    @Override
    public void init() {
        // Registered here and unregistered in onDestroy, so it stays active across view
        // recreation.
        requireContext().registerReceiver(receiver, new IntentFilter("key_add_new_file"));
        mediaPlayer = new MediaPlayer();
        progressBar = findViewById(R.id.progress_bar);
        emptyText = findViewById(R.id.tv_no_file);
        searchEditText = findViewById(R.id.edtSearch);
        recyclerView = findViewById(R.id.listAvaiableAudio);

        // The adapter gets filteredAudios itself, which is why the list is never reassigned
        // elsewhere in this class.
        adapter = new AvailableAudioAdapter(requireContext(), filteredAudios);
        adapter.setListener(this);
        CustomLinearLayoutManager linearLayoutManager = new CustomLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        // Any scroll state change hides the soft keyboard while the fragment is attached.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@androidx.annotation.NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (searchEditText != null && isAdded()) {
                    hideKeyboard(requireContext(), searchEditText);
                }
            }
        });

        setupSearch();
        // Kept in a field so onDestroyView can remove this exact listener.
        requireActivity().getSupportFragmentManager().addOnBackStackChangedListener(backStackListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Once the back stack is empty and HomeFragment is the main fragment, rows are
                // redrawn to reflect state changed while another screen was on top.
                if(getActivity()!=null && getActivity().getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    Fragment fragment = getMainFragment();
                    boolean isHome = (fragment instanceof HomeFragment);
                    AppLog.logError("onBACKKKKKKKKKKKKKKK " + isHome);
                    if (fragment != null && isHome) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
        // Called last because the task's callbacks use progressBar and adapter, which are set
        // above.
        loadAudioList();
    }

    @Override
    public void onItemSelect(int position) {
        if (!isValidPosition(position)) return;
        // The position is checked before the debounce, so an invalid tap does not use up the
        // one-second window.
        if (!isClickAllowed()) return;
        ModelAudio audio = filteredAudios.get(position);
        stopPlayback();
        clearSelection();
        String mime = AppUtil.getMimeType(audio.path);
        AppLog.logErrorDefaultTag("xxx mine= "+mime);
        // Only a recognised audio MIME type opens the editor. Any other file shows a "not
        // supported" toast.
        if (AudioFileUtils.isAudioMimeType(mime)) {
            AppUtils.keepScreenOn(requireActivity());
            stopPlayback();
            Fragment resultActivity = ResultActivity.newInstance();
            Bundle resultBundle = new Bundle();
            // These two keys carry the file path and the displayed title, which is the bare file
            // name.
            resultBundle.putString("key_path_file_change_voice", audio.path);
            resultBundle.putString("key_title", new File(audio.path).getName());
            resultActivity.setArguments(resultBundle);
            addMainFragment(resultActivity);
            ((MainActivity)requireActivity()).showInterstitialAd(false);

        } else {
            CustomToast.display(requireContext(), getString(R.string.msg_not_support));
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // When a preview ends, its row loses its selected state.
        clearSelection();
    }

    private class LoadAudioTask extends AsyncTask<Void, Void, List<ModelAvaiableAudio>> {


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Returns null if the fragment is no longer attached, because requireContext would throw.
     */
    @Override
    protected List<ModelAvaiableAudio> doInBackground(Void... voids) {
        if (isAdded()) {
            return AudioLoader.loadAudioFiles(requireContext());
        }
        return null;
    }

    @Override
    protected void onPostExecute(List<ModelAvaiableAudio> newAudios) {
        super.onPostExecute(newAudios);
        // A null result leaves both lists unchanged, but the progress bar is still hidden. A
        // successful load replaces any filtered view with the full list, even if the search field
        // still holds text.
        if (newAudios != null) {
            allAudios.clear();
            allAudios.addAll(newAudios);
            filteredAudios.clear();
            filteredAudios.addAll(newAudios);
        }
        adapter.notifyDataSetChanged();
        progressBar.setVisibility(View.GONE);
        updateEmptyState();
    }
}

@Override
public void onCreate(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        }

@androidx.annotation.Nullable
@Override
public View onCreateView(LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_open_studio, container, false);
        }

@Override
public void onViewCreated(View view, @androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        }
@Override
public void onStop() {
        super.onStop();
        // Leaving the screen stops any preview and clears the highlighted row.
        stopPlayback();
        clearSelection();
        }

@Override
public void onDestroyView() {
        // init adds the listener and builds the player again for a new view.
        requireActivity().getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
        // After this, mediaPlayer is null, and playAudio and stopPlayback skip it until init
        // creates a new one.
        mediaPlayer.release();
        mediaPlayer = null;
        super.onDestroyView();
        }

@Override
public void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, and that exception is caught and printed here.
        try {
        requireContext().unregisterReceiver(receiver);
        } catch (Exception e) {
        e.printStackTrace();
        }
        super.onDestroy();
        }

@Override
public boolean onError(MediaPlayer mp, int what, int extra) {
        // Marks playback as stopped so rows redraw without a playing state.
        adapter.setStopped(true);
        adapter.notifyDataSetChanged();
        Toast.makeText(getContext(), getString(R.string.msg_cannot_play_this_file), Toast.LENGTH_SHORT).show();
        // Returning false makes MediaPlayer call onCompletion next, which clears the selection.
        return false;
        }

private BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents without an action, and broadcasts arriving after detach, are ignored.
        if (intent == null || intent.getAction() == null) {
            return;
        }
        if (!isAdded()) {
            return;
        }
        final String action = intent.getAction();

        switch (action) {
            case "key_add_new_file":
                loadAudioList();
                break;
        }
    }
};
}
