/*
 * A Fragment that plays one looping sound from a raw resource and shows it as a toggle button with
 * a volume seek bar. A tap calls startSound or stopSound, which create or release a
 * LoopMediaPlayer, update the icons and tell the host Activity through
 * OnFragmentInteractionListener. The fields playing, initVol, sound, fragmentCreated and isFromTab
 * carry state between the view callbacks and the external calls stop, playFromFav and
 * modifyVolumen. initMe must be called before any tap or start, because those paths dereference
 * listener with !!.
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

class Children : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    var sound : LoopMediaPlayer? = null
    var playing = false
    val name : String = "Children"
    val icon_playing = R.drawable.children_on
    val icon_not_playing = R.drawable.children_off
    val file_sound = R.raw.children
    val this_layout = R.layout.addons_children
    val this_color_page = R.color.colorStreet
    lateinit var seekBar : SeekBar
    /**
     * Volume as a fraction from 0 to 1, mirrored on the seek bar as 0 to 100; for example 0.5f
     * shows as progress 50.
     */
    var initVol = 0.5f
    /**
     * A tap starts the sound only while numOfSounds() is at most 9; a count of 10 or more shows
     * the limit toast instead.
     */
    val numMaxOfSounds = 9

    lateinit var button : LinearLayout
    /**
     * Set by stop() so that stopSound skips removefromList; stopSound always clears it again.
     */
    var isFromTab = false
    /**
     * Becomes true once onCreateView has run, which is also when the lateinit seekBar is assigned;
     * modifyVolumen checks it before touching seekBar.
     */
    var fragmentCreated = false
    private var listener: OnFragmentInteractionListener? = null


    /**
     * Throws a RuntimeException if the given context does not implement the listener interface.
     */
    fun initMe(context:Context){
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
        savedInstanceState: Bundle?): View? {

        fragmentCreated = true
        val viewOfLayout =  inflater!!.inflate(this_layout, container, false)
        button = viewOfLayout.findViewById(R.id.addonButton)
        seekBar = viewOfLayout.findViewById(R.id.addonVolumen)

        // The view can be rebuilt while the sound keeps playing, so the icon, background and seek
        // bar visibility are restored from playing instead of defaulting to off.
        if (!playing){
            viewOfLayout.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.INVISIBLE
            viewOfLayout.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)
            viewOfLayout.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)
        } else {
            viewOfLayout.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.VISIBLE
            viewOfLayout.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
            viewOfLayout.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)

        }


        viewOfLayout.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener {
            if (!playing){
                if (listener!!.numOfSounds() > numMaxOfSounds){
                    listener?.showToastNumMax()
                } else{
                    startSound()
                }
            } else {
                stopSound()
            }
        }

        viewOfLayout.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2,0,2,0)


        // Deferred with post until the view is attached; the progress truncates, so initVol 0.376f
        // gives 37.
        viewOfLayout.post{
            viewOfLayout.findViewById<SeekBar>(R.id.addonVolumen).progress = (initVol*100).toInt()
        }

        viewOfLayout.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only drags by the user change the volume, so the programmatic progress updates
                // in this class do not feed back into the player.
                if (fromUser) {
                    val vol = progress / 100.0f
                    sound?.setVolume(vol, vol)
                    initVol = vol
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })




        viewOfLayout.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener(object: View.OnTouchListener{
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Tints the button background with the page colour while it is pressed; UP
                        // and CANCEL remove the tint.
                        view.getBackground().setColorFilter(resources.getColor(this_color_page), PorterDuff.Mode.SRC_ATOP)
                        view.invalidate()
                    }
                    MotionEvent.ACTION_UP -> {
                        view.getBackground().clearColorFilter()
                        view.invalidate()
                    }
                    MotionEvent.ACTION_CANCEL -> {
                        view.getBackground().clearColorFilter()
                        view.invalidate()
                    }
                }
                // Returning false leaves the event unconsumed, so the click listener above still
                // receives the tap.
                return false
            }
        })
        return viewOfLayout
    }


    fun startSound(){
        // A new player is created on every start, using the current initVol.
        sound = LoopMediaPlayer.create(context, file_sound, initVol)
        sound?.start()
        // When the host reports a global pause, the freshly started player is paused at once so it
        // matches the other sounds.
        if (listener!!.checkPause()){
            sound?.pause()
        }

        playing = true

        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.VISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border)
        listener?.showControl()
        listener?.showNotification()

        listener?.addtoList(name)

    }

    fun stopSound(){
        sound?.stop()
        sound?.reset()
        sound?.release()
        playing = false
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.INVISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill)

        // The host list is left unchanged when the stop came through stop(), which sets isFromTab
        // first.
        if (!isFromTab)
        {
            listener?.removefromList(name)
        }


        isFromTab = false

        listener?.hideControl()
        listener?.hideNotification()
    }

    fun pause(){
        sound?.pause()
    }

    fun play() {
        sound?.start()
    }

    fun stop(){
        // Without a created view there are no widgets to update, so only the player is torn down;
        // otherwise the full stopSound path runs.
        if (!fragmentCreated){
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
     * Starts playback without touching any view, so it works before onCreateView; the volume
     * passed in also becomes initVol.
     */
    fun playFromFav(ctx : Context, vol : Float){
        initVol = vol
        sound = LoopMediaPlayer.create(ctx, file_sound, vol)
        sound?.start()
        playing = true

        Log.d("STAAAAART","FAAV")
        listener?.showControl()
        listener?.showNotification()

        listener?.addtoList(name)
    }

    fun modifyVolumen(newVol: Float) {
        initVol = newVol
        sound?.setVolume(newVol, newVol)

        // seekBar is lateinit and only assigned in onCreateView, so the guard avoids an
        // uninitialized-property exception.
        if (fragmentCreated)
            seekBar.progress = (newVol*100).toInt()

    }

    /**
     * Needs a created view, because seekBar is accessed directly after startSound.
     */
    fun playFromFavInView(vol : Float){
        Log.d("VOOOOOOOOOLINVIEW", vol.toString())
        initVol = vol
        startSound()
        seekBar.progress = (vol*100).toInt()
    }


    /**
     * Implemented by the host Activity: it tracks active sound names, the global pause state, the
     * playback controls, the notification and the sound-count limit.
     */
    interface OnFragmentInteractionListener {
        fun addtoList(element: String)
        fun checkPause(): Boolean
        fun showControl()
        fun hideControl()
        fun removefromList(element: String)
        fun showNotification()
        fun hideNotification()
        fun numOfSounds(): Int
        fun showToastNumMax()
    }
    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            Children().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
