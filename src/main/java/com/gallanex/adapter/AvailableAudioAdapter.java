/*
 * Shows audio files in a RecyclerView in which every row maps to audioList.get(position); rows
 * whose position modulo 7 is 1 use an ad layout and also get a native ad from the list that
 * t0.e().d() returned at construction. Each row shows its number, or a wave bar when it is
 * selected, plus the file name and a details line of duration, size and extension. The effect
 * control goes through storage, recording and busy checks before the listener's onItemSelect runs.
 * A tap on the row centre marks the item through AudioLoader.selectItem, redraws, and then calls
 * onItemPlay.
 */
package com.gallanex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.fennero.voicechanger.ResultActivity;
import com.audio.voicechanger.music.editor.R;
import com.bsoft.core.t0;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.gallanex.customview.CustomToast;
import com.gallanex.customview.WaveBar;
import com.gallanex.model.ModelAudio;
import com.gallanex.model.ModelAvaiableAudio;
import com.gallanex.service.RecordService;
import com.gallanex.util.AppUtil;
import com.gallanex.util.AudioLoader;
import com.gallanex.util.NativeAdBinder;
import com.gallanex.util.PrefKeys;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AvailableAudioAdapter extends RecyclerView.Adapter<AvailableAudioAdapter.AudioViewHolder> {

  private static final int TYPE_AUDIO = 0;
  private static final int TYPE_AD = 1;
  /**
   * Read only when binding: when true the selected row's wave bar is set not playing. setStopped
   * does not notify, so the change shows on the next rebind.
   */
  private boolean stopped = false;
  private int selectedPosition = -1;
  private List<ModelAvaiableAudio> audioList = new ArrayList<>();
  private Context context;
  private SharedPreferences preferences;
  private AvailableAudioListener listener;
  /**
   * Starts at 0, so the first click after construction always passes isClickAllowed.
   */
  private long lastClickTime = 0;
  /**
   * Read once in the constructor; onBindViewHolder picks from it by position modulo its size.
   */
  private List<UnifiedNativeAd> adList;

  public AvailableAudioAdapter(Context context, List<ModelAvaiableAudio> audioList) {
    this.context = context;
    preferences = context.getSharedPreferences(PrefKeys.PREF_NAME, Context.MODE_PRIVATE);
    this.audioList = audioList;
    adList = t0.e().d();
  }

  // Ignores clicks that follow the previous accepted one within 500 ms.
  private boolean isClickAllowed() {
    // Only accepted clicks update lastClickTime. Example: a tap at 1000 ms is accepted, a tap at
    // 1400 ms is rejected (400 ≤ 500), and a tap at 1600 ms is accepted (600 > 500).
    long timeSinceLastClick = System.currentTimeMillis() - lastClickTime;
    if (timeSinceLastClick > 500L) {
      lastClickTime = System.currentTimeMillis();
      return true;
    }
    return false;
  }

  private void onEffectClick(int position, View view) {
    if (isClickAllowed()) {
      // Checks run in order: low storage, a running RecordService, then a busy voice change;
      // onItemSelect is sent only when all pass.
      if (AppUtil.isStorageLow()) {
        // The 20 MB in the message is a literal built into the text here, not a value read from
        // AppUtil.
        Toast.makeText(context,
            context.getString(R.string.no_space_left_on_device1) +
                " " + 20 + "MB " + context.getString(R.string.no_space_left_on_device2),
            Toast.LENGTH_SHORT).show();
      } else if (AppUtil.isServiceRunning(RecordService.class, context)) {
        CustomToast.display(context, context.getString(R.string.please_stop_recording));
      } else if (ResultActivity.libIsRunning || (ResultActivity.effectThread != null
          && ResultActivity.effectThread.isAlive())) {
        // Reached when ResultActivity.libIsRunning is true, or when its effectThread exists and is
        // still alive; a finished thread does not block the selection.
        CustomToast.display(context, context.getString(R.string.voice_change_is_busy));
      } else {
        if (listener != null) {
          listener.onItemSelect(position);
        }
      }
    }
  }

  private void onPreviewClick(int position, View view) {
    // Without a listener the tap changes nothing, not even the selection.
    if (listener != null) {
      // AudioLoader.selectItem runs and the list redraws before onItemPlay, so the listener sees the
      // changed list state.
      AudioLoader.selectItem(position, audioList);
      notifyDataSetChanged();
      listener.onItemPlay(position);
    }
  }

  public int getSelectedPosition() {
    return selectedPosition;
  }

  @Override
  @SuppressLint("RecyclerView")
  public void onBindViewHolder(AudioViewHolder holder, int position) {
    // After an ad row is bound, the code falls through so the same row also gets the audio
    // bindings below. The cast holds because onCreateViewHolder makes an AdViewHolder for TYPE_AD.
    // Ads wrap by modulo: with 3 ads, position 8 (8 % 7 = 1) uses ad 8 % 3 = 2.
    int viewType = getItemViewType(position);
    if (viewType == TYPE_AD) {
      // With no ads loaded the ad view is hidden, but the row's audio fields are still filled.
      if (!adList.isEmpty()) {
        UnifiedNativeAd nativeAd = adList.get(position % adList.size());
        NativeAdBinder.populateAdView(nativeAd, ((AdViewHolder) holder).adView);
      } else {
        ((AdViewHolder) holder).adView.setVisibility(View.GONE);
      }
    }
    ModelAudio audio = audioList.get(position);
    // The connector lines hide at the list ends. A one-item list takes the position 0 branch, so
    // its bottom view stays visible.
    if (position == 0) {
      holder.topView.setVisibility(View.GONE);
      holder.bottomView.setVisibility(View.VISIBLE);
    } else if (position == audioList.size() - 1) {
      holder.topView.setVisibility(View.VISIBLE);
      holder.bottomView.setVisibility(View.GONE);
    } else {
      holder.topView.setVisibility(View.VISIBLE);
      holder.bottomView.setVisibility(View.VISIBLE);
    }
    if (audio.isSelected) {
      holder.waveBar.setVisibility(View.VISIBLE);
      holder.numberText.setVisibility(View.INVISIBLE);
      holder.waveBar.setPlaying(!stopped);
    } else {
      holder.waveBar.setVisibility(View.INVISIBLE);
      holder.numberText.setVisibility(View.VISIBLE);
      holder.numberText.setText("" + (position + 1));
    }
    // The extension is the text after the last dot. "song.final.mp3" splits into three parts and
    // shows "mp3"; "song" or "song." gives a single part, so only duration and size are shown.
    String name = new java.io.File(audio.path).getName();
    String[] array = name.split("\\.");
    if (array.length >= 2) {
      String type = array[array.length - 1];
      holder.timeText.setText((audio.durationText + "   " + audio.sizeText + "   " + type));
    } else {
      holder.timeText.setText((audio.durationText + "   " + audio.sizeText));
    }
    holder.nameText.setText(new File(audio.path).getName());
    // The lambdas capture the position at bind time, so callbacks report that index until the row
    // is bound again.
    holder.effectView.setOnClickListener(view -> onEffectClick(position, view));
    holder.centerView.setOnClickListener(view -> onPreviewClick(position, view));
  }

  @Override
  public AudioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // AdViewHolder extends AudioViewHolder, so the audio field lookups also run on the ad layout.
    if (viewType == TYPE_AD) {
      View view = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.item_available_ad, parent, false);
      return new AdViewHolder(view);
    } else {
      View view = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.item_available, parent, false);
      return new AudioViewHolder(view);
    }
  }

  public void setListener(AvailableAudioListener listener) {
    this.listener = listener;
  }

  public void setStopped(boolean stopped) {
    this.stopped = stopped;
  }

  @Override
  public int getItemCount() {
    // Ad rows are not extra entries; the count is just the audio list size.
    return audioList.size();
  }

  // Every seventh row, starting at position 1, carries a native ad.
  @Override
  public int getItemViewType(int position) {
    if ((position % 7) == 1) {
      return TYPE_AD;
    }
    return TYPE_AUDIO;
  }

  /**
   * onItemSelect fires only after the effect checks pass; onItemPlay fires after the selection has
   * been updated and the list redrawn.
   */
  public interface AvailableAudioListener {

    void onItemSelect(int position);

    void onItemPlay(int position);
  }

  public class AudioViewHolder extends RecyclerView.ViewHolder {

    TextView numberText;
    TextView nameText;
    TextView sizeText;
    TextView timeText;
    View effectView;
    View topView;
    View bottomView;
    View centerView;
    private WaveBar waveBar;

    public AudioViewHolder(View itemView) {
      super(itemView);
      numberText = itemView.findViewById(R.id.tvNumberAudio);
      nameText = itemView.findViewById(R.id.tvNameAudio);
      sizeText = itemView.findViewById(R.id.tvSizeAudio);
      timeText = itemView.findViewById(R.id.tvTimeAudio);
      effectView = itemView.findViewById(R.id.viewEffectAudio);
      waveBar = itemView.findViewById(R.id.viewWave);
      topView = itemView.findViewById(R.id.viewTop);
      bottomView = itemView.findViewById(R.id.viewBottom);
      centerView = itemView.findViewById(R.id.viewCenter);
    }
  }

  /**
   * Adds only the ad view lookup on top of the inherited audio view lookups.
   */
  public class AdViewHolder extends AudioViewHolder {
    UnifiedNativeAdView adView;

    AdViewHolder(View view) {
      super(view);
      adView = view.findViewById(R.id.ad_view);
    }
  }
}
