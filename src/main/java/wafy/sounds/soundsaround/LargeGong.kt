/*
 * Toggles one looping sound on and off, shows whether it is playing through an icon, a border and
 * a volume slider, and reports each change to the host through OnFragmentInteractionListener. The
 * listener is only set by initMe, so initMe must run before any click or startSound, both of which
 * dereference it with !!. Volume lives in initVol as a 0..1 float and appears on the slider as
 * 0..100. stop, playFromFav and modifyVolumen also work when no view was ever built;
 * fragmentCreated and null-safe view lookups guard those paths.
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

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [LargeGong.newInstance] factory method to
 * create an instance of this fragment.
 */
class LargeGong : Fragment(){

    /**
     * Stays null until initMe succeeds; no lifecycle callback here assigns it.
     */
    private var listener: OnFragmentInteractionListener? = null
    lateinit var button:LinearLayout

    // Variables que dependen de cada subclase //
    // -----------------------------------------
    val name:String = "LargeGong"
    val icon_playing: Int = R.drawable.large_gong_on
    val icon_not_playing: Int = R.drawable.large_gong_off
    val file_sound: Int = R.raw.large_gong
    val this_layout: Int = R.layout.addons_large_gong
    val this_color_page: Int = R.color.colorAsia
    /**
     * Used to create each player and to position the slider, so 0.5 shows as progress 50.
     */
    var initVol:Float  = 0.5f;

    // Boolean que nos dice si el sonido se está reproduciendo //
    // --------------------------------------------------------
    var playing:Boolean = false;
    /**
     * Set once in onCreateView and never cleared; stop and modifyVolumen rely on it to know that
     * seekBar is initialised.
     */
    var fragmentCreated: Boolean = false;
    /**
     * Set by stop() just before stopSound, so stopSound keeps the name in the host's list;
     * stopSound resets it afterwards.
     */
    var isFromTab: Boolean = false
    lateinit var seekBar: SeekBar

    // Sound variable //
    // ---------------
    var sound: LoopMediaPlayer? = null;
    /**
     * Compared with a strict greater-than, so a start is still allowed at a count of 9 and refused
     * only from 10 upward.
     */
    val numMaxOfSounds:Int = 9;

    /**
     * Throws if the given context does not implement the listener interface.
     */
    fun initMe(context: Context) {
        if (context is OnFragmentInteractionListener) {
            this.listener = context;
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }



    private var param1: String? = null
    private var param2: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {


        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }

    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        fragmentCreated = true
        val v = inflater.inflate(this_layout, container,false)

        button = v.findViewById<LinearLayout>(R.id.addonButton)
        seekBar = v.findViewById<SeekBar>(R.id.addonVolumen)

        // Rebuilds the look from the playing flag, because a new view can be inflated while the
        // sound is still running.
        if (!playing) { // Si el sonido no se está reproduciendo
            // Cambiamos la imagen
            v.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.INVISIBLE
            v.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)
            v.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)
        } else {
            v.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.VISIBLE
            v.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
            v.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)
        }

        v.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                if (!playing) {

                    // When the host already counts more sounds than the limit, a toast replaces
                    // the start.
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

        v.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2,0,2,0)

        // The progress is set in a posted task that runs after the current layout pass, for
        // example initVol 0.5 gives 50.
        v.post(object: Runnable {
            override fun run() {
                v.findViewById<SeekBar>(R.id.addonVolumen).progress = (initVol*100).toInt()
            }
        })
        v.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {


            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {



                // Only user drags change the volume; progress set by code (post, modifyVolumen,
                // playFromFavInView) arrives with fromUser false and is ignored here. Progress 37
                // becomes 0.37.
                if (fromUser) {
                    val volume: Float = progress / 100.00f
                    sound?.setVolume(volume, volume);
                    initVol = volume
                }


            }

            override fun onStartTrackingTouch(p0: SeekBar?) {

            }

            override fun onStopTrackingTouch(p0: SeekBar?) {

            }
        })

        // Tints the background with the page colour while pressed and clears it on release or
        // cancel.
        v.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener(object: View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent):Boolean {


                when (event.getAction()) {

                    MotionEvent.ACTION_DOWN -> {

                        v.getBackground().setColorFilter(resources.getColor(this_color_page), PorterDuff.Mode.SRC_ATOP);
                        v.invalidate();

                    }


                    MotionEvent.ACTION_UP -> {
                        v.getBackground().clearColorFilter();
                        v.invalidate();
                    }

                    MotionEvent.ACTION_CANCEL -> {
                        v.getBackground().clearColorFilter();
                        v.invalidate();
                    }

                }


                // Returning false leaves the event unconsumed, so the click listener above still
                // fires.
                return false // pass the event to onClick
            }
        })


        return v;
    }


    /**
     * A new player is created on every call. If the host reports a paused state, the sound is
     * started and paused right away to match it. View updates are null-safe, so this also runs
     * without a view.
     */
    fun startSound() {

        sound =  LoopMediaPlayer.create(context, file_sound,initVol);
        sound?.start();

        if (listener!!.checkPause()) {
            sound?.pause()
        }

        playing = true

        this.view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.VISIBLE
        this.view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_playing);
        this.view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border)

        if (listener != null) {
            listener?.showControl()
            listener?.showNotification()
            listener?.addtoList(name)
        }
    }

    /**
     * Releases the player and restores the idle look, then hides the control and notification on
     * every stop.
     */
    fun stopSound() {

        sound?.stop();
        sound?.reset();
        sound?.release();

        playing = false

        this.view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.INVISIBLE
        this.view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing)
        this.view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill)

        // The name is removed from the host's list only when the stop did not come through stop()
        // with a view.
        if (!isFromTab) {
            listener?.removefromList(name)
        }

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
     * With no view built, only the player is released and playing is cleared, and the listener is
     * not called. With a view, it goes through stopSound with isFromTab set.
     */
    fun stop() {
        if (!fragmentCreated) {
            sound?.stop()
            sound?.reset()
            sound?.release()
            playing = false
        } else {
            isFromTab = true
            stopSound()
        }
    }


    /**
     * Starts playback without a view, using the supplied context; it checks neither the host's
     * pause state nor the sound limit.
     */
    fun playFromFav(ctx: Context,vol: Float) {

        initVol = vol;
        sound =  LoopMediaPlayer.create(ctx, file_sound,vol);
        sound?.start();

        playing = true

        Log.d("STAAAAART","FAAV")

        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)

    }

    /**
     * Goes through startSound and then moves the slider, for example 0.75 gives 75; seekBar is
     * lateinit, so onCreateView must have run.
     */
    fun playFromFavInView(vol: Float) {

        Log.d("VOOOOOOOOOLINVIEW",vol.toString())
        initVol = vol
        startSound()
        seekBar?.progress = (vol*100).toInt()

    }
    /**
     * Changes the player's volume, and moves the slider once the view exists, for example 0.8
     * gives 80.
     */
    fun modifyVolumen(newVol:Float) {

        initVol = newVol
        sound?.setVolume(newVol,newVol)

        if (fragmentCreated) {
            seekBar.progress = (newVol*100).toInt()
        }
    }
    /**
     * Callbacks the host must provide for the shared controls, the notification, the pause state
     * and the list of active sound names.
     */
    interface OnFragmentInteractionListener {
        fun showControl()
        fun hideControl()
        fun showNotification()
        fun hideNotification()
        fun checkPause():Boolean
        fun numOfSounds():Int
        fun showToastNumMax()
        fun addtoList(element:String)
        fun removefromList(element:String)
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment LargeGong.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                LargeGong().apply {
                    // These arguments are read back in onCreate.
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }



}
