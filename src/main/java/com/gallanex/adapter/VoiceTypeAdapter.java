/*
 * Shows voice effects whose items, count and icons are read from VoiceEffectManager.getInstance()
 * for this context on each call, so the adapter keeps no list of its own. The constructor runs
 * initVoiceTypes to give each item a colour index, which bindVoiceItem turns into a background.
 * Row, play and save taps pass through one shared 300 ms debounce before reaching the listener,
 * and a save also checks storage first. selectVoice and clearSelection set the items' enabled
 * flags, which the next bind shows as play or pause icons.
 */
package com.gallanex.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.audio.voicechanger.music.editor.R;
import com.gallanex.model.ListItem;
import com.gallanex.util.AppUtil;
import com.gallanex.util.PrefKeys;
import com.gallanex.util.VoiceEffectManager;

public class VoiceTypeAdapter extends RecyclerView.Adapter<VoiceTypeAdapter.VoiceTypeViewHolder> {

  private static final String UPDATE_CUSTOM_KEY = "update_custom";
  private VoiceTypeListener listener;
  private Context context;
  private SharedPreferences preferences;
  /**
   * Shared by all three click handlers, so a tap on one control within 300 ms of an accepted tap
   * on another is dropped too.
   */
  private long lastClickTime = 0;

  public VoiceTypeAdapter(Context context) {
    this.context = context;
    initVoiceTypes();
  }

  // Ignores clicks that follow the previous accepted one within 300 ms.
  private boolean isClickAllowed() {
    long timeSinceLastClick = System.currentTimeMillis() - lastClickTime;
    if (timeSinceLastClick > 300L) {
      lastClickTime = System.currentTimeMillis();
      return true;
    }
    return false;
  }

  private void onSelectClick(int position, View view) {
    // isClickAllowed runs first, so an accepted click updates the timestamp even when no listener
    // is set.
    if (isClickAllowed() && listener != null) {
      // The boolean tells the listener which control was used: true for the whole row, false for
      // the play button.
      listener.onSelectTypeVoiceListener(position, true);
    }
  }

  private void onPlayClick(int position, View view) {
    if (isClickAllowed() && listener != null) {
      listener.onSelectTypeVoiceListener(position, false);
    }
  }

  private void onSaveClick(int position, View view) {
    if (isClickAllowed()) {
      // The storage check runs before the listener is called; the 20 MB in the message is a
      // literal here.
      if (AppUtil.isStorageLow()) {
        Toast.makeText(context,
            context.getString(R.string.no_space_left_on_device1)
                + " " + 20 + "MB " + context.getString(R.string.no_space_left_on_device2),
            Toast.LENGTH_SHORT).show();
      } else {
        if (listener != null) {
          listener.onSaveTypeVoiceListener(position);
        }
      }
    }
  }

  /**
   * Enables only the item at position and disables all the others; a position outside the list
   * disables every item. It does not notify, so the caller must refresh the list.
   */
  public void selectVoice(int position) {
    int quantity = VoiceEffectManager.getInstance().getVoiceItems(context).size();
    for (int i = 0; i < quantity; i++) {
      ListItem item = VoiceEffectManager.getInstance().getVoiceItem(context, i);
      if (item != null) {
        item.enabled = i == position;
      }
    }
  }

  // Assigns each item a background colour index from 1 to 5.
  public void initVoiceTypes() {
    // The order of the checks decides ties: 0→5 (0 % 5 == 0), 1→1, 2→2, 3→3, 4→4, 5→5, 6→3, 7→1,
    // 8→4, 10→5.
    int quantity = VoiceEffectManager.getInstance().getVoiceItems(context).size();
    for (int i = 0; i < quantity; i++) {
      ListItem item = VoiceEffectManager.getInstance().getVoiceItems(context).get(i);
      if (item != null) {
        if (i % 5 == 0) {
          item.index = 5;
        } else if (i % 4 == 0) {
          item.index = 4;
        } else if (i % 3 == 0) {
          item.index = 3;
        } else if (i % 2 == 0) {
          item.index = 2;
        } else {
          item.index = 1;
        }
      }
    }
  }

