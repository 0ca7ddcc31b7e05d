/*
 * Lists saved recordings in a RecyclerView in which every row maps to savedList.get(position).
 * Rows whose position modulo 7 is 1 inflate an ad layout, bind a native ad from the list that
 * t0.e().d() returned at construction, and then also receive the recording bindings. bindItem sets
 * the optional day header, the connector lines, the number or wave bar, the name and the details
 * line. A tap on the row centre flags the item, calls MediaUtil.setSelection, redraws, and then
 * calls onPlay; the options view forwards to onOptionsClick.
 */
package com.gallanex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.audio.voicechanger.music.editor.R;
import com.bsoft.core.t0;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.gallanex.customview.WaveBar;
import com.gallanex.model.ModelSave;
import com.gallanex.util.MediaUtil;
import com.gallanex.util.NativeAdBinder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SavedAudioAdapter extends RecyclerView.Adapter<SavedAudioAdapter.SavedAudioViewHolder> {

  private static final int TYPE_AUDIO = 0;
  private static final int TYPE_AD = 1;
  private static int HEADER_VISIBLE = 1;
  private static int FOOTER_VISIBLE = 2;
  private List<ModelSave> savedList = new ArrayList<>();
  private Context context;
  private SavedAudioListener listener;
  private List<UnifiedNativeAd> adList;

  /**
   * One flag shared by all rows; only selected rows read it, to decide whether the wave bar
   * animates. A play tap and setPlaying both set it.
   */
  private boolean playing;

  public SavedAudioAdapter(Context context, List<ModelSave> savedList) {
    this.context = context;
    this.savedList = savedList;
    adList = t0.e().d();
  }

  private void bindItem(SavedAudioViewHolder holder, int position) {
    ModelSave save = savedList.get(position);
    // A header shows only on items flagged showHeader, so grouping is decided by whoever builds
    // savedList.
    if (save.showHeader) {
      holder.sectionTitle.setText(save.dayLabel);
      holder.sectionView.setVisibility(View.VISIBLE);
    } else {
      holder.sectionView.setVisibility(View.GONE);
    }
    // The connector lines hide at the list ends; a one-item list takes the position 0 branch.
    if (position == 0) {
      holder.topView.setVisibility(View.GONE);
      holder.bottomView.setVisibility(View.VISIBLE);
    } else if (position == savedList.size() - 1) {
      holder.topView.setVisibility(View.VISIBLE);
      holder.bottomView.setVisibility(View.GONE);
    } else {
      holder.topView.setVisibility(View.VISIBLE);
      holder.bottomView.setVisibility(View.VISIBLE);
    }

    // The wave bar animation follows the shared playing flag, not any state of the item itself.
    if (save.isSelected) {
      if (playing) {
        holder.waveBar.setPlaying(true);
      } else {
        holder.waveBar.setPlaying(false);
      }
      holder.waveBar.setVisibility(View.VISIBLE);
      holder.numberText.setVisibility(View.INVISIBLE);
    } else {
      holder.waveBar.setVisibility(View.INVISIBLE);
      holder.numberText.setVisibility(View.VISIBLE);
      holder.numberText.setText("" + (position + 1));
    }

    holder.nameText.setText(new File(save.path).getName());

    // The extension is the text after the last dot: "voice.m4a" shows "m4a", and a name with no
    // dot leaves the type out.
    String[] array = new File(save.path).getName().split("\\.");
    if (array.length >= 2) {
      String type = array[array.length - 1];
      holder.timeText.setText((save.durationText + "   " + save.sizeText + "   " + type));
    } else {
      holder.timeText.setText((save.durationText + "   " + save.sizeText));
    }
    // Both lambdas capture the position at bind time, and the play lambda also captures this row's
    // ModelSave object.
    holder.showSheetView.setOnClickListener(view -> onOptionsClick(position, view));
    holder.centerView.setOnClickListener(view -> onPlayClick(save, position, view));
  }

  private void onOptionsClick(int position, View view) {
    if (listener != null) {
      listener.onOptionsClick(position);
    }
  }

  /**
   * Without a listener nothing changes. Otherwise playing and the item's isSelected are set before
   * MediaUtil.setSelection runs on the whole list; the redraw then happens before onPlay, so the
   * listener sees the updated rows.
   */
  private void onPlayClick(ModelSave save, int position, View view) {
    if (listener != null) {
      playing = true;
      save.isSelected = true;
      MediaUtil.setSelection(savedList, position);
      notifyDataSetChanged();
      listener.onPlay(position);
    }
  }

  @Override
  public void onBindViewHolder(SavedAudioViewHolder holder, int position) {
    // An ad row binds its ad and then falls through to bindItem. Ads wrap by modulo: with 2 ads,
    // position 15 (15 % 7 = 1) uses ad 15 % 2 = 1.
    int viewType = getItemViewType(position);
    if (viewType == TYPE_AD) {
      if (!adList.isEmpty()) {
        UnifiedNativeAd nativeAd = adList.get(position % adList.size());
        NativeAdBinder.populateAdView(nativeAd, ((SavedAdViewHolder) holder).adView);
      } else {
        ((SavedAdViewHolder) holder).adView.setVisibility(View.GONE);
      }
    }
    bindItem(holder, position);
  }

  @Override
  public SavedAudioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if (viewType == TYPE_AD) {
      View view = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.item_save_audio_ad, parent, false);
      return new SavedAdViewHolder(view, false);
    } else {
      View view = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.item_save_audio, parent, false);
      return new SavedAudioViewHolder(view, false);
    }
  }

  public void setListener(SavedAudioListener listener) {
    this.listener = listener;
  }

  /**
   * Does not notify the adapter; the wave bars change only once rows are rebound.
   */
  public void setPlaying(boolean playing) {
    this.playing = playing;
  }

  @Override
  public int getItemCount() {
    // Ad rows replace nothing and add nothing; the count is the saved list size.
    return (savedList.size());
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
   * onPlay fires after the selection and redraw; onOptionsClick passes the row position only.
   */
  public interface SavedAudioListener {

    void onPlay(int position);

    void onOptionsClick(int position);
  }

  public class SavedAudioViewHolder extends RecyclerView.ViewHolder {

    TextView sectionTitle;
    TextView numberText;
    TextView nameText;
    TextView sizeText;
    TextView timeText;
    View showSheetView;
    View topView;
    View bottomView;
    View centerView;
    private View sectionView;
    private WaveBar waveBar;

    public SavedAudioViewHolder(View itemView, boolean section) {
      super(itemView);
      sectionView = itemView.findViewById(R.id.view_section);
      sectionTitle = itemView.findViewById(R.id.section_title);
      numberText = itemView.findViewById(R.id.tvNumberAudio);
      nameText = itemView.findViewById(R.id.tvNameAudio);
      sizeText = itemView.findViewById(R.id.tvSizeAudio);
      timeText = itemView.findViewById(R.id.tvTimeAudio);
      showSheetView = itemView.findViewById(R.id.viewShowBottomSheet);
      waveBar = itemView.findViewById(R.id.viewWave);
      topView = itemView.findViewById(R.id.viewTop);
      bottomView = itemView.findViewById(R.id.viewBottom);
      centerView = itemView.findViewById(R.id.viewCenter);
    }
  }

  /**
   * Adds the ad view lookup; the inherited lookups also run on the ad layout.
   */
  class SavedAdViewHolder extends SavedAudioViewHolder {

    UnifiedNativeAdView adView;

    SavedAdViewHolder(View view, boolean section) {
      super(view, section);
      adView = view.findViewById(R.id.ad_view);
    }
  }
}
