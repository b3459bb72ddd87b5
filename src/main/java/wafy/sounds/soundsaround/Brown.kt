/*
 * A fragment with a single button that turns a looping sound on and off, showing a volume seek bar
 * only while the sound plays. Clicks go to startSound or stopSound, which create or release the
 * LoopMediaPlayer, restyle the button and report the change to a host implementing
 * OnFragmentInteractionListener. The host can also drive the sound without the view through stop,
 * pause, play, playFromFav and modifyVolumen. The shared state (playing, initVol, fragmentCreated,
 * isFromTab) lets a recreated view match the current sound. initMe must be called with the host
 * before any click, because the click path dereferences listener with !!.
 */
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

// the fragment initialization parameters
private const val ARG_PARAM1 = "param1"
/**
 * Bundle keys that newInstance writes and onCreate reads back into param1 and param2.
 */
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 *
 * Use the [Brown.newInstance] factory method to
 * create an instance of this fragment.
 */
class Brown : Fragment() {

    private var param1: String? = null
    private var param2: String? = null
    /**
     * Set only by initMe; it stays null until then.
     */
    private var listener: Brown.OnFragmentInteractionListener? = null
    // ------- BASIC VARIABLES ------- //
    var sound: LoopMediaPlayer? = null
    lateinit var seekBar: SeekBar
    lateinit var button: LinearLayout
    /**
     * Set by stop() just before it calls stopSound, so that stopSound skips removefromList;
     * stopSound always clears it again.
     */
    var isFromTab = false

    // ------- MODIFICABLE VARIABLES ------- //
    val name = "Brown" // name of the sound

    val icon_playing = R.drawable.brown_on //icons
    val icon_not_playing = R.drawable.brown_off
    val file_sound = R.raw.brown      // file of the sound

    val this_layout: Int = R.layout.addons_brown // layout
    val this_color_page = R.color.colorNoise   // color for animation

    /**
     * Volume in the range 0 to 1, shown on the seek bar as progress times 100, so 0.5 gives
     * progress 50.
     */
    var initVol = 0.5f
    /**
     * A click starts the sound only while numOfSounds() is at most 9; with 10 or more it shows the
     * limit toast instead.
     */
    val numMaxOfSounds = 9

    // ------- BASIC STATE VARIABLES ------- //
    var playing = false
    /**
     * Set on the first onCreateView and never cleared in this class; stop() and modifyVolumen
     * check it to decide whether the view can be touched.
     */
    var fragmentCreated = false

    /////////////// SET LISTENER //////////////
    fun initMe(context: Context) {
        // Throws unless the context is the host interface, so a wrong host fails here instead of
        // later.
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }


