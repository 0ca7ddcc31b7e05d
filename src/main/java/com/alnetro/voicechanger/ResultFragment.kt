/*
 * Lets the user apply voice effects to one audio file, hear them through an FMOD preview player,
 * and export the chosen effect to an mp3 in the record directory. init reads the source path from
 * the arguments, builds the preview player on a worker thread and fills a three-column effect
 * grid. Tapping an effect swaps the effect on the preview player. Saving asks for a file name,
 * releases the preview player, and renders the effect into a temp file with a separate export
 * player. On success the temp file is renamed to the chosen name, a PreviewFragment opens, and the
 * preview player is rebuilt. The export thread and the UI share isCancelable, isCancelSave and the
 * companion flag creatingActivity.
 */
package com.alnetro.voicechanger

import android.annotation.SuppressLint
import android.content.Intent
import android.media.MediaScannerConnection
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.audio.voicechanger.music.editor.R
import com.btbapps.core.bads.AdManager
import com.btbapps.core.utils.Analytics
import com.gallanex.activity.PremiumActivity
import com.gallanex.adapter.BaseRecyclerAdapter
import com.gallanex.adapter.EffectListAdapter
import com.gallanex.activity.MainActivity
import com.gallanex.customview.CustomToast
import com.gallanex.dialog.InputDialog
import com.gallanex.fragment.BaseFragment
import com.gallanex.fragment.CustomEditorFragment
import com.gallanex.fragment.PreviewFragment
import com.gallanex.fragment.SaveProgressDialog
import com.gallanex.model.EffectModel
import com.gallanex.util.BillingManager
import com.gallanex.util.EffectManager
import com.gallanex.util.AppLog
import com.gallanex.util.AppUtil
import com.gallanex.util.AudioFileUtils
import com.gallanex.util.MediaUtil
import com.gallanex.util.MyApplication
import dw.fmodandroid.DWNativeFmodPlayer
import dw.fmodandroid.FmodPlayer
import org.fmod.FMOD
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.ceil

/**
 * Receives taps on effect items through TypeVoiceListener, and purchase results through
 * PurchaseListener so the grid can redraw its premium state.
 */
