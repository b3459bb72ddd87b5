/*
 * A fragment that controls one looping ambient sound. Tapping its button starts or stops a
 * LoopMediaPlayer, a seek bar sets the volume, and each change is reported to the host through
 * OnFragmentInteractionListener, which shows or hides controls and notifications and keeps a list
 * of active sound names. The fields playing, initVol and sound are shared between the view
 * callbacks and the public methods, which the host may call before any view exists.
 * fragmentCreated tells those methods whether the view and seekBar can be touched. initMe must run
 * first, because clicks and startSound dereference listener with !!.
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
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Activities that contain this fragment must implement the
 * [Cave.OnFragmentInteractionListener] interface
 * to handle interaction events.
 * Use the [Cave.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class Cave : Fragment() {
    val name = "Cave"
    val icon_playing = R.drawable.cave_on
    val icon_not_playing = R.drawable.cave_off
    val file_sound = R.raw.cave
    val this_layout = R.layout.addons_cave
    val this_color_page = R.color.colorForest
    /**
     * Chooses the icon, background and seek bar visibility in onCreateView, and decides whether a
     * button tap starts or stops the sound.
     */
    var playing:Boolean = false
    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null
    var sound: LoopMediaPlayer? = null
    lateinit var button: LinearLayout
    lateinit var seekBar: SeekBar
    /**
     * Volume from 0 to 1 that each new player starts at; the seek bar shows it times 100, so 0.5
     * becomes progress 50.
     */
    var initVol = 0.5f
    /**
     * The click handler refuses to start when the host reports more than this, so 9 active sounds
     * still allow a start and 10 show the toast.
     */
    val numMaxOfSounds = 9
    /**
     * Set when the view is inflated and never cleared here; it guards the lateinit seekBar in
     * modifyVolumen and picks the path in stop().
     */
    var fragmentCreated = false
    /**
     * Set only by stop() so that stopSound keeps this name in the host's list; stopSound clears it
     * again.
     */
    var isFromTab = false



    /**
     * Throws RuntimeException when the context does not implement the listener, so a wrong host
     * fails here rather than at the first tap.
     */
    fun initMe(context: Context) {

        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        fragmentCreated = true
        val root = inflater.inflate(this_layout, container, false)




        button = root.findViewById(R.id.addonButton)
        seekBar = root.findViewById(R.id.addonVolumen)
        // The view can be recreated while the sound keeps playing, so the visual state is rebuilt
        // from playing instead of the layout defaults.
        if (!playing) {
            root.findViewById<SeekBar>(R.id.addonVolumen).setVisibility(View.INVISIBLE)
            root.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)
            root.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)
        } else {
            root.findViewById<SeekBar>(R.id.addonVolumen).setVisibility(View.VISIBLE)
            root.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
            root.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)
        }

        root.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener(View.OnClickListener {
                if (!playing) {
                    // Throws NullPointerException if initMe was never called.
                    if (listener!!.numOfSounds() > numMaxOfSounds) {

                        listener?.showToastNumMax()
                    } else {
                        startSound()
                    }
                } else {
                    stopSound()
                }
        });
        root.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2, 0, 2, 0)
        // Deferred until the view is attached. Because this progress change is not from the user,
        // onProgressChanged leaves the player alone.
        root.post(Runnable {
            kotlin.run {
                root.findViewById<SeekBar>(R.id.addonVolumen)
                        .setProgress((initVol * 100).toInt())
            }
        })

        root.findViewById<SeekBar>(R.id.addonVolumen)
                .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(seekBar: SeekBar, progress: Int,
                                                   fromUser: Boolean) {
                        // Only user drags change the player. For example, progress 30 sets volume
                        // 0.3 on both channels and stores it as the new initVol.
                        if (fromUser) {
                            val volumen = progress / 100f
                            sound?.setVolume(volumen, volumen)
                            initVol = volumen
                        }
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar) {
                    }

                    override fun onStopTrackingTouch(seekBar: SeekBar) {
                    }
                })


        // Tints the button while pressed and clears the tint on release or cancel. Returning false
        // lets the click listener still receive the tap.
        root.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener(View.OnTouchListener { view, event ->
                when (event.action) {
                    MotionEvent.ACTION_CANCEL -> {
                        view.background.clearColorFilter()
                        view.invalidate()
                    }
                    MotionEvent.ACTION_UP -> {
                        view.background.clearColorFilter()
                        view.invalidate()
                    }
                    MotionEvent.ACTION_DOWN -> {
                        view.background.setColorFilter(resources.getColor(this_color_page),
                                PorterDuff.Mode.SRC_ATOP);
                        view.invalidate()
                    }
                }
                false
        });
        return root
    }


    /**
     * Creates a fresh player on every call at initVol. If the host reports a global pause, the
     * player is paused right after starting so it matches the others. The view updates are skipped
     * when there is no view.
     */
    fun startSound() {
        this.sound = LoopMediaPlayer.create(this.context, this.file_sound, initVol)
        this.sound?.start()
        if (this.listener!!.checkPause()) {
            sound?.pause()
        }
        playing = true
        this.view?.findViewById<SeekBar>(R.id.addonVolumen)?.setVisibility(View.VISIBLE)
        this.view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(this.icon_playing)
        this.view?.
                findViewById<LinearLayout>(R.id.addonButton)?.
                    setBackgroundResource(R.drawable.border)
        this.listener?.showControl()
        this.listener?.showNotification()
        listener?.addtoList(this.name)
    }

    /**
     * Stops, resets and releases the player, restores the idle look and tells the host to hide its
     * control and notification.
     */
    fun stopSound() {
        this.sound?.stop()
        this.sound?.reset()
        this.sound?.release()
        playing = false
        this.view?.findViewById<SeekBar>(R.id.addonVolumen)?.setVisibility(View.INVISIBLE)
        this.view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(this.icon_not_playing)
        this.view?.
                findViewById<LinearLayout>(R.id.addonButton)?.
                    setBackgroundResource(R.drawable.border_outfill)
        if (!isFromTab) {
            listener?.removefromList(this.name)
        }
        isFromTab = false
        this.listener?.hideControl()
        this.listener?.hideNotification()
    }

    fun pause() {
        this.sound?.pause()
    }
    fun play() {
        this.sound?.start()
    }
    /**
     * Without a view, only the player is released and the host is not told. With a view, stopSound
     * runs with isFromTab set, so the name stays in the host's list.
     */
    fun stop() {
        if (!fragmentCreated) {
            this.sound?.stop()
            this.sound?.reset()
            this.sound?.release()
            playing = false
        } else {
            isFromTab = true
            stopSound()
        }
    }

    /**
     * Starts playback without a view. Unlike the click path, it checks neither the sound limit nor
     * the host's pause state.
     */
    fun playFromFav(ctx: Context, vol: Float) {
        initVol = vol
        this.sound = LoopMediaPlayer.create(ctx, this.file_sound, vol)
        this.sound?.start()
        playing = true
        Log.d("STAAAAART", "FAAV")
        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(this.name)

    }

    /**
     * Needs onCreateView to have run already, since seekBar is lateinit and otherwise throws.
     */
    fun playFromFavInView(vol: Float) {
        Log.d("VOOOOOOOOOLINVIEW", vol.toString())
        this.initVol = vol
        startSound()
        this.seekBar.setProgress((vol * 100).toInt())

    }
    /**
     * Stores the volume so later players start at it. The seek bar is moved only once the view
     * exists, which avoids touching the uninitialised seekBar.
     */
    fun modifyVolumen(newVol: Float) {
        this.initVol = newVol
        this.sound?.setVolume(newVol, newVol)
        if (fragmentCreated) {
            this.seekBar.setProgress((newVol * 100).toInt())
        }

    }
    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    interface OnFragmentInteractionListener {


        fun numOfSounds(): Int
        fun showToastNumMax()
        fun checkPause(): Boolean

        fun showControl()
        fun hideControl()
        fun hideNotification()
        fun showNotification()
        fun addtoList(element: String)
        fun removefromList(element: String)

    }

    /**
     * Stores both strings in the arguments Bundle, and onCreate reads them back into param1 and
     * param2.
     */
    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment Cave.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                Cave().apply {
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }
}
