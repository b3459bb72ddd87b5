package wafy.sounds.soundsaround

import android.content.Context
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import androidx.fragment.app.Fragment

/**
 * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back into
 * param1 and param2.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"


class SmallGong : Fragment() {

    private var param1: String? = null
    private var param2: String? = null
    /**
     * Set only by initMe. The click handler and startSound dereference it with !!, so initMe must
     * run before either of them is reached.
     */
    private var listener: OnFragmentInteractionListener? = null
    val name = "SmallGong"
    val icon_playing = R.drawable.small_gong_on
    val icon_not_playing = R.drawable.small_gong_off
    val file_sound = R.raw.small_gong
    val this_layout = R.layout.addons_small_gong
    val this_color_page = R.color.colorAsia
    /**
     * Decides which icon, background and seek bar visibility onCreateView restores, and whether a
     * tap on the button starts or stops the sound.
     */
    var playing = false
    /**
     * Volume from 0 to 1 that outlives the view. The seek bar shows it scaled to 0–100, so 0.5
     * becomes progress 50.
     */
    var initVol = 0.5f
    val numMaxOfSounds = 9
    /**
     * Set to true by onCreateView and never set back to false in this class. stop and
     * modifyVolumen check it before touching view-bound state, because seekBar is lateinit.
     */
    var fragmentCreated = false
    /**
     * Raised by stop so that stopSound skips removefromList. stopSound then clears it again.
     */
    var isFromTab = false

    lateinit var seekBar: SeekBar
    var sound : LoopMediaPlayer? = null
    lateinit var button : LinearLayout




    /**
     * Adopts the context as the listener, and throws RuntimeException if it does not implement
     * OnFragmentInteractionListener.
     */
    fun initMe(context: Context) {
        if (context !is OnFragmentInteractionListener) {
            throw RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener")
        }
        listener = context
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        fragmentCreated = true
        val view = inflater.inflate(this_layout, container, false)
        button = view.findViewById(R.id.addonButton)
        seekBar = view.findViewById(R.id.addonVolumen)

        // Restore the button state from the current playing flag
        if (!playing) {
            view.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.INVISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)
        }

        else {
            view.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)
        }

        view.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener(
            object: View.OnClickListener {
                override fun onClick(v: View) {

                    if (!playing) {

                        // Start is refused only when the count is above numMaxOfSounds. With a
                        // count of 9 the sound starts; with 10 the toast is shown instead.
                        if (listener!!.numOfSounds() > numMaxOfSounds) {
                            listener?.showToastNumMax()
                        }

                        else {
                            this@SmallGong.startSound()
                        }
                    }

                    else {
                        this@SmallGong.stopSound()
                    }
                }
            }
        )

        view.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2, 0, 2, 0)

        // PREPARE THE CORRECT VOLUME IN THE CONTROL BAR
        view.post(object : Runnable {
            override fun run() {
                view.findViewById<SeekBar>(R.id.addonVolumen).progress = (initVol*100).toInt()
            }
        })

        view.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seek: SeekBar,
                                               progress: Int, fromUser: Boolean) {
                    // Only user drags change the volume. Progress that is set in code, by
                    // modifyVolumen or playFromFavInView, is not fed back here.
                    if (fromUser) {
                        // Maps progress back to the volume range, so progress 30 gives 0.3.
                        // initVol keeps it even when no player exists.
                        val vol = progress.toFloat()/100
                        if (sound != null) {
                            sound!!.setVolume(vol, vol)
                        }
                        initVol = vol
                    }
                }
                override fun onStartTrackingTouch(seek: SeekBar) {
                }
                override fun onStopTrackingTouch(seek: SeekBar) {
                }
            }
        )

        view.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener(
            object : View.OnTouchListener{
                // Tints the background with the page color while the button is pressed, and clears
                // the tint on release or cancel.
                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            v.background.setColorFilter(resources.getColor(this_color_page), PorterDuff.Mode.SRC_ATOP)
                            v.invalidate()
                        }

                        MotionEvent.ACTION_UP -> {
                            v.background.clearColorFilter()
                            v.invalidate()
                        }

                        MotionEvent.ACTION_CANCEL -> {
                            v.background.clearColorFilter()
                            v.invalidate()
                        }
                    }
                    // Returning false leaves the event unconsumed, so the click listener still
                    // fires.
                    return false
                }
            }
        )



        return view
    }


    interface OnFragmentInteractionListener {
        fun showControl()
        fun hideControl()
        fun showNotification()
        fun hideNotification()
        fun addtoList(element: String)
        fun removefromList(element: String)
        fun numOfSounds() : Int
        fun showToastNumMax()
        fun checkPause() : Boolean
    }



    /**
     * Creates a new player at initVol on each call. If the listener reports a global pause, the
     * player is paused right after starting so it matches that state. UI updates are skipped when
     * there is no view, but the listener is still told about the new sound.
     */
    fun startSound() {
        sound = LoopMediaPlayer.create(context, file_sound, initVol)
        sound?.start()

        if (listener!!.checkPause())
            sound?.pause()

        playing = true
        view?.let { view->
            view.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_playing)
            view.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border)
        }

        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)
    }


    fun stopSound() {
        // Stop, reset and release run in that order to tear the player down before the UI and
        // listener are updated.
        sound?.stop()
        sound?.reset()
        sound?.release()

        playing = false
        view?.let { view ->
            view.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.INVISIBLE
            view.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing)
            view.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill)
        }

       if (!isFromTab)
        listener?.removefromList(name)

        isFromTab = false

        listener?.hideControl()
        listener?.hideNotification()
    }

    fun pause() {
        sound?.pause()
    }

    fun play() {
        sound?.start()
    }

    /**
     * If no view was ever created, only the player is torn down and playing cleared, with no
     * listener calls. Otherwise isFromTab is set so stopSound keeps the list entry, and the
     * listener's hide calls still run.
     */
    fun stop() {

        if (!fragmentCreated) {
            //FRAGMENT IS NOT OPENED
            sound?.stop()
            sound?.reset()
            sound?.release()
            playing = false
        }

        else {
            //FRAGMENT IS OPENED
            isFromTab = true
            stopSound()
        }

    }


    /**
     * Starts playback using the passed context rather than the fragment's, without touching any
     * views and without checking the pause state. The listener is still notified as in startSound.
     */
    fun playFromFav(ctx: Context, vol: Float) {
        this.initVol = vol
        this.sound = LoopMediaPlayer.create(ctx, file_sound, vol)
        sound?.start()
        playing = true

        Log.d("STAAAAART", "FAAV")

        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)

    }

    /**
     * Reads seekBar directly, so onCreateView must already have run.
     */
    fun playFromFavInView(vol: Float) {
        Log.d("VOOOOOOOOOLINVIEW", vol.toString())
        this.initVol = vol
        startSound()
        seekBar.progress = (vol*100).toInt()

    }

    /**
     * Stores the volume and applies it to any player. The seek bar is updated only once the view
     * exists, because seekBar is lateinit. For example, 0.8 gives progress 80.
     */
    fun modifyVolumen(newVol: Float) {
        this.initVol = newVol
        sound?.setVolume(newVol, newVol)
        if (fragmentCreated) {
            seekBar.progress = (newVol*100).toInt()
        }
    }

    companion object {
        /**
         * Packs both strings into the arguments Bundle under the keys that onCreate reads.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                SmallGong().apply {
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }
}
