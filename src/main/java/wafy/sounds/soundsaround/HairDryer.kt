/*
 * Shows one on/off button and volume slider that control a looping sound, and keeps the host
 * informed through OnFragmentInteractionListener. initMe must supply the listener before the
 * button is clicked or startSound runs, because those paths dereference it with !!. The fields
 * playing and initVol hold the state across view rebuilds: onCreateView redraws the icon,
 * background and slider from them. startSound and stopSound create or tear down the
 * LoopMediaPlayer, update the view if one exists and notify the host. stop, playFromFav and
 * modifyVolumen let outside code drive the sound, and fragmentCreated decides whether view updates
 * are possible.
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

// Argument keys used by HairDryer.newInstance
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class HairDryer : Fragment() {

    /**
     * Key passed to addtoList and removefromList, so the host can track this sound among others.
     */
    val name = "HairDryer"

    // PARAMETER TO REDEFINE (icons id, file sound, layout number and color)

    val icon_playing = R.drawable.hair_dryer_on
    val icon_not_playing = R.drawable.hair_dryer_off

    val file_sound = R.raw.hair_dryer

    val this_layout = R.layout.addons_hair_dryer

    val this_color_page = R.color.colorHouse

    /**
     * Assigned only in onCreateView, so reading them before the view exists throws; modifyVolumen
     * guards this with fragmentCreated.
     */
    lateinit var button: LinearLayout
    lateinit var seekBar: SeekBar

    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null

    var sound: LoopMediaPlayer? = null
    var playing = false
    /**
     * Set true in onCreateView and never cleared here, so stop and modifyVolumen treat the
     * fragment as having a view from then on.
     */
    var fragmentCreated = false
    /**
     * One-shot flag: stop sets it so that stopSound skips removefromList, and stopSound clears it
     * again.
     */
    var isFromTab = false
    /**
     * Volume as a fraction from 0 to 1; the slider shows it times 100, so 0.5 becomes progress 50.
     */
    var initVol = 0.5f

    /**
     * A click starts the sound only while numOfSounds() is at most 9; with 10 already counted, the
     * host shows its limit toast instead.
     */
    val numMaxOfSounds = 9;

    /**
     * Fails fast if the context does not implement the listener interface.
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

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment

        fragmentCreated = true

        val rootView = inflater.inflate(this_layout, container, false)

        this.button = rootView.findViewById(R.id.addonButton)
        this.seekBar = rootView.findViewById(R.id.addonVolumen)

        // The view can be rebuilt while a sound keeps playing, so the visuals are restored from
        // playing rather than defaults.
        if(!playing) {
            rootView.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.INVISIBLE
            rootView.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)
            rootView.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)
        } else {
            rootView.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.VISIBLE
            rootView.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
            rootView.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)
        }

        rootView.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (!playing) {

                    if(listener!!.numOfSounds()>numMaxOfSounds){
                        listener?.showToastNumMax()
                    } else {
                        startSound()
                    }
                } else {
                    stopSound()
                }
            }
        })

        rootView.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2, 0, 2, 0)

        // Progress is set in a posted runnable, so it runs after onCreateView has returned, not
        // during inflation.
        rootView.post {
            rootView.findViewById<SeekBar>(R.id.addonVolumen).setProgress((initVol*100).toInt())
        }

        rootView.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(p0: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only user drags change the volume, so programmatic setProgress calls in
                // modifyVolumen and playFromFavInView don't echo back; progress 75 gives 0.75.
                if(fromUser){
                    val volume = progress/100.0f
                    sound?.setVolume(volume,volume)
                    initVol = volume
                }
            }
            override fun onStartTrackingTouch(p0: SeekBar?) {}
            override fun onStopTrackingTouch(p0: SeekBar?) {}
        })

        // Tints the button with the page colour while pressed and clears it on release or cancel;
        // returning false leaves the event unconsumed, so the click listener still fires.
        rootView.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener(View.OnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN ->
                {
                    v.background.setColorFilter(resources.getColor(this_color_page), PorterDuff.Mode.SRC_ATOP)
                    v.invalidate()
                }
                MotionEvent.ACTION_UP ->
                {
                    v.background.clearColorFilter()
                    v.invalidate()
                }
                MotionEvent.ACTION_CANCEL ->
                {
                    v.background.clearColorFilter()
                    v.invalidate()
                }
            }
            false
        })

        return rootView
    }

    fun startSound() {
        // A new player is built on every call; if the host reports a global pause it is paused at
        // once, yet playing is still set true.
        sound = LoopMediaPlayer.create(context, file_sound, initVol)
        sound?.start()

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

    /**
     * The player is stopped, reset and released in that order, but the field keeps the released
     * reference until the next start.
     */
    fun stopSound() {
        sound?.stop()
        sound?.reset()
        sound?.release()
        playing = false
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.INVISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill)
        if(!isFromTab){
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
     * Without a view it only releases the player, with no UI or listener calls; otherwise it goes
     * through stopSound with isFromTab set, so the host's list entry is kept.
     */
    fun stop() {
        if(!fragmentCreated){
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
     * Starts the sound without touching any view, and skips both the count limit and the pause
     * check that a click applies.
     */
    fun playFromFav(ctx: Context, vol: Float) {
        initVol = vol
        sound = LoopMediaPlayer.create(ctx, file_sound, vol)
        sound?.start()
        playing = true
        Log.d("STAAAAART", "FAAV")
        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)
    }

    /**
     * Requires onCreateView to have run, since seekBar is read directly.
     */
    fun playFromFavInView(vol: Float) {
        Log.d("VOOOOOOOOOLINVIEW", vol.toString())
        initVol = vol
        startSound()
        seekBar.setProgress((vol*100).toInt())
    }

    /**
     * Updates the player and the stored volume in every case, but moves the slider only once a
     * view has been created.
     */
    fun modifyVolumen(newVol: Float){
        initVol = newVol
        sound?.setVolume(newVol,newVol)
        if(fragmentCreated){
            seekBar.setProgress((initVol*100).toInt())
        }
    }

    /**
     * Host callbacks: the show and hide pairs follow start and stop, the list calls carry name,
     * checkPause can pause a new sound, and numOfSounds feeds the limit check.
     */
    interface OnFragmentInteractionListener {
        fun showControl()
        fun showNotification()
        fun hideControl()
        fun hideNotification()
        fun addtoList(addon: String)
        fun removefromList(addon: String)
        fun checkPause(): Boolean
        fun showToastNumMax()
        fun numOfSounds():Int
    }

    /**
     * The two strings are stored in the arguments Bundle and read back into param1 and param2 in
     * onCreate.
     */
    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                HairDryer().apply {
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }
}
