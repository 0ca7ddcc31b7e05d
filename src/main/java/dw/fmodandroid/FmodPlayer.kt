/*
 * Wraps one native player handle and adds a progress loop on the Android main thread. The
 * constructor creates the handle, and every method passes it to the matching DWNativeFmodPlayer
 * call. Starting or resuming playback subscribes an RxJava interval that polls position and
 * duration every 10 ms and reports the ratio to the callback. Pausing, stopping, or a tick that
 * finds the player not playing disposes that subscription. Export mode uses initExport,
 * startExport and cancelExport instead of the playback calls.
 */
package dw.fmodandroid

import android.util.Log

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.disposables.SerialDisposable
import io.reactivex.rxjava3.functions.Consumer

import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * A callback passed here is installed through setCallback during construction, which also replaces
 * the shared listener in DWNativeFmodPlayer.
 */
class FmodPlayer(private val isExport: Boolean = false, private var playerCb: DWNativeFmodPlayer.FPlayerListener? = null) {
    /**
     * Holds the handle from nativeCreatePlayer; it stays 0 only until init runs.
     */
    private var nativePlayer = 0L
    /**
     * Holds at most one progress subscription. Setting a new value disposes the previous one, so
     * the loop never runs twice.
     */
    private val progressUpdateDisposable: SerialDisposable
    /**
     * At 10 ms per tick, progress is polled about 100 times per second.
     */
    private val PROGRESS_LOOP_INTERVAL_MILLIS = 10L

    enum class FPlayerEffect {
        AudioPlayerOptionFlagOriginal,
        AudioPlayerOptionFlagRobot,
        AudioPlayerOptionFlagChipmunk,
        AudioPlayerOptionFlagChild,
        AudioPlayerOptionFlagUncle,
        AudioPlayerOptionFlagMartian,
        AudioPlayerOptionFlagChorus,
        AudioPlayerOptionFlagBee,
        AudioPlayerOptionFlagForeigner,
        AudioPlayerOptionFlagNervous,
        AudioPlayerOptionFlagDrunk ,
        AudioPlayerOptionFlagValley,
        AudioPlayerOptionFlagChurch,
        AudioPlayerOptionFlagTelephone,
        AudioPlayerOptionFlagUnderwater,
        AudioPlayerOptionFlagTwistedTounge,
        AudioPlayerOptionFlagDuck,
        AudioPlayerOptionFlagCreepyMovie,
        AudioPlayerOptionFlagDevil,
        AudioPlayerOptionFlagBigRobot,
        AudioPlayerOptionFlagSmallRobot,
        AudioPlayerOptionFlagAlien,
        AudioPlayerOptionFlagGiant,
        AudioPlayerOptionFlagFan,
        AudioPlayerOptionFlagBigAlien,
        AudioPlayerOptionFlagBigHorse,
        AudioPlayerOptionFlagOptimusNew,
        AudioPlayerOptionFlagAutobotNew,
        AudioPlayerOptionFlagRadio,
        AudioPlayerOptionFlagDrunkNew,
        AudioPlayerOptionFlagDevilNew,
        AudioPlayerOptionFlagFanNew,
        AudioPlayerOptionFlagMicReverb,
        AudioPlayerOptionFlagWoman,
        AudioPlayerOptionFlagBigRobotNew,
        AudioPlayerOptionFlagSmallRobotNew,
        AudioPlayerOptionFlagOldRadio,
        AudioPlayerOptionFlagSol,
        AudioPlayerOptionFlagZed,
        AudioPlayerOptionFlagMegatron,
        AudioPlayerOptionFlagPoliceRadio,
        AudioPlayerOptionFlagVibrato,
        AudioPlayerOptionFlagDisco
    }


    /**
     * togglePlayer compares its state argument with PLAYER_PAUSE.ordinal, which is 0. Any other
     * integer is treated as resume.
     */
    enum class FPlayerToggle {
        PLAYER_PAUSE,
        PLAYER_RESUME
    }


    /**
     * Stops the progress loop before the native stop, so no further tick queries the stopped
     * player.
     */
    fun stopPlayer(): Int {
        stopProgressLoop()
        return DWNativeFmodPlayer.nativeStopPlayer(nativePlayer)
    }

    fun releasePlayer(): Int {
        return DWNativeFmodPlayer.nativeReleasePlayer(nativePlayer)
    }

    fun closePlayer(): Int {
        return DWNativeFmodPlayer.nativeClosePlayer(nativePlayer)
    }

    fun resumeMixer(): Int {
        val result = DWNativeFmodPlayer.nativeResumeMixer(nativePlayer)
        Log.d("dwww", "nativeResumeMixer " + result) //dwww nativeResumeMixer
        return result
    }

    fun suspendMixer(): Int {
        val result = DWNativeFmodPlayer.nativeSuspendMixer(nativePlayer)
        Log.d("dwww", "nativeSuspendMixer " + result)
        return result
    }

    fun updatePlayer(){
        DWNativeFmodPlayer.nativeUpdatePlayer(nativePlayer)
    }

    fun isPaused(): Boolean {
        return DWNativeFmodPlayer.nativeIsPaused(nativePlayer)
    }

    fun hasStarted(): Boolean {
        return DWNativeFmodPlayer.nativeIsPlaying(nativePlayer)
    }

    fun startExport(): Int {
        return DWNativeFmodPlayer.nativeStartWritePlayer(nativePlayer)
    }

