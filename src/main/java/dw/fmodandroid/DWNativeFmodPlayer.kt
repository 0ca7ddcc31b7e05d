/*
 * Loads the native libraries and declares the JNI entry points that drive one native audio player
 * per handle. Loading happens once, when the object is first used. The handle returned by
 * nativeCreatePlayer must be passed to every other external function. The three forwarding methods
 * route status events to a single shared listener field, so the last listener assigned gets the
 * events for every player.
 */
package dw.fmodandroid

import androidx.annotation.MainThread

import java.util.Locale

/**
 * Because initialization runs loadNativeLib, the first reference to any member loads all four
 * libraries.
 */
object DWNativeFmodPlayer {
    init {
        loadNativeLib()
    }

    /**
     * Loads each library in the order shown. If loading by name fails, the stack trace is printed
     * and the same file is loaded by absolute path under a fixed application data directory. If
     * that also fails, the UnsatisfiedLinkError propagates and the object cannot be initialized.
     */
    fun loadNativeLib(){
        try{
            System.loadLibrary("c++_shared")
        }catch(e: UnsatisfiedLinkError){
            e.printStackTrace()

            // Locale.US keeps the formatted path independent of the device locale.
            val path = String.format(
                    Locale.US, "/data/data/%s/lib/libc++_shared.so",
                    "com.example.demofmodandroid")
            System.load(path)
        }

        try{
            System.loadLibrary("LameAndroid")
        }catch(e: UnsatisfiedLinkError){
            e.printStackTrace()

            val path = String.format(
                Locale.US, "/data/data/%s/lib/libLameAndroid.so",
                "com.example.demofmodandroid")
            System.load(path)
        }


        try{
            System.loadLibrary("fmod")
        }catch(e: UnsatisfiedLinkError){
            e.printStackTrace()
            val path = String.format(
                Locale.US, "/data/data/%s/lib/libfmod.so",
                "com.example.demofmodandroid")
            System.load(path)
        }

        try{
            System.loadLibrary("FmodAndroid")
        }catch(e: UnsatisfiedLinkError){
            e.printStackTrace()

            val path = String.format(
                Locale.US, "/data/data/%s/lib/libFmodAndroid.so",
                "com.example.demofmodandroid")
            System.load(path)
        }
    }

    /**
     * There is only one listener for all players: FmodPlayer.setCallback overwrites it. When it is
     * null, the forwarding methods below do nothing.
     */
    var listener: FPlayerListener? = null
    /**
     * Every method has an empty default body, so an implementer overrides only the events it
     * needs.
     */
    interface FPlayerListener {

        @MainThread
        fun onExportDone(isSuccess: Boolean, isCanceled: Boolean) {}

        @MainThread
        fun onExportProgress(progress: Float) {}

        @MainThread
        fun onPlayerReady(isSuccess: Boolean) {}

        @MainThread
        fun onPlayComplete() {}

        @MainThread
        fun onPlayProgress(progress: Float) {}


        //failed
        @MainThread
        fun onPlayerFailed() {}
    }

    /**
     * Returns the handle that every other external function here takes as instance.
     */
    external fun nativeCreatePlayer(isExport: Boolean): Long

    external fun nativeSeekPlayer(instance: Long, progress: Long): Int

    external fun nativeInitWritePlayer(instance: Long, outputFile: String, inputFile: String, option: Int) :Boolean

    external fun nativeCancelWriter(instance: Long)

    /**
     * Forwards to the current listener, if any, on the calling thread.
     */
    fun onPlayerReady(isSuccess: Boolean){
        listener?.onPlayerReady(isSuccess)
    }


    fun onExportProgress(progress: Float){
        listener?.onExportProgress(progress)
    }


    fun onExportDone(isSuccess: Boolean, isCanceled: Boolean){
        listener?.onExportDone(isSuccess, isCanceled)
    }



    /**
     * The option value is passed to native code unchanged.
     */
    external fun nativeInitPlayer(instance: Long, path: String, option: Int) :Int

    external fun nativeIsPlaying(instance: Long): Boolean

    external fun nativeStartWritePlayer(instance: Long): Int

    external fun nativeStartPlayer(instance: Long)

    external fun nativePlayPausePlayer(instance: Long, flag: Int): Int


    external fun nativeStopPlayer(instance: Long): Int

    external fun nativeGetCurrentPosPlayer(instance: Long): Long

    external fun nativeGetDurationPlayer(instance: Long): Long

    external fun nativeReleasePlayer(instance: Long): Int

    external fun nativeClosePlayer(instance: Long): Int

    external fun nativeUpdatePlayer(instance: Long): Int

    external fun nativeIsPaused(instance: Long): Boolean

    external fun nativeAddEffectPlayer(instance: Long, effect: Int) : Int

    external fun nativeRemoveEffectPlayer(instance: Long) : Int

    external fun nativeSuspendMixer(instance: Long) : Int

    external fun nativeResumeMixer(instance: Long) : Int

    external fun nativeBreakPlayer(instance: Long)

}