class ResultFragment : BaseFragment(), BaseRecyclerAdapter.TypeVoiceListener,
    BillingManager.PurchaseListener {

    companion object {
        /**
         * applyInputFileName rejects a file name when any of these strings occurs anywhere in it.
         */
        @JvmField
        val listSpecialCharacter = arrayOf("%", "/", "#", "^", ":", "?", ",", "{", "}", "]", "[", "<", ">", "~", "-", "\\")
        private const val TAG = "FMOD"
        private const val TYPE_SAVE = 0
        /**
         * Set true in init and false in onDestroyView. While false, dimissProgressDialog and
         * renameFileSave do nothing, so export callbacks that arrive after the view is gone skip
         * the rename and the UI. It lives in the companion object, so every instance shares it.
         */
        var creatingActivity = false
        var isError = false
        /**
         * Cleared when the custom editor opens and when it is dismissed; this class never reads
         * it.
         */
        var isStopMusic = false

        @JvmStatic
        fun newInstance(): ResultFragment {
            return ResultFragment()
        }
    }

    private var adapter: BaseRecyclerAdapter<*>? = null
    private var effectModel: EffectModel? = null
    /**
     * Exists only during a save and is released when the export ends or fails to start.
     * previewPlayer is null for that whole span, so the preview controls do nothing.
     */
    private var exportPlayer: FmodPlayer? = null
    private var previewPlayer: FmodPlayer? = null

    /**
     * Both defaults are replaced in init: filePath by the fragment argument, and mTempDstPath by
     * createOutputFile.
     */
    private var filePath = "inp"
    private var mTempDstPath = "out"
    private val mHandler = Handler(Looper.getMainLooper())
    /**
     * Final destination of the export, set by applyInputFileName before each save.
     */
    private var mExportPath = ""

    private var btnSave: ImageView? = null
    private var viewLoading: View? = null
    /**
     * Stays false until the export player reports ready, so a cancel from the save dialog is
     * ignored before that point and again after a successful export.
     */
    private val isCancelable = AtomicBoolean(false)

    private var tvTimeEnd: TextView? = null
    private var ivPlay: ImageView? = null
    private var ivPreview: ImageView? = null
    private var seekBar: SeekBar? = null
    private var tvCurrent: TextView? = null
    private var duration: String? = ""
    /**
     * Index of the effect last loaded into the preview. onSelectTypeVoiceListener compares against
     * it to choose between toggling playback and switching effect. It starts at 0.
     */
    private var indexPlaying: Int = 0
    private var title: String? = null
    /**
     * Set by the dialog's cancel handler and reset on each save request. renameFileSave reads it
     * and deletes the outputs instead of publishing them.
     */
    private var isCancelSave:Boolean =false
    private var progressSave: SaveProgressDialog?=null

    /**
     * Adds the editor on top of this fragment instead of replacing it, so this fragment and its
     * players stay alive underneath. The editor receives the source path and the title.
     */
    private fun addFragmentCustom() {
        val bundle = Bundle()
        bundle.putString("path_custom", filePath)
        bundle.putString("key_title", title)
        activity?.supportFragmentManager?.beginTransaction()
            ?.setCustomAnimations(
                R.anim.slide_right_enter, R.anim.slide_right_exit,
                R.anim.slide_right_enter, R.anim.slide_right_exit
            )
            ?.add(
                R.id.main_container,
                CustomEditorFragment.newInstance(bundle).withDismissCallback {
                    isStopMusic = false
                },
                ResultFragment::class.java.name
            )
            ?.addToBackStack(null)
            ?.commit()
        (activity as? MainActivity)?.showInterstitialAd(false)
    }

    /**
     * The name is trimmed of characters <= ' ' (spaces and control characters) before use. For
     * example, " my clip " becomes "<record dir>/my clip.mp3". A name such as "a-b" is rejected
     * because it contains "-". An existing file is never overwritten: the user only gets a toast.
     * Otherwise the export runs with the current effect's index, or 0 if no effect is set.
     */
    private fun applyInputFileName(name: String) {
        mExportPath = "${AudioFileUtils.getRecordDirectory()}${File.separator}${name.trim { it <= ' ' }}.mp3"
        val fileName = "${name.trim { it <= ' ' }}.mp3"
        var isFileNameContainSpecialCharacter = false
        listSpecialCharacter.forEach { element ->
            if (fileName.contains(element)) {
                isFileNameContainSpecialCharacter = true
            }
        }
        if (isFileNameContainSpecialCharacter) {
            CustomToast.display(context, getString(R.string.file_can_not_contain_special_character))
            return
        }
        val file = File(mExportPath)
        if (file.exists()) {
            CustomToast.display(context, getString(R.string.file_name_is_exist))
        } else {
            saveAudioByEffectIndex(effectModel?.index ?: 0)
        }
    }

    /**
     * Every export reuses the same temp path, export.mp3. On success that file is renamed away; on
     * cancel it is deleted.
     */
    private fun createOutputFile(): String {
        val path = AudioFileUtils.getTempDirectory(requireContext())
        AudioFileUtils.ensureDirectoryExists(path)
        return File(path, "export.mp3").absolutePath
    }

    /**
     * The cancel handler sets isCancelSave before cancelling the export. If the export has already
     * finished, renameFileSave still sees the flag and discards the output.
     */
    internal fun createSaveDialog() {
        // Cancelling the dialog only aborts the export once the export player is ready
        progressSave  = SaveProgressDialog(context) {
                if (isCancelable.get()) {
                    isCancelSave =true
                    exportPlayer?.cancelExport()
                    progressSave?.dismiss()
                }

        }.apply {
            setProgress(0)
        }
        progressSave?.show()
    }

    /**
     * The default name is a yyyy_MM_dd_HH_mm_ss timestamp, an underscore and the effect name. A
     * null result from the dialog is ignored.
     */
    private fun dialogSelectLocalSaveFile() {
        val view: View = layoutInflater.inflate(R.layout.dialog_save_file, null)
        AlertDialog.Builder(requireContext())
            .setView(view)
        val timeStamp = SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault()).format(Date())
        InputDialog.newInstance(
            "TYPE_DIALOG_SAVE",
            "${timeStamp}_${effectModel?.name}"
        ) { name ->
            name?.let { applyInputFileName(it) }
        }.show(parentFragmentManager, InputDialog::class.simpleName)
    }

    /**
     * Sets the paused icon first, so with no player only the icon changes.
     */
    private fun pauseAudio() {
        ivPlay?.setImageResource(R.drawable.ic_pause_play)
        previewPlayer?.togglePlayer(FmodPlayer.FPlayerToggle.PLAYER_PAUSE.ordinal)
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun playFile(item: EffectModel) {
        if (previewPlayer?.hasStarted() == true) {
            if (previewPlayer?.isPaused() == true) {
                startAudio(item.index)
                indexPlaying = item.index
            } else {
                pauseAudio()
            }
        } else {
            startAudio(item.index)
            indexPlaying = item.index
        }
    }

    /**
     * The icon changes only when a player exists.
     */
    private fun resumeAudio() {
        if (previewPlayer != null) {
            previewPlayer?.togglePlayer(FmodPlayer.FPlayerToggle.PLAYER_RESUME.ordinal)
            ivPlay?.setImageResource(R.drawable.ic_play_change)
        }
    }

    /**
     * The preview player is stopped, closed, released and nulled before the export player is
     * built. initPreviewPlayer rebuilds it when the export ends or when initExport fails.
     */
    private fun saveAudio(effectIndex: Int) {
        Analytics.logEvent("save_audio_effect_"+effectModel?.name?.replace(" ","_")?.lowercase())
        viewLoading?.visibility = View.VISIBLE
        isCancelable.set(false)
        previewPlayer?.stopPlayer()
        previewPlayer?.closePlayer()
        previewPlayer?.releasePlayer()
        previewPlayer = null
        isCancelable.set(false)
        // The export runs off the main thread; UI updates are posted back through mHandler
        Executors.newCachedThreadPool().execute {
            exportPlayer = FmodPlayer(true, object : DWNativeFmodPlayer.FPlayerListener {
                override fun onPlayComplete() {}
                @SuppressLint("SetTextI18n")
                override fun onPlayProgress(progress: Float) {}
                override fun onExportProgress(progress: Float) {
                    // The 0..1 export progress is mapped by ceil(p * 99). For example, 0.5 gives
                    // ceil(49.5) = 50 and 1.0 gives 99. 100 is shown only from the success branch
                    // below.
                    mHandler.post { updateProgressDialog(ceil(progress * 99.0f).toInt()) }
                }

                // This runs on the export player's callback thread, so renameFileSave does its
                // file work there and posts its UI work through mHandler. A cancel deletes the
                // .wav sidecar, the temp file and the export path. A failure toast appears only
                // when the export was not cancelled. In every case the export player is released
                // and the preview player is rebuilt with the current effect.
                override fun onExportDone(isSuccess: Boolean, isCancel: Boolean) {
                    if (isSuccess) {
                        isCancelable.set(false)
                        renameFileSave()
                        mHandler.post {
                            updateProgressDialog(100)
                            dimissProgressDialog()
                        }
                    } else{
                        if(isCancel){
                            deleteOldFile()
                            File(mTempDstPath).delete()
                            File(mExportPath).delete()
                        }

                        mHandler.post {
                            dimissProgressDialog()
                            if(!isCancel){
                                CustomToast.display(requireContext(), getString(R.string.export_failed))
                            }

                        }
                    }
                    exportPlayer?.stopPlayer()
                    exportPlayer?.closePlayer()
                    exportPlayer?.releasePlayer()
                    exportPlayer = null
                    initPreviewPlayer(effectModel?.index?:0)
                    Analytics.logEvent("save_audio_done_"+effectModel?.name?.replace(" ","_")?.lowercase())

                }

                // After a 10 ms delay on the main thread, the loading view is replaced by the
                // progress dialog. Only then does cancelling become possible.
                override fun onPlayerReady(isSuccess: Boolean) {
                    mHandler.postDelayed({
                        viewLoading?.visibility = View.GONE
                        createSaveDialog()
                        isCancelable.set(true)
                    }, 10)
                }

                override fun onPlayerFailed() {
                    mHandler.post {
                        CustomToast.display(requireContext(), getString(R.string.export_failed))
                        viewLoading?.visibility = View.GONE
                        dimissProgressDialog()
                        Analytics.logEvent("save_audio_failed_"+effectModel?.name?.replace(" ","_")?.lowercase())
                    }
                }
            })
            // Renders filePath with the given effect into the temp path. initExport returning
            // false skips startExport entirely.
            if (exportPlayer?.initExport(mTempDstPath, filePath, effectIndex) == true) {
                exportPlayer?.startExport()
            } else {
                exportPlayer?.stopPlayer()
                exportPlayer?.closePlayer()
                exportPlayer?.releasePlayer()
                exportPlayer = null
                // The preview player was torn down above; it is rebuilt as after an export.
                initPreviewPlayer(effectModel?.index ?: 0)
            }
        }
    }


    /**
     * Does nothing at all when the source file is missing; the user gets no message.
     */
    private fun saveAudioByEffectIndex(effectIndex: Int) {
        val file = File(filePath);
        if (file.exists()) {
            saveAudio(effectIndex)
        }
    }

    /**
     * The seek bar's max and the end-time label both come from the duration in milliseconds. Seek
     * bar progress is therefore a millisecond position, matching onPlayProgress and seekPlayer.
     * With no player both use 0.
     */
    @SuppressLint("SetTextI18n")
    private fun startAudio() {
        previewPlayer?.startPlayer()
        ivPlay?.setImageResource(R.drawable.ic_play_change)
        tvTimeEnd?.text = AppUtil.formatDuration(previewPlayer?.getDurationPlayerMs() ?: 0L)
        seekBar?.max = previewPlayer?.getDurationPlayerMs()?.toInt() ?: 0
    }

    /**
     * Pauses first, then asks for confirmation. Only a confirmed exit pops the back stack, and the
     * interstitial appears only when AdManager allows ads.
     */
    fun backFragment() {
        if (isAdded) {
            pauseAudio()
            InputDialog.newInstance(
                "TYPE_DIALOG_EXIT",
                "",
            ) {
                activity?.supportFragmentManager?.popBackStack()
                if (AdManager.getInstance().canShowAds()) {
                    (activity as? MainActivity)?.showInterstitialAd(false)
                }
            }.show(childFragmentManager, InputDialog::class.simpleName)
        }
    }

    /**
     * Targets the temp path with its extension removed by MediaUtil.removeExtension and "_.wav"
     * appended.
     */
    fun deleteOldFile() {
        val file = File("${MediaUtil.removeExtension(mTempDstPath)}_.wav")
        AppLog.logError("FILEDELELLE 2 ${file.path} ${file.exists()}")
        if (file.exists()) {
            file.delete()
        }
    }

    /**
     * Clearing progressSave here makes later updateProgressDialog calls do nothing.
     */
    fun dimissProgressDialog() {
        if (creatingActivity) {
            if (progressSave?.isShowing() == true) {
                progressSave?.dismiss();
                progressSave  = null
            }
        }
    }

    /**
     * effectModel is set before initPreviewPlayer so the preview starts with the first effect's
     * index. Without arguments, no preview player is built and the playback controls do nothing.
     */
    override fun init() {
        viewLoading = findViewById<View>(R.id.view_loading)
        viewLoading?.visibility = View.VISIBLE
        try {
            // If the effect list is empty, effectModel stays null. Save then shows
            // pls_choose_effect.
            effectModel = EffectManager.instance.getEffectsList()[0]
        } catch (exception: Exception) {
        }
        if (arguments != null) {
            filePath = arguments?.getString("key_path_file_change_voice") ?: filePath
            duration = arguments?.getString("key_duration_file_change_voice")
            title = arguments?.getString("key_title")
            initPreviewPlayer(effectModel?.index?:0)
        }
        findViewById<View>(R.id.ivBack).setOnClickListener(this)
        BillingManager.getInstance().addPurchaseListener(this)
        val tvName = findViewById<TextView>(R.id.tvNameDetail)
        val listView = findViewById<RecyclerView>(R.id.listTypeVoice)
        btnSave = findViewById<ImageView>(R.id.iv_save)
        ivPlay = findViewById<ImageView>(R.id.iv_play)
        ivPreview = findViewById<ImageView>(R.id.iv_preview)
        seekBar = findViewById<SeekBar>(R.id.seekbar)
        tvTimeEnd = findViewById<TextView>(R.id.tv_end_time)
        tvCurrent = findViewById<TextView>(R.id.tv_time)
        tvTimeEnd?.text = duration
        btnSave?.visibility = View.VISIBLE
        adapter = EffectListAdapter(context).apply {
            setTypeVoiceListener(this@ResultFragment)
        }
        listView.layoutManager = GridLayoutManager(context, 3)
        listView.adapter = adapter
        tvName.text = title
        creatingActivity = true
        // Must run before any save, because saveAudio and deleteOldFile read mTempDstPath.
        mTempDstPath = createOutputFile()
        Analytics.logEvent("on_effect_screen")
        // Saving goes through onSaveTypeVoiceListener, so the premium check and the custom-effect
        // handling apply to the save button as well.
        btnSave?.setOnClickListener {
            if (effectModel == null) {
                CustomToast.display(context, getString(R.string.pls_choose_effect))
            } else if (AppUtil.isStorageLow()) {
                Toast.makeText(
                    context,
                    getString(R.string.no_space_left_on_device1) + " 20MB " + getString(R.string.no_space_left_on_device2),
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                effectModel?.let { onSaveTypeVoiceListener(it) }
            }
        }
        // Three cases: the player is not started, so it starts; it is paused, so it resumes; it is
        // playing, so it pauses.
        ivPlay?.setOnClickListener {
            if (previewPlayer?.hasStarted() == true) {
                if (previewPlayer?.isPaused() == true) {
                    resumeAudio()
                } else {
                    pauseAudio()
                }
            } else {
                startAudio()
            }
        }
        seekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {

            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            // Seeks only when the finger lifts, using the millisecond progress set from
            // getDurationPlayerMs.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                if (previewPlayer?.hasStarted() == true) {
                    previewPlayer?.seekPlayer(seekBar.progress.toLong())
                }
            }

        })
    }

    override fun onClick(view: View) {
        if (view.id == R.id.ivBack) {
            requireActivity().onBackPressed()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?):
        View? {
        return inflater.inflate(R.layout.fragment_play_audio, container, false)
    }

    /**
     * Each player's mixer is resumed before the player is stopped, since onStop suspends it.
     * FMOD.close runs last, after both players are released.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        BillingManager.getInstance().removePurchaseListener(this)
        creatingActivity = false
        if (progressSave?.isShowing() == true) {
            progressSave?.dismiss();
            progressSave  = null
        }
        previewPlayer?.resumeMixer()
        previewPlayer?.stopPlayer()
        previewPlayer?.closePlayer()
        previewPlayer?.releasePlayer()

        exportPlayer?.resumeMixer()
        exportPlayer?.stopPlayer()
        exportPlayer?.closePlayer()
        exportPlayer?.releasePlayer()

        FMOD.close()
    }

    override fun onPause() {
        super.onPause()
        pauseAudio()
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onSaveTypeVoiceListener(item: EffectModel) {
        if (item.isPremium && MyApplication.getInstance().isPremium.not()) {
            PremiumActivity.start(activity)
        } else {
            isCancelSave =false
            // Index -1 marks the custom-effect entry, which opens CustomEditorFragment instead of
            // the save dialog.
            if (item.index == -1) {
                pauseAudio()
                isStopMusic = false
                addFragmentCustom()
            } else {
                pauseAudio()
                dialogSelectLocalSaveFile()
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onSelectTypeVoiceListener(item: EffectModel) {
        if (item.index == -1) {
            pauseAudio()
            addFragmentCustom()
        } else {
            effectModel = item
            ivPreview?.setImageResource(item.iconRes)
            if (item.index == indexPlaying) {
                if (previewPlayer?.hasStarted() == true) {
                    if (previewPlayer?.isPaused() == true) {
                        resumeAudio()
                    } else {
                        pauseAudio()
                    }
                } else {
                    startAudio()
                }
            } else {
                startAudio(item.index)
                indexPlaying = item.index
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onPurchaseCompleted() {
        adapter?.notifyDataSetChanged()
    }

    override fun onPurchaseFailed() {
    }

    /**
     * Undoes the suspendMixer call made in onStop.
     */
    override fun onStart() {
        super.onStart()
        previewPlayer?.resumeMixer()
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onStop() {
        previewPlayer?.suspendMixer()
        pauseAudio()
        adapter?.notifyDataSetChanged()
        super.onStop()
    }

    /**
     * Called from the export thread after a successful export. UI work is posted to the main
     * thread, while the rename and deletes happen here.
     */
    fun renameFileSave() {
        if (creatingActivity) {
            val exportFile = File(mExportPath)
            if(isCancelSave){
                deleteOldFile()
                File(mTempDstPath).delete()
                File(mExportPath).delete()
                return
            }
            if (exportFile.exists()) {
                mHandler.post { CustomToast.display(context, getString(R.string.file_exist)) }
            } else {
                AppLog.logErrorWithTag("xxx", "File save path :$mTempDstPath" + "_____" + mExportPath)
                // Only a successful rename publishes the file. On Android 11 or later the file is
                // media-scanned and key_add_new_file is broadcast. On older versions the wav
                // sidecar is deleted and the file is registered through MediaUtil.addAudioFile.
                if (File(mTempDstPath).renameTo(File(mExportPath))) {
                    if (AudioFileUtils.isAndroid11OrLater()) {
                        MediaScannerConnection.scanFile(context, arrayOf(mExportPath), null) { path, uri ->
                            AppLog.logInfoTagged("zzz", uri.toString())
                        }
                        activity?.sendBroadcast(Intent("key_add_new_file"))
                    } else {
                        deleteOldFile()
                        MediaUtil.addAudioFile(requireContext(), mExportPath)
                    }
                    mHandler.post {
                        CustomToast.display(
                            requireContext(),
                            "${getString(R.string.create_file_voice_change)} $mExportPath"
                        )
                        // Opens the saved file in PreviewFragment, after the toast showing its
                        // path.
                        addFragment(PreviewFragment.newInstance(mExportPath))
                    }
                } else {
                    mHandler.post {
                        CustomToast.display(
                            requireContext(),
                            getString(R.string.failed_save_file)
                        )
                    }
                }
            }
        }
    }

    /**
     * Ignores updates while the dialog is null or hidden; exceptions are printed, not rethrown.
     */
    fun updateProgressDialog(progress: Int) {
        try {
            if (progressSave?.isShowing() == true) {
                progressSave?.setProgress(progress);
            }
        } catch (e: Exception) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the previous effect before adding the new one, then resumes a started player or
     * starts a fresh one.
     */
    private fun startAudio(effectIndex: Int) {
        previewPlayer?.removeEffect()
        previewPlayer?.addEffect(effectIndex)
        if (previewPlayer?.hasStarted()==true){
            resumeAudio()
        } else{
            startAudio()
        }

    }

    /**
     * The player is built on a worker thread, and its callbacks post to the main thread.
     * initPlayer returning anything but 0 releases and nulls the player, leaving the playback
     * controls inert.
     */
    internal fun initPreviewPlayer(effectIndex: Int) {
        Executors.newCachedThreadPool().execute {
            previewPlayer = FmodPlayer(false, object : DWNativeFmodPlayer.FPlayerListener {
                override fun onPlayComplete() {
                    mHandler.post {
                        ivPlay?.setImageResource(R.drawable.ic_pause_play)
                    }
                }

                // The progress argument is ignored; the current position in milliseconds drives
                // both the seek bar and the time label.
                override fun onPlayProgress(progress: Float) {
                    mHandler.post {
                        if (seekBar != null && previewPlayer != null) {
                             val currentTime = previewPlayer?.getCurrentPosMs() ?: 0L
                             seekBar?.progress = currentTime.toInt()
                             if(tvCurrent != null){
                                 tvCurrent?.text = AppUtil.formatDuration(currentTime)
                             }
                        }
                    }
                }

                override fun onPlayerReady(isSuccess: Boolean) {
                    mHandler.post {
                        viewLoading?.visibility = View.GONE
                    }
                }

                override fun onPlayerFailed() {
                    mHandler.post {
                        viewLoading?.visibility = View.GONE
                    }
                }
            })
            val playerStatus = previewPlayer?.initPlayer(filePath, effectIndex)
            if (playerStatus == null || playerStatus != 0) {
                previewPlayer?.releasePlayer()
                previewPlayer = null
            }
        }
    }
}