    /**
     * The loop starts after the native start call. Its first tick comes 10 ms later and checks
     * hasStarted.
     */
    fun startPlayer(){
        DWNativeFmodPlayer.nativeStartPlayer(nativePlayer)
        startProgressLoop()
    }

    fun breakUpdate(){
        DWNativeFmodPlayer.nativeBreakPlayer(nativePlayer)
    }

    fun cancelExport(){
        DWNativeFmodPlayer.nativeCancelWriter(nativePlayer)
    }

    fun seekPlayer(progress: Long){
        DWNativeFmodPlayer.nativeSeekPlayer(nativePlayer, progress)
    }

    fun getCurrentPosMs(): Long {
        return DWNativeFmodPlayer.nativeGetCurrentPosPlayer(nativePlayer)
    }

    fun getDurationPlayerMs(): Long {
        return DWNativeFmodPlayer.nativeGetDurationPlayer(nativePlayer)
    }

    /**
     * The native init runs on a newly created cached thread pool, and its result is discarded. The
     * method always returns 0 immediately, before initialization finishes.
     */
    fun initPlayer(inputFileName: String, option: Int = 0): Int {
        Executors.newCachedThreadPool().execute {
            DWNativeFmodPlayer.nativeInitPlayer(nativePlayer, inputFileName, option)
        }
        return 0
    }


    /**
     * Runs synchronously. It reports success or failure directly to this instance's callback, on
     * the caller's thread, before returning the native result.
     */
    fun initExport(outputFileName: String, inputFileName: String, option: Int = 0): Boolean {
        val result = DWNativeFmodPlayer.nativeInitWritePlayer(nativePlayer, outputFileName, inputFileName, option)
        if(result){
            playerCb?.onPlayerReady(true)
        }else{
            playerCb?.onPlayerFailed()
        }
        Log.d("ttt", "nativeInitWritePlayer $nativePlayer")
        return result
    }

    /**
     * The native handle is created first, so the callback setup and any later method always have a
     * handle to use.
     */
    init {
        nativePlayer = DWNativeFmodPlayer.nativeCreatePlayer(isExport)
        playerCb?.let {
            setCallback(it)
        }
        progressUpdateDisposable = SerialDisposable()
    }

    /**
     * Also overwrites DWNativeFmodPlayer.listener, so a later call on any instance redirects
     * shared native events to that instance's callback.
     */
    fun setCallback(playerCb: DWNativeFmodPlayer.FPlayerListener){
        this.playerCb = playerCb
        DWNativeFmodPlayer.listener = playerCb
    }

    /**
     * The native toggle runs first. The progress loop is then stopped for state 0 and started or
     * kept running for any other value. Example: togglePlayer() pauses, and togglePlayer(1)
     * resumes.
     */
    public fun togglePlayer(state: Int = 0): Int {
        /**Play/Pause*/
        val result = DWNativeFmodPlayer.nativePlayPausePlayer(nativePlayer, state)
        if(state == FPlayerToggle.PLAYER_PAUSE.ordinal){
            stopProgressLoop()
        }else{
            startProgressLoop()
        }
        Log.d("ttt", "togglePlayer $result")
        return result
    }

    public fun addEffect(effect: Int){
        val result = DWNativeFmodPlayer.nativeAddEffectPlayer(nativePlayer, effect)
        Log.d("ttt", "nativeAđdEffectPlayer $result")
    }

    public fun removeEffect(){
        val result = DWNativeFmodPlayer.nativeRemoveEffectPlayer(nativePlayer)
        Log.d("ttt", "nativeRemoveEffectPlayer $result")
    }

    /**
     * The guard keeps a running subscription instead of replacing it.
     */
    protected open fun startProgressLoop() {
        if (!isProgressLoopRunning) {
            progressUpdateDisposable.set(getProgressUpdateDisposable())
        }
    }

    /**
     * True while a subscription is held. After stopProgressLoop sets null, it returns false again.
     */
    protected val isProgressLoopRunning: Boolean
        protected get() = progressUpdateDisposable.get() != null

    protected open fun stopProgressLoop() {
        if (isProgressLoopRunning) {
            progressUpdateDisposable.set(null)
        }
    }

    /**
     * Runs on each tick on the main thread. Example: position 2500 ms and duration 10000 ms report
     * 0.25. A duration of 0 gives a float NaN or infinity rather than an exception.
     */
    protected open fun triggerProgressUpdate(){
        if (!hasStarted() || isPaused()) {
            // Audio player needs to have started and not be paused to update the progress diff

            if(getCurrentPosMs() >= getDurationPlayerMs()){
                playerCb?.onPlayComplete()
            }
            stopProgressLoop()
            return
        }

        // The native update runs before position is read on each tick.
        updatePlayer()
        val position = 1.0f * getCurrentPosMs()
        val duration = 1.0f * getDurationPlayerMs()
        playerCb?.onPlayProgress(position/duration)
    }


    /**
     * Interval values are emitted on the main thread. The error consumer is empty, so an error
     * ends the subscription with no report.
     */
    protected open fun getProgressUpdateDisposable(): Disposable {
        return Observable.interval(
            PROGRESS_LOOP_INTERVAL_MILLIS,
            TimeUnit.MILLISECONDS,
            AndroidSchedulers.mainThread()
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer<Long> { onProgressTick ->
                    triggerProgressUpdate()
                }, Consumer<Throwable> {

                }
            )
    }



}
