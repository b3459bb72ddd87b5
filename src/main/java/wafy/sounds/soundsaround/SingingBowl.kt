/*
 * Controls one looping sound from a fragment: a toggle button starts or stops a LoopMediaPlayer,
 * and a seek bar sets its volume. Shared state lives in playing, initVol and sound. Each start or
 * stop also reports to the host listener, which keeps the list of active sounds, the pause state,
 * the notification and the controls. Outside callers can drive playback through stop, playFromFav
 * and modifyVolumen whether or not the view exists, and fragmentCreated decides whether the UI is
 * touched.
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
 * Bundle keys written by newInstance and read back in onCreate.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Activities that contain this fragment must implement the
 * [SingingBowl.OnFragmentInteractionListener] interface
 * to handle interaction events.
 * Use the [SingingBowl.newInstance] factory method to
 * create an instance of this fragment.
 */
class SingingBowl : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null
    var sound: LoopMediaPlayer?=null
    var playing=false
    val name="SingingBowl"
    val icon_playing=R.drawable.singing_bowl_on
    val icon_not_playing=R.drawable.singing_bowl_off
    val file_sound=R.raw.singing_bowl
    val this_layout=R.layout.addons_singing_bowl
    val this_color_page=R.color.colorAsia
    /**
     * Volume in the range 0..1, mirrored on the seek bar as 0..100 progress (0.5 shows as 50), and
     * used as the starting volume of each new player.
     */
    var initVol=.5f
    /**
     * A start is refused only when numOfSounds() exceeds this value, so with 9 sounds already
     * running a tenth can still start.
     */
    val numMaxOfSounds=9

    /**
     * Must be called with the host context before any button click or startSound, because both
     * dereference listener with !!; a context that does not implement the interface throws.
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
    lateinit var seekBar: SeekBar
    lateinit var button: LinearLayout
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Once set, stop and modifyVolumen work on the views and seekBar instead of only the
        // player.
        fragmentCreated=true
        val v= inflater.inflate(this_layout, container, false)
        button= v.findViewById(R.id.addonButton)
        seekBar= v.findViewById(R.id.addonVolumen)

        // Rebuilds the visual state from playing, which may already be true if playFromFav ran
        // before any view existed.
        if(!playing){
            v.findViewById<SeekBar>(R.id.addonVolumen).visibility=View.INVISIBLE
            v.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)
            v.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)

        }else{
            v.findViewById<SeekBar>(R.id.addonVolumen).visibility=View.VISIBLE
            v.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
            v.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)

        }
        v.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener(object:View.OnClickListener{
            override fun onClick(view: View?) {
                if(!playing){
                    if(listener!!.numOfSounds()>numMaxOfSounds)
                        listener?.showToastNumMax()
                    else
                        startSound()
                }else{
                    stopSound()
                }
            }

        } )
v.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2,0,2,0);

        // Posted to the view's queue, so the progress is applied after this method returns; for
        // example, initVol 0.3 gives progress 30.
        v.post(object:Runnable{
            override fun run(){
                v.findViewById<SeekBar>(R.id.addonVolumen).progress=(initVol*100).toInt()

            }
        })


        v.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only user drags change the volume, so programmatic progress updates from the
                // posted runnable, playFromFavInView or modifyVolumen never rewrite initVol;
                // progress 75 gives 0.75 on both channels.
                if (fromUser) {
                    val vol: Float = progress / 100.0f
                    sound?.setVolume(vol, vol)
                    initVol=vol
                }

            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })

        // Tints the button background while it is pressed
        v.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener(object:View.OnTouchListener{
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        view.background.setColorFilter(resources.getColor(this_color_page),
                            PorterDuff.Mode.SRC_ATOP)
                        view.invalidate()
                    }
                    MotionEvent.ACTION_UP -> {
                        view.background.clearColorFilter()
                        view.invalidate()
                    }
                    MotionEvent.ACTION_CANCEL -> {
                        view.background.clearColorFilter()
                        view.invalidate()
                    }
                }
                // Returning false leaves the event unconsumed, so the click listener still runs
                // after the tint is cleared.
                return false
            }
        })


        return v
    }

     /**
      * Builds a fresh player at initVol on every call; if the host reports a pause, the player is
      * started and then paused at once, yet it still counts as playing.
      */
     fun startSound(){
        sound= LoopMediaPlayer.create(context, file_sound, initVol)
        sound?.start()
        if(listener!!.checkPause()){
            sound?.pause()

        }
        playing=true
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility=View.VISIBLE
         view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border)
        ;

        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)


    }

    var isFromTab=false
     /**
      * Releases the player and resets the UI; the view lookups use ?. so this also runs when the
      * view is gone.
      */
     fun stopSound() {
        sound?.stop()
        sound?.reset()
        sound?.release()
        playing=false
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility=View.INVISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing )
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill)
        // A stop triggered from the tab leaves the list entry in place
        if(!isFromTab)
        listener?.removefromList(name)
       // Resetting here means only the single stop() call that set the flag skips the removal.
       isFromTab=false
        listener?.hideControl()
        listener?.hideNotification()

    }

    fun pause(){
        sound?.pause()
    }

    fun play(){
        sound?.start()
    }
    var fragmentCreated=false
    /**
     * Without a view, only releases the player and tells the listener nothing; otherwise it goes
     * through stopSound with isFromTab set, so the list entry stays but the controls and
     * notification are hidden.
     */
    fun stop(){
        if(!fragmentCreated){
            sound?.stop()
            sound?.reset()
            sound?.release()
            playing=false

        }else{
            isFromTab=true
            stopSound()
        }

    }

    /**
     * Starts playback without touching any view; unlike startSound it skips both the pause check
     * and the sound limit.
     */
    fun playFromFav(ctx: Context, vol: Float){
        initVol=vol
        sound= LoopMediaPlayer.create(ctx, file_sound, vol)
        sound?.start()
        playing=true
        Log.d("STAAAAART","FAAV")
        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)


    }

    /**
     * Needs the view to exist, since seekBar is lateinit; setting the progress here does not pass
     * through the user-only volume path.
     */
    fun playFromFavInView(vol: Float){
        Log.d("VOOOOOOOOOLINVIEW",vol.toString())
        initVol=vol
        startSound()
        seekBar.progress=(vol*100).toInt()


    }

    /**
     * seekBar is updated only after onCreateView has run, because it is uninitialised before then;
     * for example, 0.4 gives progress 40.
     */
    fun modifyVolumen(newVol: Float){
        initVol=newVol
        sound?.setVolume(newVol,newVol)
        if(fragmentCreated){
         seekBar.progress=(newVol*100).toInt()

        }
    }

    /**
     * Callbacks on the host; name is the key this fragment passes to addtoList and removefromList.
     */
    interface OnFragmentInteractionListener {
        fun removefromList(name:String)
        fun addtoList(name:String)
        fun checkPause(): Boolean
        fun showNotification()
        fun hideNotification()
        fun showControl()
        fun hideControl()
        fun showToastNumMax()
        fun numOfSounds(): Int

    }

    /**
     * Packs both strings into the arguments Bundle, which onCreate unpacks.
     */
    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            SingingBowl().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
