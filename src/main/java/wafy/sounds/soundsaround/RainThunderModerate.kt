package wafy.sounds.soundsaround

import android.annotation.SuppressLint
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

class RainThunderModerate : Fragment() {

    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null
    /**
     * Key passed to addtoList and removefromList, so the host's list holds this sound under this
     * exact string.
     */
    val name = "RainThunderModerate"
    val icon_playing: Int = R.drawable.rain_thunder_moderate_on
    val icon_not_playing: Int = R.drawable.rain_thunder_moderate_off
    val file_sound: Int = R.raw.rain_thunder_moderate
    val this_layout: Int = R.layout.addons_rain_thunder_moderate
    val this_color_page: Int = R.color.colorRain

    lateinit var button: LinearLayout
    var playing: Boolean = false
    lateinit var seekBar : SeekBar
    var sound: LoopMediaPlayer? = null
    /**
     * Set once in onCreateView; stop and modifyVolumen check it to decide whether the lateinit
     * views exist and may be touched.
     */
    var fragmentCreated : Boolean = false
    /**
     * Set by stop just before it calls stopSound, so that stopSound skips removefromList;
     * stopSound clears it again afterwards.
     */
    var isFromTab : Boolean = false
    /**
     * Volume on a 0 to 1 scale that the seek bar, the player and the favourites paths share, so a
     * rebuilt view shows the last level used.
     */
    var initVol : Float = 0.5f
    val numMaxOfSounds = 9