  @Override
  public void onBindViewHolder(VoiceTypeViewHolder holder, int position) {
    ListItem item = VoiceEffectManager.getInstance().getVoiceItem(context, position);
    preferences = context.getSharedPreferences(PrefKeys.PREF_NAME, Context.MODE_PRIVATE);
    if (item != null) {
      // When holder.getAdapterPosition() is 0 the row gets the equalizer icon, otherwise the save icon; the update
      // button is hidden either way.
      if (holder.getAdapterPosition() == 0) {
        holder.updateButton.setVisibility(View.GONE);
        holder.saveButton.setImageResource(R.drawable.ic_equalizer);
      } else {
        holder.updateButton.setVisibility(View.GONE);
        holder.saveButton.setImageResource(R.drawable.ic_save);
      }
      bindVoiceItem(holder, item, position);
      // The lambdas capture the bound position, which is then passed straight to the listener.
      holder.itemView.setOnClickListener(view -> onSelectClick(position, view));
      holder.playButton.setOnClickListener(view -> onPlayClick(position, view));
      holder.saveButton.setOnClickListener(view -> onSaveClick(position, view));
    }
  }

  @Override
  public VoiceTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(context).inflate(R.layout.item_voice, null, false);
    return new VoiceTypeViewHolder(view);
  }

  /**
   * Sets every item to disabled, so after a refresh each row shows the ic_pause_change icon.
   */
  public void clearSelection() {
    int quantity = VoiceEffectManager.getInstance().getVoiceItems(context).size();
    for (int i = 0; i < quantity; i++) {
      ListItem item = VoiceEffectManager.getInstance().getVoiceItem(context, i);
      if (item != null) {
        item.enabled = false;
      }
    }
  }

  public void bindVoiceItem(VoiceTypeViewHolder holder, ListItem item, int position) {
    int colorIndex = item.index;
    // Because initVoiceTypes stores values 1 to 5, each value matches its own branch: 5 blue, 4
    // green, 3 pink, 2 purple, 1 violet.
    if (colorIndex % 5 == 0) {
      holder.backgroundImage.setImageResource(R.drawable.bg_blue);
    } else if (colorIndex % 4 == 0) {
      holder.backgroundImage.setImageResource(R.drawable.bg_green);
    } else if (colorIndex % 3 == 0) {
      holder.backgroundImage.setImageResource(R.drawable.bg_pink);
    } else if (colorIndex % 2 == 0) {
      holder.backgroundImage.setImageResource(R.drawable.bg_purple);
    } else {
      holder.backgroundImage.setImageResource(R.drawable.bg_violet);
    }
    // When getVoiceIcon returns -1, the image view keeps whatever drawable it already had.
    int drawable = VoiceEffectManager.getInstance().getVoiceIcon(context, position);
    if (drawable != -1) {
      holder.voiceImage.setImageResource(drawable);
    }
    holder.nameText.setText(item.label);
    if (item.enabled) {
      holder.playButton.setImageResource(R.drawable.ic_play_change);
    } else {
      holder.playButton.setImageResource(R.drawable.ic_pause_change);
    }
  }

  public void setListener(VoiceTypeListener listener) {
    this.listener = listener;
  }

  @Override
  public int getItemCount() {
    // Asks the manager on every call, so the count follows its current list size.
    return VoiceEffectManager.getInstance().getVoiceItems(context).size();
  }

  public interface VoiceTypeListener {

    void onSelectTypeVoiceListener(int position, boolean enabled);

    void onSaveTypeVoiceListener(int position);
  }

  public class VoiceTypeViewHolder extends RecyclerView.ViewHolder {

    TextView nameText;

    AppCompatImageView playButton;
    AppCompatImageView saveButton;
    AppCompatImageView updateButton;
    AppCompatImageView backgroundImage;
    AppCompatImageView voiceImage;

    public VoiceTypeViewHolder(View itemView) {
      super(itemView);
      nameText = itemView.findViewById(R.id.tvNameVoice);
      playButton = itemView.findViewById(R.id.ivPlay);
      saveButton = itemView.findViewById(R.id.ivSave);
      updateButton = itemView.findViewById(R.id.ivUpdate);
      backgroundImage = itemView.findViewById(R.id.bgVoiceChange);
      voiceImage = itemView.findViewById(R.id.ivVoiceChange);
    }
  }
}
