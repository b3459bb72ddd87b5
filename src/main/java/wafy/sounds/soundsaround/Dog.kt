/*
 * Plays one looping sound from file_sound, toggled by a button and shown through an icon, a
 * background and a volume seek bar, and reports each change to the host through
 * OnFragmentInteractionListener. initMe must be called with a listener context before any button
 * press, since the click handler and startSound dereference listener with !!. The state lives in
 * playing, sound, initVol and fragmentCreated, so the host can start, stop or change volume
 * through playFromFav, stop and modifyVolumen even when no view exists. onCreateView later reads
 * that state to draw the matching look.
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
 * Bundle keys that newInstance writes and onCreate reads back into param1 and param2.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Activities that contain this fragment must implement the
 * [Dog.OnFragmentInteractionListener] interface
 * to handle interaction events.
 * Use the [Dog.newInstance] factory method to
 * create an instance of this fragment.
 */

class Dog : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null
    /**
     * Set on the first onCreateView and never cleared here; stop and modifyVolumen check it before
     * touching view fields.
     */
    var fragmentCreated:Boolean = false
    /**
     * Set by stop so that stopSound skips removefromList once; stopSound clears it again at its
     * end.
     */
    var isFromTab:Boolean = false
    var playing:Boolean = false
    var sound: LoopMediaPlayer? = null
    lateinit var button:LinearLayout
    lateinit var seekBar: SeekBar
    val name = "Dog"
    val icon_playing =R.drawable.dog_on
    val icon_not_playing =R.drawable.dog_off
    val file_sound = R.raw.dog
    val this_layout = R.layout.addons_dog
    val this_color_page = R.color.colorStreet
    /**
     * Volume from 0 to 1 for both channels, mapped to seek bar progress 0 to 100, so 0.5 becomes
     * progress 50.
     */
    var initVol:Float = 0.5f
    /**
     * A start is refused only when the listener reports more than this, so at 9 sounds a new one
     * may still start, while at 10 a toast is shown.
     */
    val numMaxOfSounds = 9

    /**
     * Throws RuntimeException when the context does not implement the listener, so a missing host
     * contract fails here rather than at a later click.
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

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        fragmentCreated = true
        val view = inflater.inflate(this_layout, container, false)
        button = view.findViewById(R.id.addonButton)
        seekBar = view.findViewById(R.id.addonVolumen)

        // Drawn from playing because playFromFav can start the sound before this view exists.
        if(!playing){
            view.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.INVISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)
        }else{
            view.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)
        }

        view.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener{
            if(!playing) {
                // listener!! throws NullPointerException if initMe was never called.
                if (listener!!.numOfSounds()  > numMaxOfSounds) {
                    this.listener?.showToastNumMax()
                }else {
                    startSound()
                }
            }else{
                stopSound()
            }
        }

        view.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2,0,2,0)
        // Deferred with post until the view is laid out; progress set in code reports changed as
        // false, so onProgressChanged does not touch the volume.
        view.post(Runnable {
            view.findViewById<SeekBar>(R.id.addonVolumen).progress = (initVol*100).toInt()
        })
        view.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener(object:
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seek: SeekBar, pos: Int, changed: Boolean) {
                if(changed) {
                    // Maps progress to volume, so 75 gives 0.75, and stores it in initVol so a
                    // later startSound keeps that level.
                    val vl = pos.toFloat()/100f
                    sound?.setVolume(vl, vl)
                    initVol = vl
                }
            }

            override fun onStartTrackingTouch(seek: SeekBar?) {
            }

            override fun onStopTrackingTouch(seek: SeekBar) {
            }
        })

        view.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener(object: View.OnTouchListener {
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
                // Returning false leaves the event unconsumed so the click listener still fires;
                // the tint is only press feedback.
                return false
            }
        })



        return view
    }

    fun startSound() {
        // A new player is made on each start with the current initVol; if the host is paused, it
        // is started and paused at once to match.
        sound = LoopMediaPlayer.create(context, file_sound, initVol)
        sound?.start()
        if(listener!!.checkPause()){
            sound?.pause()
        }
        playing = true
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.VISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border)
        this.listener?.showControl()
        this.listener?.showNotification()
        this.listener?.addtoList(name)
    }

    /**
     * Releases the player, then restores the idle look and hides the control and notification
     * whatever isFromTab was.
     */
    fun stopSound(){
        sound?.stop()
        sound?.reset()
        sound?.release()
        playing = false
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.INVISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill)
        if(!isFromTab) this.listener?.removefromList(name)
        isFromTab = false
        this.listener?.hideControl()
        this.listener?.hideNotification()

    }

    fun pause(){
        sound?.pause()
    }

    fun play(){
        sound?.start()
    }

    /**
     * Without a view only the player is released and the listener is not told; with a view,
     * isFromTab makes stopSound keep the name in the host's list.
     */
    fun stop(){
        if(!fragmentCreated){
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
     * Starts playback without touching any view; unlike startSound it does not check checkPause.
     */
    fun playFromFav(ctx:Context, vol:Float){
        initVol = vol
        sound = LoopMediaPlayer.create(ctx, file_sound, initVol)
        sound?.start()
        playing = true
        Log.d("STAAAAART", "FAAV")
        this.listener?.showControl()
        this.listener?.showNotification()
        this.listener?.addtoList(name)
    }

    /**
     * seekBar is lateinit, so this needs onCreateView to have run; startSound already reads the
     * new initVol.
     */
    fun playFromFavInView(vol:Float){
        Log.d("VOOOOOOOOOLINVIEW", "" + vol)
        initVol = vol
        startSound()
        seekBar.setProgress((vol*100).toInt())
    }

    /**
     * The seek bar is updated only after onCreateView, since reading the lateinit field earlier
     * would throw.
     */
    fun modifyVolumen(newVol:Float){
        initVol = newVol
        sound?.setVolume(initVol,initVol)
        if(fragmentCreated) seekBar.setProgress((newVol*100).toInt())
    }


    
    /**
     * Callbacks the host must provide: control and notification visibility, a list of playing
     * names, the pause state, the count of sounds and the limit toast.
     */
    interface OnFragmentInteractionListener {
        fun showControl()
        fun hideControl()
        fun addtoList(element: String)
        fun removefromList(element:String)
        fun checkPause():Boolean
        fun showNotification()
        fun hideNotification()
        fun numOfSounds():Int
        fun showToastNumMax()
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment Dog.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            Dog().apply {
                // Stored as fragment arguments so the values can be read again when the fragment
                // is recreated.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