    /**
     * Must be called before any tap on the button or startSound, because those paths dereference
     * listener with !! and would throw if it were still null; a context that does not implement
     * the interface fails right away with a RuntimeException.
     */
    fun initMe(context:Context){
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }
    /**
     * Reads the two strings packed by newInstance; without arguments both params stay null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }
    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment

        fragmentCreated = true

        val view = inflater.inflate(this_layout,container,false)

        view.findViewById<LinearLayout>(R.id.addonButton).also { button = it }
        view.findViewById<SeekBar>(R.id.addonVolumen).also { seekBar = it }

        // Draws the view to match the current playing flag, since playFromFav can start the sound
        // before any view exists.
        if(playing == false){
            view.findViewById<SeekBar>(R.id.addonVolumen).also { it.visibility = View.INVISIBLE }
            view.findViewById<ImageView>(R.id.addonIcon).also { it.setImageResource(icon_not_playing) }
            view.findViewById<LinearLayout>(R.id.addonButton).also { it.setBackgroundResource(R.drawable.border_outfill) }
        }else{
            view.findViewById<SeekBar>(R.id.addonVolumen).also { it.visibility = View.VISIBLE }
            view.findViewById<ImageView>(R.id.addonIcon).also { it.setImageResource(icon_playing) }
            view.findViewById<LinearLayout>(R.id.addonButton).also { it.setBackgroundResource(R.drawable.border) }
        }

        view.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener(object: View.OnClickListener{
            override fun onClick(clicked: View?) {
                if(playing == false){

                    // Refuse to start another sound once the maximum is exceeded
                    if(listener!!.numOfSounds() > numMaxOfSounds) {
                        listener?.showToastNumMax()
                    }else{
                        startSound()
                    }
                }else{
                    stopSound()
                }
            }

        })

        view.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2, 0, 2,0 )

        // Posted so the progress is set after layout; 0.5 becomes 50. The change listener ignores
        // it because fromUser is false, so the player volume is not set a second time.
        view.post(object: Runnable {
            override fun run() {
                view.findViewById<SeekBar>(R.id.addonVolumen).setProgress((initVol * 100).toInt())
            }
        })

        view.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar?, progress: Int, fromUser: Boolean) {
                if(fromUser) {
                    // Maps the bar position to a player volume, e.g. progress 37 gives 0.37, and
                    // stores it in initVol for later restarts.
                    val volume = progress.toFloat() / 100
                    sound?.setVolume(volume, volume)
                    initVol = volume
                }
            }

            override fun onStartTrackingTouch(bar: SeekBar?) {

            }

            override fun onStopTrackingTouch(bar: SeekBar?) {

            }

        })

        view.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener(object: View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when(event!!.action){
                    MotionEvent.ACTION_DOWN -> {
                        // Tints the button background with the page colour while it is pressed; up
                        // and cancel clear the tint.
                        v!!.background.setColorFilter(
                            resources.getColor(this_color_page),
                            PorterDuff.Mode.SRC_ATOP
                        )
                        v!!.invalidate()
                    }
                    MotionEvent.ACTION_UP -> {
                        v!!.background.clearColorFilter();
                        v!!.invalidate()
                    }
                    MotionEvent.ACTION_CANCEL -> {
                        v!!.background.clearColorFilter();
                        v!!.invalidate()
                    }
                }
                // Returning false leaves the event unconsumed, so the click listener above still
                // gets the tap.
                return false
            }

        })

        return view
    }

    /**
     * Each call builds a new LoopMediaPlayer at initVol and puts it in sound, then updates the
     * views and tells the host.
     */
    fun startSound(){
        sound = LoopMediaPlayer.create(
            getContext(),
            file_sound,
            initVol
        )
        sound?.start()

        // If the host is in its paused state, the new sound is paused at once after start, so it
        // matches the other sounds.
        if(listener!!.checkPause()) sound?.pause()

        playing = true
        getView()?.findViewById<SeekBar>(R.id.addonVolumen)?.also { it.visibility = View.VISIBLE }
        getView()?.findViewById<ImageView>(R.id.addonIcon)?.also { it.setImageResource(icon_playing) }
        getView()?.findViewById<LinearLayout>(R.id.addonButton)?.also { it.setBackgroundResource(R.drawable.border) }

        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)
    }

    /**
     * Stops, resets and then releases the player. The sound field still refers to the released
     * player until startSound or playFromFav replaces it.
     */
    fun stopSound(){
        sound?.stop()
        sound?.reset()
        sound?.release()

        playing = false
        getView()?.findViewById<SeekBar>(R.id.addonVolumen)?.also { it.visibility = View.INVISIBLE }
        getView()?.findViewById<ImageView>(R.id.addonIcon)?.also { it.setImageResource(icon_not_playing) }
        getView()?.findViewById<LinearLayout>(R.id.addonButton)?.also { it.setBackgroundResource(R.drawable.border_outfill) }

        if(!isFromTab) listener?.removefromList(name)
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
     * Called from outside the fragment. Without a view it only releases the player and clears
     * playing, touching neither views nor listener. With a view it goes through stopSound with
     * isFromTab set, so the host list is left alone.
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
     * Starts playback without touching any view and without the pause check, so it works before
     * onCreateView has run. onCreateView later draws the playing state from the flag.
     */
    fun playFromFav(ctx: Context, vol: Float) {
        initVol = vol
        sound = LoopMediaPlayer.create(
            ctx,
            file_sound,
            vol
        )
        sound?.start()
        playing = true

        Log.d("STAAAAART", "FAAV")

        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)
    }

    /**
     * Needs seekBar, which is lateinit, so onCreateView must have run first or the access throws.
     */
    fun playFromFavInView(vol: Float){

        Log.d("VOOOOOOOOOLINVIEW", vol.toString())

        initVol = vol
        startSound()
        seekBar.setProgress((vol * 100).toInt())
    }

    /**
     * The seek bar is only updated when fragmentCreated is true, which avoids reading the lateinit
     * seekBar before inflation; 0.8 shows as 80.
     */
    fun modifyVolumen(newVol : Float) {
        initVol = newVol
        sound?.setVolume(newVol, newVol)

        if(fragmentCreated) seekBar.setProgress((newVol * 100).toInt())
    }

    /**
     * The host activity must implement this interface. It keeps the count and list of active
     * sounds, the shared pause state and the playback controls and notification.
     */
    interface OnFragmentInteractionListener{
        fun numOfSounds() :Int
        fun checkPause() :Boolean
        fun showControl()
        fun hideControl()
        fun showNotification()
        fun hideNotification()
        fun addtoList(element:String)
        fun removefromList(element:String)
        fun showToastNumMax()
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            RainThunderModerate().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
