/*
 * Fragment that turns one looping sound on and off and mirrors its state in the add-on button's
 * icon, background and volume bar. The host hands itself to initMe, which must happen before any
 * click, because the click handler dereferences the listener with !!. The playing flag, initVol
 * and the player are shared between the view callbacks and the methods the host calls, so the
 * sound can run before or without a view. Each start or stop is reported to the host through
 * OnFragmentInteractionListener.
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

class Meditation : Fragment() {

    lateinit var button : LinearLayout
    lateinit var seekBar : SeekBar
    private var listener: OnFragmentInteractionListener? = null
    /**
     * Key under which this sound is added to and removed from the host's list.
     */
    val name = "Meditation"
    val icon_playing = R.drawable.meditation_on
    val icon_not_playing = R.drawable.meditation_off
    val file_sound = R.raw.meditation
    val this_layout = R.layout.addons_meditation
    val this_color_page = R.color.colorBineural
    /**
     * Set once the view is built and never cleared; stop and modifyVolumen use it to decide
     * whether the view and seekBar can be touched.
     */
    var fragmentCreated = false
    var playing = false
    /**
     * True only during a host-initiated stop, so stopSound leaves the host's list alone.
     */
    var isFromTab = false
    var sound:LoopMediaPlayer? = null
    /**
     * Volume from 0 to 1, kept across starts so a new player and the bar resume at the last level.
     */
    var initVol = 0.5F
    /**
     * Start is refused only when the host reports more than this count: with 9 sounds listed a
     * tenth still starts, with 10 a toast is shown.
     */
    val numMaxOfSounds = 9

    /**
     * Throws if the context lacks the interaction interface, so a wrong host fails here rather
     * than on the first click.
     */
    fun initMe(context: Context){
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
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

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        fragmentCreated = true
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(this_layout, container, false)
        button = rootView.findViewById(R.id.addonButton)
        seekBar = rootView.findViewById(R.id.addonVolumen)
        // The look is restored from the playing flag, since the sound can be started before the
        // view exists.
        if(!playing)
        {
            rootView.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.INVISIBLE
            rootView.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)
            rootView.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)
        }
        else
        {
            rootView.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.VISIBLE
            rootView.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
            rootView.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)
        }
        rootView.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                if (!playing) {
                    if(listener!!.numOfSounds() > numMaxOfSounds)
                        listener?.showToastNumMax()
                    else
                        startSound()
                }
                else{
                    stopSound()
                }
            }
        })
        rootView.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2,0,2,0)
        // Posted to the view's queue so the bar is set after onCreateView returns; initVol 0.25
        // gives progress 25.
        rootView.post {
            rootView.findViewById<SeekBar>(R.id.addonVolumen).progress = (initVol * 100).toInt()
        }
        rootView.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener(object:SeekBar.OnSeekBarChangeListener{
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only user drags change the player, so progress set from code does not feed back;
                // progress 40 sets both channels to 0.4.
                if(fromUser)
                {
                    val currentVol = progress/100F
                    sound?.setVolume(currentVol, currentVol)
                    initVol = currentVol
                }
            }
        })
        rootView.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener(object:View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                val action = event.action
                when(action)
                {
                    MotionEvent.ACTION_DOWN -> {
                        v!!.background.setColorFilter(resources.getColor(this_color_page), PorterDuff.Mode.SRC_ATOP)
                        v.invalidate()
                    }
                    MotionEvent.ACTION_UP -> {
                        v!!.background.clearColorFilter()
                        v.invalidate()
                    }
                    MotionEvent.ACTION_CANCEL -> {
                        v!!.background.clearColorFilter()
                        v.invalidate()
                    }
                    else ->{}
                }
                // Returning false leaves the event unconsumed, so the click listener still toggles
                // the sound.
                return false
            }
        })
        return rootView
    }

    fun startSound()
    {
        sound = LoopMediaPlayer.create(context, file_sound, initVol)
        sound?.start()
        // When the host is paused, the new sound is started and paused at once, so it joins
        // silently.
        if(listener!!.checkPause())
            sound?.pause()
        playing = true
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.VISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border)
        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)
    }

    fun stopSound()
    {
        // The player is released, so a later start needs startSound or playFromFav to create a new
        // one.
        sound?.stop()
        sound?.reset()
        sound?.release()
        playing = false
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.INVISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill)
        // A host-initiated stop keeps the host's list untouched; the flag is then cleared for the
        // next user stop.
        if(!isFromTab)
            listener?.removefromList(name)
        isFromTab = false
        listener?.hideControl()
        listener?.hideNotification()
    }

    fun pause()
    {
        sound?.pause()
    }

    fun play()
    {
        sound?.start()
    }

    fun stop()
    {
        // Without a view only the player is released and playing cleared, with no view or host
        // updates.
        if(fragmentCreated == false) {
            sound?.stop()
            sound?.reset()
            sound?.release()
            playing = false
        }
        else{
            isFromTab = true
            stopSound()
        }
    }

    /**
     * Starts from a favourite without touching the view or checking the host's pause state or
     * sound count.
     */
    fun playFromFav(ctx:Context, vol:Float)
    {
        initVol = vol
        sound = LoopMediaPlayer.create(ctx, file_sound, initVol)
        sound?.start()
        playing = true
        Log.d("STAAAAART", "FAAV")
        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)
    }

    /**
     * Requires onCreateView to have run, because seekBar is lateinit and is set right after
     * startSound.
     */
    fun playFromFavInView(vol:Float)
    {
        Log.d("VOOOOOOOOOLINVIEW", vol.toString())
        initVol = vol
        startSound()
        seekBar.progress = (vol*100).toInt()
    }

    fun modifyVolumen(newVol:Float)
    {
        initVol = newVol
        sound?.setVolume(newVol, newVol)

        // seekBar is initialized only once the view exists, so the bar is updated only then.
        if(fragmentCreated)
            seekBar.progress = (newVol*100).toInt()
    }

    /**
     * Host callbacks for control and notification visibility, the list of active sound names, the
     * running count and the paused state.
     */
    interface OnFragmentInteractionListener {
        fun showControl()
        fun hideControl()
        fun showNotification()
        fun hideNotification()
        fun addtoList(element:String)
        fun removefromList(element:String)
        fun numOfSounds():Int
        fun showToastNumMax()
        fun checkPause():Boolean
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            Meditation().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
