/*
 * Plays the app's short alert sounds by two paths. playNewMessage and playArrivedToPoint create a
 * one-shot player on the current activity for each call. playError reuses one error player and
 * raises the media stream volume while it plays. That path shares audioManager, defaultVolumeLevel
 * and activeNotificationArray, and it must initialize the player and audio manager before
 * playSound runs.
 */
package pro.dorlevia.ftl.euvic.core.logic

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.R
import pro.dorlevia.ftl.euvic.core.models.enums.NotificationsToPlayEnum
import kotlin.math.ceil

/**
 * Singleton reached through instance, which lazily reads the instance held by Holder.
 */
class SignalsLogic : LogicBase() {

    private object Holder {
        val INSTANCE = SignalsLogic()
        /**
         * Fraction of the maximum media volume to set when the current level is too low; with a
         * max of 15, ceil(15 * 0.60) = 9.
         */
        const val PERCENT_OF_MAX_VOLUME_LEVEL_TO_SET = 0.60
    }

    private var audioManager: AudioManager? = null
    /**
     * Media volume saved when a play starts with no notification active, and restored once the
     * last one completes.
     */
    private var defaultVolumeLevel: Double = 0.0
    /**
     * Option codes of notifications now playing; an empty list means the saved volume may be
     * restored.
     */
    private val activeNotificationArray = ArrayList<Int>()
    private var errorMediaPlayer: MediaPlayer? = null

    companion object {
        val instance: SignalsLogic by lazy { Holder.INSTANCE }
    }

    fun playNewMessage() {
        plaRes(R.raw.alert_asterisk_13)
    }

    fun playArrivedToPoint() {
        plaRes(R.raw.success_beep)
    }

    private fun plaRes(res: Int) {

        // Skips playback while the current activity is finishing.
        if (AppMain.instance.currentActivity?.isFinishing == true) {
            return
        }

        try {
            MediaPlayer.create(AppMain.instance.currentActivity, res).apply {
                // Each play gets its own player, released once the sound has finished.
                setOnCompletionListener { it.release() }
            }.start()
        } catch (e: Exception) {
            AppMain.instance.logger.exception("err in playing", e)
        }
    }


    /**
     * Sets up the error player and audio manager, then starts the sound with the volume raised.
     */
    fun playError(context: Context) {
        initializeMediaPlayerIfIsNotInitialized(NotificationsToPlayEnum.PLAY_ERROR.type,
            context)
        playSound(NotificationsToPlayEnum.PLAY_ERROR.type)
    }


    private fun initializeMediaPlayerIfIsNotInitialized(option: Int, context: Context) {
        // Fetched again on every call, so playSound and the completion listener use the latest
        // manager.
        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

        if (option == NotificationsToPlayEnum.PLAY_ERROR.type) {
            initializeErrorMediaPlayerIfNeeded(context, option)
        }
    }

    private fun initializeErrorMediaPlayerIfNeeded(context: Context, option: Int) {
        // The error player is created once and reused for later errors, along with its audio
        // attributes and completion listener.
        if (errorMediaPlayer == null) {
            errorMediaPlayer = MediaPlayer.create(context, R.raw.fail_beep)
            setToDefaultDeviceMediaVolume(errorMediaPlayer, option)
        }
    }

    private fun setToDefaultDeviceMediaVolume(mediaPlayer: MediaPlayer?, option: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mediaPlayer?.setAudioAttributes(AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .build())
        } else {
            mediaPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC)
        }

        // Restore the saved media volume once no notification is playing anymore
        mediaPlayer?.setOnCompletionListener {
            // Removes the one entry for this option; a play while it is still playing adds none.
            activeNotificationArray.remove(option)

            if (activeNotificationArray.isEmpty()) {
                audioManager?.setStreamVolume(AudioManager.STREAM_MUSIC,
                    ceil(defaultVolumeLevel).toInt(),
                    0)
            }
        }
    }


    private fun playSound(option: Int) {
        try {
            // Saves the volume only when nothing is active, so a play that overlaps another does
            // not save the already raised level as the default.
            if (activeNotificationArray.size == 0) {
                defaultVolumeLevel =
                    audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC)?.toDouble() ?: 0.0
            }
            // A player still playing completes only once, so a play meanwhile adds no second
            // entry that would keep the list from emptying and the volume from being restored.
            if (!activeNotificationArray.contains(option)) activeNotificationArray.add(option)
            val actualVolumeLevel =
                audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC)?.toDouble() ?: 0.0
            val maxVolumeLevel =
                audioManager?.getStreamMaxVolume(AudioManager.STREAM_MUSIC)?.toDouble() ?: 0.0
            checkSetValue(maxVolumeLevel, actualVolumeLevel)
            if (option == NotificationsToPlayEnum.PLAY_ERROR.type) {
                errorMediaPlayer?.start()
            }

        } catch (e: Exception) {
            AppMain.instance.logger.exception("err in playing", e)
        }
    }

    private fun checkSetValue(maxVolumeLevel: Double, actualVolumeLevel: Double) {
        // Raises the volume only below half of max; for example, actual 5 of max 15 gives 0.33, so
        // the volume becomes 9. If the audio manager is null, both values are 0.0, 0/0 is NaN, the
        // test is false, and nothing changes.
        if (actualVolumeLevel / maxVolumeLevel < 0.5) {
            audioManager?.setStreamVolume(
                AudioManager.STREAM_MUSIC,
                ceil(maxVolumeLevel * Holder.PERCENT_OF_MAX_VOLUME_LEVEL_TO_SET).toInt(),
                0
            )
        }
    }
}
