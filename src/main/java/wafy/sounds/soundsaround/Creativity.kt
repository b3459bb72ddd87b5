/*
 * A fragment that toggles one looping sound: the button creates and starts a LoopMediaPlayer from
 * a raw resource or stops and releases it, and the seek bar sets its volume. The host passed to
 * initMe is told about each start and stop so it can count sounds, show controls and a
 * notification, and keep a list of active sounds by name. initVol carries the volume between the
 * seek bar, player creation and the favourite paths. The playing and fragmentCreated flags decide
 * whether views exist and how they are drawn. initMe must run before any tap, because the click
 * handler and startSound dereference listener with !!.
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
 * Activities that contain this fragment must implement the
 * [Creativity.OnFragmentInteractionListener] interface
 * to handle interaction events.
 * Use the [Creativity.newInstance] factory method to
 * create an instance of this fragment.
 */


class Creativity : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null
    lateinit var button: LinearLayout
    lateinit var seekBar: SeekBar
    var sound: LoopMediaPlayer? = null
    var fragmentCreated:Boolean = false;

    /**
     * Stores the context as the host listener; a context that does not implement the interface
     * throws a RuntimeException.
     */
    fun initMe(context: Context) {
        if (context is OnFragmentInteractionListener) {
            listener = context;
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    var playing = false;
    val name = "Creativity";

    val icon_playing = R.drawable.creativity_on;
    val icon_not_playing = R.drawable.creativity_off;

    val file_sound = R.raw.creativity
    val this_layout = R.layout.addons_creativity;

    val this_color_page = R.color.colorBineural

    var initVol = .5f;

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
        // Set before inflation so that stop() and modifyVolumen know the views and the lateinit
        // seekBar exist; nothing in this class sets it back to false.
        fragmentCreated = true;
        val view = inflater.inflate(this_layout, container, false)

        button = view.findViewById(R.id.addonButton)
        seekBar = view.findViewById(R.id.addonVolumen) as SeekBar


        // Builds the button state from playing, so a view recreated while the sound runs shows the
        // visible seek bar and the "on" icon.
        if (!playing) {
            view.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.INVISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)
        } else {
            view.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)
        }

        view.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                if (!playing) {
                    // The test is strictly greater than, so a start is refused only when the host
                    // reports more than numMaxOfSounds (9); a count of exactly 9 still reaches
                    // startSound.
                    if (listener!!.numOfSounds() > numMaxOfSounds) {
                        listener?.showToastNumMax()
                    } else {
                        startSound()
                    }
                } else {
                    stopSound()
                }
            }
        })


        view.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2, 0, 2, 0)
        // The initial progress is applied through post, so it runs after the current layout pass;
        // with initVol 0.5 the bar shows 50.
        view.post(object: Runnable{
            override fun run() {
                view.findViewById<SeekBar>(R.id.addonVolumen).setProgress((initVol * 100).toInt())
            }
        })

        view.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only user drags change the volume, so setProgress calls from modifyVolumen or
                // playFromFavInView do not feed back here. For example, progress 37 gives 0.37 on
                // both channels, and that value is kept in initVol for the next startSound.
                if (fromUser) {
                    // this is when actually seekbar has been seeked to a new position
                    val volume = progress / 100f
                    if (sound != null) sound!!.setVolume(volume, volume);
                    initVol = volume;

                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })

        view.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // Tints the button with the page colour while it is pressed and clears the tint on
                // up or cancel. Returning false lets the click listener still receive the tap.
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
                return false
            }
        })

        return view
    }
    /**
     * Creates a new player at initVol on each start. If the host reports a paused state, the
     * player is paused at once. Views are reached through view?, so this also runs when no view is
     * attached.
     */
    fun startSound(){
        sound = LoopMediaPlayer.create(getContext(), file_sound, initVol);
        if (sound != null) sound!!.start()

        if (listener!!.checkPause()) sound?.pause();

        playing = true;
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.VISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border)

        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name);
    }

    /**
     * Stops, resets and releases the player, then restores the "off" look. The host list entry is
     * removed only when the stop did not come through stop(); the flag is cleared afterwards, so a
     * later button stop removes the entry again.
     */
    fun stopSound(){
        sound?.stop()
        sound?.reset();
        sound?.release()

        playing = false;
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.INVISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill)

        if(!isFromTab){ listener?.removefromList(name) }

        isFromTab=false;
        listener?.hideControl()
        listener?.hideNotification()
    }


    fun pause(){ sound?.pause() }
    fun play(){ sound?.start() }
    /**
     * Without a created view, only the player is torn down and playing is cleared, and no host
     * callbacks run. Otherwise isFromTab makes stopSound keep the host's list entry.
     */
    fun stop(){
        if(!fragmentCreated) { sound?.stop(); sound?.reset(); sound?.release(); playing = false; }
        else {
            isFromTab=true;
            stopSound()
        }
    }

    val numMaxOfSounds = 9;

    /**
     * Unlike startSound, this skips the host pause check and the sound limit and leaves the views
     * untouched, but it still notifies the host and adds the name.
     */
    fun playFromFav(ctx: Context, vol:Float){
        initVol = vol;
        sound = LoopMediaPlayer.create(ctx, file_sound, vol);
        if (sound != null) sound!!.start()

        playing = true;

        Log.d("STAAAAART","FAAV");
        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name);
    }

    /**
     * initVol is set first, so startSound creates the player at vol. seekBar is lateinit, so
     * onCreateView must have run; vol 0.8 gives progress 80.
     */
    fun playFromFavInView(vol:Float){
        Log.d("VOOOOOOOOOLINVIEW",vol.toString())
        initVol = vol;

        startSound();

        seekBar.progress = (vol*100).toInt();
    }

    /**
     * The seek bar is touched only when fragmentCreated is set, because before onCreateView the
     * lateinit seekBar is unassigned.
     */
    fun modifyVolumen(newVol:Float){
        initVol = newVol;
        sound?.setVolume(newVol,newVol)
        if(fragmentCreated){ seekBar.progress = (newVol*100).toInt(); }
    }

    var isFromTab = false;

    /**
     * Stores both strings in the arguments bundle, which onCreate reads back into param1 and
     * param2.
     */
    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            Creativity().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }

    /**
     * Callbacks the host activity must provide; checkPause is what lets startSound match the
     * host's paused state.
     */
    interface OnFragmentInteractionListener {
        fun showNotification()
        fun hideNotification()
        fun showControl()
        fun hideControl()
        fun addtoList(element:String)
        fun removefromList(element:String)
        fun numOfSounds():Int
        fun showToastNumMax()
        fun checkPause():Boolean
    }
}
