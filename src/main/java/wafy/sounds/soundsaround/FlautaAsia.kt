/*
 * Runs one looping ambient sound as a toggle tile. A tap on the button starts or stops a
 * LoopMediaPlayer, and a seek bar that is visible only while playing sets its volume. The host
 * Context must implement OnFragmentInteractionListener and be passed to initMe first, because the
 * click handler and startSound dereference the listener. Playback state lives in sound, playing
 * and initVol. Both the view callbacks and the host-driven methods (pause, play, stop,
 * playFromFav, modifyVolumen) share that state, so the host can drive the sound even when no view
 * exists, and onCreateView redraws the tile from it.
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

/**
 * Bundle keys that newInstance writes and onCreate reads back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class FlautaAsia : Fragment() {
    val name = "FlautaAsia"

    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null
    lateinit var button: LinearLayout
    lateinit var seekBar: SeekBar
    var sound : LoopMediaPlayer? = null
    var playing : Boolean = false
    /**
     * Resource ids for this sound's tile: the on and off icons, the looped raw audio, the layout
     * and the press tint colour.
     */
    val icon_playing = R.drawable.flauta_asia_on
    val icon_not_playing = R.drawable.flauta_asia_off
    val file_sound = R.raw.flauta_asia
    val this_layout = R.layout.addons_flauta_asia
    val this_color_page = R.color.colorAsia
    /**
     * Limit for the click handler, which refuses a start only when the host reports more than this
     * many sounds. With 9 playing, a tenth still starts; with 10 it is refused.
     */
    val numMaxOfSounds = 9
    /**
     * Set once onCreateView runs; stop and modifyVolumen check it before touching view state.
     */
    var fragmentCreated = false
    /**
     * Set by stop() just before stopSound so that the host's list is left alone; stopSound resets
     * it.
     */
    var isFromTab = false

    /**
     * Binds the host callbacks, throwing RuntimeException when the context lacks the interface.
     */
    fun initMe(context: Context) {
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }
    /**
     * Volume in the range 0 to 1 that outlives players and views; the seek bar shows it times 100,
     * so 0.5 shows as 50.
     */
    var initVol = 0.5F;
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        fragmentCreated = true

        val rootView = inflater.inflate(this_layout, container, false)


        button = rootView.findViewById(R.id.addonButton) as LinearLayout
        seekBar = rootView.findViewById(R.id.addonVolumen) as SeekBar

        // Redraws the tile from playing, so a recreated view matches a sound that kept running.
        // Idle shows a hidden bar, the off icon and the outline background.
        if (!playing) {
            val seek = rootView.findViewById(R.id.addonVolumen) as SeekBar
            seek.visibility = View.INVISIBLE
            val imageview: ImageView = rootView.findViewById(R.id.addonIcon)
            imageview.setImageResource(icon_not_playing)
            val linearL = rootView.findViewById(R.id.addonButton) as LinearLayout
            linearL.setBackgroundResource(R.drawable.border_outfill)
        } else {
            val seek = rootView.findViewById(R.id.addonVolumen) as SeekBar
            seek.visibility = View.VISIBLE
            val imageview: ImageView = rootView.findViewById(R.id.addonIcon)
            imageview.setImageResource(icon_playing)
            val linearL = rootView.findViewById(R.id.addonButton) as LinearLayout
            linearL.setBackgroundResource(R.drawable.border)
        }

        rootView.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!playing) {
                    // Starting is gated on the host's current count; stopping never is.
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

        rootView.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2, 0, 2, 0)

        // set the initial volume once the view is laid out
        rootView.post(object : Runnable {
            override fun run() {
                var seek = rootView.findViewById(R.id.addonVolumen) as SeekBar;
                seek.setProgress((initVol * 100).toInt());
            }
        })
        rootView.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, p: Int, fromUser: Boolean) {
                // Only user drags change volume. The setProgress calls in the post, modifyVolumen
                // and playFromFavInView pass fromUser false, so they do not echo back. A drag to
                // 35 gives 0.35 on both channels.
                if (fromUser == true) {
                    val process = p.toFloat()
                    val aux = process / 100.0F
                    if (sound != null) sound!!.setVolume(aux, aux)
                    initVol = aux
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })

        // tint the button while it is pressed
        rootView.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(view : View, event: MotionEvent) : Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        view.background.setColorFilter(getResources().getColor(this_color_page), PorterDuff.Mode.SRC_ATOP)
                        view.invalidate()
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        view.background.clearColorFilter()
                        view.invalidate()
                    }
                }
                // Returning false lets the event continue, so the click listener still fires after
                // the tint.
                return false
            }
        })
        return rootView
    }


    fun startSound() {
        // Creates a fresh player at initVol on every start and replaces the previous reference.
        sound = LoopMediaPlayer.create(context, file_sound,initVol) // loop sound
        if (sound != null) {
            sound!!.start()
        }
        // When the host reports a global pause, the new sound is paused at once but still counts
        // as playing.
        if(listener!!.checkPause())
            if(sound!=null)
                sound!!.pause()
        playing = true;

        // Safe calls make these updates no-ops when the fragment currently has no view.
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.VISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border)
        if(listener != null) {
            listener?.showControl()
            listener?.showNotification()
            listener?.addtoList(name)
        }
    }

    fun stopSound(){
        // Safe calls make teardown a no-op if no player was ever created.
        sound?.stop()
        sound?.reset()
        sound?.release()
        playing = false

        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.INVISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill)
        // The name is removed from the host list only on a user stop; a host-initiated stop leaves
        // the list to the host.
        if (!isFromTab) {
            if (listener != null) {
                listener?.removefromList(name)
            }
        }
        isFromTab = false
        if(listener!=null){
            listener?.hideControl()
            listener?.hideNotification()
        }
    }

    /**
     * pause and play act on the existing player only; playing and the tile are left unchanged.
     */
    fun pause() {
        if(sound!=null)
            sound!!.pause()
    }
    fun play() {
        if(sound!=null)
            sound!!.start()
    }

    fun stop() {
        // Without a view, stop only tears down the player. With a view, it goes through stopSound,
        // with isFromTab set so the list entry stays.
        if(!fragmentCreated){
            if(sound!=null){
                sound!!.stop()
                sound!!.reset()
                sound!!.release()
            }
            playing = false;}
        else{
            isFromTab = true
            stopSound()
        }


    }

    /**
     * Starts at the given volume with the caller's context, without touching views or checking the
     * pause state or the sound limit, so it works before any view exists.
     */
    fun playFromFav(ctx: Context, vol: Float) {
        initVol = vol
        sound = LoopMediaPlayer.create(ctx, file_sound,vol)
        if (sound != null) {
            sound!!.start()
        }
        playing = true
        Log.d("STAAAAART", "FAAV")
        if(listener!=null) {
            listener?.showControl()
            listener?.showNotification()
            listener?.addtoList(name)
        }

    }

    /**
     * The in-view variant reuses startSound and then moves the bar. It needs seekBar, so
     * onCreateView must have run.
     */
    fun playFromFavInView(vol: Float) {
        Log.d("VOOOOOOOOOLINVIEW", "" + vol)
        initVol = vol
        startSound()
        seekBar.setProgress((vol * 100).toInt())
    }

    /**
     * Callbacks the host provides for the shared control bar, notification, active-sound list,
     * sound limit and pause state.
     */
    interface OnFragmentInteractionListener {
        fun showControl()
        fun hideControl()
        fun addtoList(element: String)
        fun removefromList(element: String)
        fun numOfSounds(): Int
        fun showToastNumMax()
        fun checkPause() : Boolean
        fun showNotification()
        fun hideNotification()
    }

    companion object {

        /**
         * Stores both strings as arguments so onCreate can read them after the fragment is
         * recreated.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            FlautaAsia().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }

    /**
     * Updates the stored volume and the live player, and moves the bar only once a view exists.
     * For example, 0.8 gives progress 80.
     */
    fun modifyVolumen(newVol: Float){
        initVol = newVol
        if (sound!= null) sound!!.setVolume(newVol,newVol)
        if (fragmentCreated) {seekBar.setProgress((newVol * 100).toInt())}
    }

}
