/*
 * A fragment that toggles one looping sound: tapping its tile starts or stops a LoopMediaPlayer,
 * and its seek bar sets the volume. The host context must implement OnFragmentInteractionListener
 * and be passed to initMe before any tap, because the click handler and startSound dereference
 * listener with !!. startSound and stopSound change both the player and the tile's look, then tell
 * the host to show or hide controls and the notification and to add or remove this sound by name.
 * Outside callers drive the same player through play, pause, stop, playFromFav and modifyVolumen,
 * with initVol carrying the volume between calls and into the seek bar.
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

class ShipHorn : Fragment() {

    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null

    val name = "ShipHorn"
    val icon_playing = R.drawable.ship_horn_on
    val icon_not_playing = R.drawable.ship_horn_off
    val file_sound = R.raw.ship_horn
    val this_layout = R.layout.addons_ship_horn
    var sound: LoopMediaPlayer? = null
    var playing = false
    var fragmentCreated = false
    var isFromTab = false
    lateinit var button: LinearLayout
    lateinit var seekBar: SeekBar
    var initVol: Float = 0.5f
    val this_color_page = R.color.colorBeach
    val numMaxOfSounds  = 9

    /**
     * Throws a RuntimeException when the context does not implement the listener, so listener is
     * never left set to an unsuitable object.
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



    /**
     * Marks fragmentCreated so later stop and modifyVolumen calls know the lateinit views exist,
     * then draws the tile from playing so a recreated view matches a sound already running.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        fragmentCreated = true
        val view = inflater.inflate(this_layout, container, false)
        button = view.findViewById(R.id.addonButton) as LinearLayout
        seekBar = view.findViewById(R.id.addonVolumen) as SeekBar

        if(!playing){
            view.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.INVISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)
        }else{
            view.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)
        }


        view.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener(object: View.OnClickListener {
            override fun onClick(p0: View?) {
                if (playing == false) {
                    // The host's count gates new sounds: a count of 9 still starts this one, while
                    // 10 or more only shows the limit toast.
                    if(listener!!.numOfSounds() > numMaxOfSounds) {
                        listener?.showToastNumMax()
                    }else{
                        startSound()
                    }
                }
                else {
                    stopSound()
                }
            }
        })

        view.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2, 0, 2, 0)

        // Posted so the progress is applied after the view is attached; the default initVol of 0.5
        // becomes progress 50.
        view.post(object: Runnable{
            override fun run() {
                view.findViewById<SeekBar>(R.id.addonVolumen).setProgress((initVol*100).toInt())
            }
        })

        view.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener(object:
                SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only user drags change the volume here; modifyVolumen and playFromFavInView call
                // setProgress themselves, and those calls arrive with fromUser false.
                if(fromUser) {
                    // Progress 30 gives 0.3, which is stored in initVol so the next startSound
                    // reuses it.
                    val volume = progress / 100.toFloat()
                    sound?.setVolume(volume, volume)
                    initVol = volume
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })

        view.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Tints the pressed tile with the page colour until release or cancel;
                        // returning false leaves the event unconsumed so the click listener still
                        // fires.
                        view.getBackground().setColorFilter(resources.getColor(this_color_page), PorterDuff.Mode.SRC_ATOP);
                        view.invalidate();
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        view.getBackground().clearColorFilter();
                        view.invalidate();
                    }
                }
                return false;
            }

        })

        return view
    }

    //    Create new Sound //
    fun startSound(){
        // A fresh player is created on every start; if the host reports a paused state, it is
        // paused right after starting so it matches the other sounds.
        sound = LoopMediaPlayer.create(context, file_sound, initVol);
        sound?.start()
        if (listener!!.checkPause() == true){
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
     * Stops, resets and releases the player, but the reference is kept, so play or pause
     * afterwards act on the released player.
     */
    fun stopSound(){
        sound?.stop()
        sound?.reset()
        sound?.release()
        playing = false
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.INVISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill)
        // When the stop came through stop(), the host's list is left unchanged; the flag is then
        // cleared for the next stop.
        if(isFromTab == false) {
            listener?.removefromList(name)
        }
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
     * Before any view exists, only the player is torn down and the host is not notified; otherwise
     * the full stopSound path runs with isFromTab set.
     */
    fun stop(){
        if(fragmentCreated == false){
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
     * Starts the sound without a view: no pause check and no UI update, only the host
     * notifications.
     */
    fun playFromFav(ctx: Context, vol: Float){
        initVol = vol
        sound = LoopMediaPlayer.create(ctx, file_sound, vol);
        sound?.start()
        playing = true
        Log.d("STAAAAART", "FAAV")
        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)
    }

    fun playFromFavInView(vol: Float){
        Log.d("VOOOOOOOOOLINVIEW", vol.toString())
        initVol = vol
        startSound()

        // seekBar is lateinit, so this needs onCreateView to have run first; a volume of 0.7 gives
        // progress 70.
        seekBar.setProgress((vol*100).toInt())

    }

    fun modifyVolumen(newVol: Float){
        initVol = newVol
        sound?.setVolume(newVol, newVol)
        // The seek bar is touched only after onCreateView has run, because seekBar is lateinit
        // until then.
        if(fragmentCreated == true) {
            seekBar.setProgress((newVol*100).toInt())
        }
    }

    /**
     * Callbacks the host provides: pause state, control and notification visibility, the list of
     * active sound names, and the sound count used for the limit.
     */
    interface OnFragmentInteractionListener {
        fun checkPause(): Boolean
        fun showControl()
        fun showNotification()
        fun hideControl()
        fun hideNotification()
        fun addtoList(element: String)
        fun removefromList(element: String)
        fun numOfSounds(): Int
        fun showToastNumMax()
    }

    /**
     * Stores both strings in the arguments bundle, and onCreate reads them back into param1 and
     * param2.
     */
    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                ShipHorn().apply {
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }
}
