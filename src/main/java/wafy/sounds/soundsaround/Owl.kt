/*
 * Fragment that controls one looping ambient sound: a toggle button starts and stops a
 * LoopMediaPlayer, and a seek bar sets its volume. The host context is cast to the listener
 * interface in initMe and is told to update a shared list, the playback controls and a
 * notification. Playback state lives in fields (playing, sound, initVol, fragmentCreated,
 * isFromTab), so the host can drive the sound through stop, pause, play, playFromFav and
 * modifyVolumen even when no view exists. initMe must run before any button tap or startSound
 * call, because both dereference listener with !!. Each call to onCreateView rebuilds the button
 * look and seek bar position from playing and initVol.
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
 * A simple [Fragment] subclass.
 * Activities that contain this fragment must implement the
 * [Owl.OnFragmentInteractionListener] interface
 * to handle interaction events.
 * Use the [Owl.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class Owl : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Assigned only by initMe and null until that call.
     */
    private var listener: OnFragmentInteractionListener? = null
    var playing = false
    /**
     * Set to true by onCreateView and never set back to false here; stop and modifyVolumen use it
     * to decide whether the views and the lateinit seekBar can be touched.
     */
    var fragmentCreated = false
    /**
     * Set by stop() so that the next stopSound skips removefromList; stopSound clears it again
     * afterwards.
     */
    var isFromTab = false
    var sound: LoopMediaPlayer? = null
    lateinit var seekBar:SeekBar
    lateinit var button:LinearLayout

    val name = "Owl"
    val icon_playing = R.drawable.owl_on
    val icon_not_playing = R.drawable.owl_off
    val file_sound = R.raw.owl
    val this_layout = R.layout.addons_owl
    val this_color_page = R.color.colorForest
    /**
     * Volume in the range 0 to 1, shown on the seek bar as initVol*100, so 0.5 gives progress 50.
     */
    var initVol = 0.5F
    val numMaxOfSounds = 9

    /**
     * Throws RuntimeException when the context does not implement OnFragmentInteractionListener.
     */
    fun initMe(context: Context){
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

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        fragmentCreated = true

        // Inflate the layout for this fragment
        val view = inflater.inflate(this_layout, container, false)

        button = view.findViewById<LinearLayout>(R.id.addonButton)

        seekBar = view.findViewById<SeekBar>(R.id.addonVolumen)


        if(playing){
            view.findViewById<SeekBar>(R.id.addonVolumen).setVisibility(View.VISIBLE)
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)
        }else {
            view.findViewById<SeekBar>(R.id.addonVolumen).setVisibility(View.INVISIBLE)
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)
        }

        view.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener(View.OnClickListener {

            // Start the sound unless the maximum number of sounds is exceeded; stop it if it is playing
            if(!playing){
                // The comparison is strict, so with 9 sounds reported a new one still starts, and
                // from 10 upward the toast is shown instead.
                if(listener!!.numOfSounds()>numMaxOfSounds){
                    listener?.showToastNumMax()
                }else{
                    startSound()
                }
            }else{
                stopSound()
            }
        })

        view.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2,0,2,0)

        // Posted so it runs after the view is attached; a progress set this way reaches
        // onProgressChanged with fromUser false, so initVol is not rewritten.
        view.post(Runnable {
            view.findViewById<SeekBar>(R.id.addonVolumen).setProgress((initVol*100).toInt())
        })

        view.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar,
                progress: Int,
                fromUser: Boolean
            ) {
                // Only user drags change volume, so programmatic setProgress calls cannot feed
                // back into the player; progress 37 becomes volume 0.37 for both channels.
                if (fromUser) {
                    val volume = progress.toFloat() / 100
                    sound?.setVolume(volume, volume)
                    initVol = volume
                }
            }

            override fun onStartTrackingTouch(seek: SeekBar) {

            }

            override fun onStopTrackingTouch(seek: SeekBar) {

            }
        })

        // Tints the button background with the page colour while it is pressed and clears the tint
        // on release or cancel; returning false leaves the event unconsumed, so the click listener
        // still fires.
        view.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN ->  {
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

            false
        }

        return view
    }

    /**
     * Creates a new player at initVol on every call. If the host reports a pause, the player is
     * paused right after it starts, so it stays in step with the other sounds. Each view update is
     * skipped when there is no view, and the host is then told to show its controls and list the
     * sound.
     */
    fun startSound(){
        sound = LoopMediaPlayer.create(context, file_sound, initVol)
        sound?.let{
            it.start()
        }
        if(listener!!.checkPause()){sound?.pause() }
        playing = true
        view?.let { v->
            v.findViewById<SeekBar>(R.id.addonVolumen)?.let { s->
                s.setVisibility(View.VISIBLE)
            }
        }
        view?.let { v->
            v.findViewById<ImageView>(R.id.addonIcon)?.let { s->
                s.setImageResource(icon_playing)
            }
        }
        view?.let { v->
            v.findViewById<LinearLayout>(R.id.addonButton)?.let { s->
                s.setBackgroundResource(R.drawable.border)
            }
        }
        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)
    }

    /**
     * Stops, resets and releases the player, switches the UI to the idle look when a view exists,
     * and then notifies the host.
     */
    fun stopSound(){
        sound?.stop()
        sound?.reset()
        sound?.release()
        playing = false
        view?.let { v->
            v.findViewById<SeekBar>(R.id.addonVolumen)?.let { s->
                s.setVisibility(View.INVISIBLE)
            }
        }
        view?.let { v->
            v.findViewById<ImageView>(R.id.addonIcon)?.let { s->
                s.setImageResource(icon_not_playing)
            }
        }
        view?.let { v->
            v.findViewById<LinearLayout>(R.id.addonButton)?.let { s->
                s.setBackgroundResource(R.drawable.border_outfill)
            }
        }
        if(!isFromTab) {listener?.removefromList(name)}
        isFromTab = false
        listener?.hideControl()
        listener?.hideNotification()
    }

    fun pause(){
        sound?.pause()
    }

    fun play(){
        sound?.start()
    }

    /**
     * Before any view has been created, this only releases the player and clears playing, with no
     * UI change or host callbacks. Otherwise it marks the stop as host-triggered and runs
     * stopSound.
     */
    fun stop(){
        if(fragmentCreated==false){
            sound?.stop()
            sound?.reset()
            sound?.release()
            playing = false
        }else{
            isFromTab = true
            stopSound()
        }
    }

    /**
     * Starts playback without touching any view, using the given context rather than the
     * fragment's. Unlike startSound, it does not consult checkPause.
     */
    fun playFromFav(ctx:Context, vol:Float){
        initVol = vol
        sound = LoopMediaPlayer.create(ctx, file_sound, vol)
        sound?.let{
            it.start()
        }
        playing = true
        Log.d("STAAAAART", "FAAV")
        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)
    }

    /**
     * Needs onCreateView to have run first, because seekBar is lateinit and reading it earlier
     * throws.
     */
    fun playFromFavInView(vol:Float){
        Log.d("VOOOOOOOOOLINVIEW", vol.toString())
        initVol = vol
        startSound()
        seekBar.setProgress((vol*100).toInt())
    }

    /**
     * Updates the stored volume and any live player, and moves the seek bar only when the view has
     * been created.
     */
    fun modifyVolumen(newVol:Float){
        initVol = newVol
        sound?.setVolume(newVol,newVol)
        if(fragmentCreated)seekBar.setProgress((newVol*100).toInt())
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    interface OnFragmentInteractionListener {
        fun addtoList(element:String)
        fun removefromList (element:String)
        fun showControl()
        fun hideControl()
        fun showNotification()
        fun hideNotification()
        fun checkPause():Boolean
        fun numOfSounds():Int
        fun showToastNumMax()
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         *
         * @return A new instance of fragment Owl.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            Owl().apply {
                // onCreate reads these two strings back into param1 and param2.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