    /////////////// BASIC METHODS //////////////
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            param1 = arguments!!.getString(ARG_PARAM1)
            param2 = arguments!!.getString(ARG_PARAM2)
        }
    }

    /**
     * Builds the look from playing, so a view created after a favourite has already started the
     * sound shows it as on.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        fragmentCreated = true
        // Inflate the layout for this fragment
        val v = inflater.inflate(this_layout, container, false)
        button = v.findViewById<LinearLayout>(R.id.addonButton)
        seekBar = v.findViewById<SeekBar>(R.id.addonVolumen)
        if (!playing) {
            // hide seekbar
            v.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.INVISIBLE
            // set off image
            v.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)
            // set border
            v.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)
        } else {
            // show seekbar
            v.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.VISIBLE
            // set on image
            v.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
            // set border
            v.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)
        }
        v.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (!playing) {
                    // listener is dereferenced here without a null check, so initMe must have run
                    // before this click.
                    if (listener!!.numOfSounds() > numMaxOfSounds) {
                        if (listener != null) {
                            listener!!.showToastNumMax()
                        }
                    } else {
                        startSound()
                    }
                } else {
                    stopSound()
                }
            }
        })
        v.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2, 0, 2, 0)
        // The progress is set in a posted runnable, which runs after the current layout pass on
        // the view's message queue.
        v.post(object : Runnable {
            override fun run() {
                v.findViewById<SeekBar>(R.id.addonVolumen).progress =
                    (initVol * 100).toInt()
            }
        })
        v.findViewById<SeekBar>(R.id.addonVolumen)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // Only user drags change the volume; programmatic progress sets in this class
                    // pass fromUser false. For example, a drag to 37 gives volume 0.37, which is
                    // applied and kept in initVol.
                    if (fromUser) {
                        run {
                            val vol = progress / 100.0f
                            if (sound != null) sound!!.setVolume(vol, vol)
                            initVol = vol
                        }
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {

                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {

                }
            })
        v.findViewById<LinearLayout>(R.id.addonButton)
            .setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {


                    // Tints the button on press and clears the tint on release or cancel.
                    when (motionEvent.action) {

                        MotionEvent.ACTION_DOWN -> {
                            view.background.setColorFilter(
                                resources.getColor(this_color_page),
                                PorterDuff.Mode.SRC_ATOP
                            )
                            view.invalidate()
                        }
                        MotionEvent.ACTION_UP -> {
                            view.background.clearColorFilter()
                            view.invalidate()

                        }
                        MotionEvent.ACTION_CANCEL -> {
                            view.background.clearColorFilter()
                            view.invalidate()


                        }
                    }

                    // Returning false leaves the event unconsumed, so the click listener still
                    // fires.
                    return false
                }
            })
        return v
    }

    fun startSound() {
        // Each call creates a new player at initVol.
        sound = LoopMediaPlayer.create(context, file_sound, initVol)
        if (sound != null) {
            sound!!.start()
        }
        // If the host reports a global pause, the new sound is started and then paused at once, so
        // it joins the paused set.
        if (listener!!.checkPause()) {
            if (sound != null) {
                sound!!.pause()
            }
        }
        playing = true
        // show seekbar
        val rootView1 = view
        // view is null when no view exists, so each UI step checks for null and then does nothing.
        if (rootView1 != null) {
            val seekbar1 = rootView1.findViewById<SeekBar>(R.id.addonVolumen)
            if (seekbar1 != null) seekbar1.visibility = View.VISIBLE
        }
        // change image
        val rootView = view
        if (rootView != null) {
            val imageView = rootView.findViewById<ImageView>(R.id.addonIcon)
            if (imageView != null) imageView.setImageResource(icon_playing)
        }
        // border
        val rootViewHola = view
        if (rootViewHola != null) {
            val layout = rootViewHola.findViewById<LinearLayout>(R.id.addonButton)
            if (layout != null) layout.setBackgroundResource(R.drawable.border)
        }
        // Tells the host to show its controls and notification and to record this sound's name.
        if (listener != null) {
            listener!!.showControl()
            listener!!.showNotification()
            listener!!.addtoList(name)
        }
    }

    fun stopSound() {
        // Stops, resets and releases the player; the field still refers to it afterwards.
        if (sound != null) {
            sound!!.stop()
            sound!!.reset()
            sound!!.release()
        }
        playing = false
        // hide seekbar
        val rootView1 = view
        if (rootView1 != null) {
            val seekbar1 = rootView1.findViewById<SeekBar>(R.id.addonVolumen)
            if (seekbar1 != null) seekbar1.visibility = View.INVISIBLE
        }
        // change image
        val rootView = view
        if (rootView != null) {
            val imageView = rootView.findViewById<ImageView>(R.id.addonIcon)
            if (imageView != null) imageView.setImageResource(icon_not_playing)
        }
        // border
        val rootViewHola = view
        if (rootViewHola != null) {
            val layout = rootViewHola.findViewById<LinearLayout>(R.id.addonButton)
            if (layout != null) layout.setBackgroundResource(R.drawable.border_outfill)
        }
        // Removes the name from the host's list only when the user stops the sound, not when
        // stop() triggered it.
        if (!isFromTab) {
            if (listener != null) listener!!.removefromList(name)
        }
        isFromTab = false
        if (listener != null) {
            listener!!.hideControl()
            listener!!.hideNotification()
        }
    }

    fun pause() {
        if (sound != null) {
            sound!!.pause()
        }
    }

    fun play() {
        if (sound != null) {
            sound!!.start()
        }
    }

    fun stop() {
        // Without a view, only the player and the playing flag are reset, and the host is not
        // notified; with a view, stopSound runs with isFromTab set.
        if (!fragmentCreated) {
            if (sound != null) {
                sound!!.stop()
                sound!!.reset()
                sound!!.release()
            }
            playing = false
        } else {
            // fragment is created
            isFromTab = true
            stopSound()
        }
    }

    /**
     * Starts the sound with the given context and volume and notifies the host, but does not
     * change any view.
     */
    fun playFromFav(ctx: Context, vol: Float) {
        initVol = vol
        sound = LoopMediaPlayer.create(ctx, file_sound, vol)
        if (sound != null) {
            sound!!.start()
        }
        playing = true
        Log.d("STAAAAART", "FAAV")
        if (listener != null) {
            listener!!.showControl()
            listener!!.showNotification()
            listener!!.addtoList(name)
        }
    }

    /**
     * Needs onCreateView to have run first, because reading the lateinit seekBar before then
     * throws.
     */
    fun playFromFavInView(vol: Float) {
        Log.d("VOOOOOOOOOLINVIEW", vol.toString())
        initVol = vol
        startSound()
        seekBar.progress = (vol * 100).toInt()
    }

    /**
     * Stores the volume and applies it to any current player; the seek bar is updated only once a
     * view has been created.
     */
    fun modifyVolumen(newVol: Float) {
        initVol = newVol
        if (sound != null) sound!!.setVolume(newVol, newVol)
        if (fragmentCreated) seekBar.progress = (newVol * 100).toInt()
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    interface OnFragmentInteractionListener {
        /**
         * Number of sounds active in the host, compared against numMaxOfSounds.
         */
        fun numOfSounds(): Int
        fun showControl()
        fun showNotification()
        /**
         * True when the host is paused; startSound then pauses the new sound straight away.
         */
        fun checkPause(): Boolean
        fun hideControl()
        fun hideNotification()
        /**
         * Receives name when a sound starts, and removefromList receives it when the user stops
         * one.
         */
        fun addtoList(element: String)
        fun removefromList(element: String)
        fun showToastNumMax()
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment Brown.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String): Brown {
            // Stores both strings in the arguments bundle, which onCreate reads back.
            val fragment = Brown()
            val args = Bundle()
            args.putString(ARG_PARAM1, param1)
            args.putString(ARG_PARAM2, param2)
            fragment.arguments = args
            return fragment
        }
    }
}
