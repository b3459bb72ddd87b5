/*
 * A fragment that switches one looping whale sound on and off, shows a volume slider while the
 * sound plays, and reports each change to a host that implements OnFragmentInteractionListener.
 * initMe must run before the button or the start methods are used, because listener is
 * dereferenced with !! there. Playback can start from the button (startSound), from favourites
 * without a view (playFromFav), or from favourites with a view (playFromFavInView). initVol
 * carries the volume between these paths and the slider. fragmentCreated decides whether stop()
 * goes through stopSound, which updates the views and the host, or only releases the player.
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

class Whale : Fragment() {
    private var listener: OnFragmentInteractionListener? = null
    private var param1: String? = null
    private var param2: String? = null
    lateinit var button : LinearLayout
    lateinit var seekBar : SeekBar
    /**
     * Set to true by stop() so that stopSound skips removing the name from the host's list;
     * stopSound clears it again once it has run.
     */
    private var isFromTab = false
    var playing = false
    val name ="Whale"
    var sound : LoopMediaPlayer? = null
    val icon_playing = R.drawable.whale_on
    val icon_not_playing = R.drawable.whale_off
    val file_sound = R.raw.whale
    val this_layout =R.layout.addons_whale
    val this_color_page = R.color.colorBeach
    /**
     * Volume in the range 0 to 1, mapped to slider progress times 100, e.g. 0.5 gives progress 50.
     */
    var initVol = 0.5f
    private var fragmentCreated = false
    val numMaxOfSounds = 9


    /**
     * Binds the host; throws if the given context does not implement the listener interface.
     */
    fun initMe(context: Context){
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }



    fun isFromTab() : Boolean = isFromTab
    fun setFromTab (newFTab : Boolean){
        isFromTab = newFTab
    }

    fun getFragmentCreated() : Boolean = fragmentCreated
    fun setFragmentCreated (newCreated : Boolean){
        fragmentCreated = newCreated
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
        // Inflate the layout for this fragment
        fragmentCreated =true
        val rootView = inflater.inflate(this_layout, container, false)

        button = rootView!!.findViewById(R.id.addonButton)
        seekBar = rootView.findViewById(R.id.addonVolumen)

        // Restores the button's look from playing, because the view can be rebuilt while the
        // player keeps running.
        if(!playing){

            seekBar.visibility = View.INVISIBLE

            rootView.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)
            rootView.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)
        }else{
            seekBar.visibility = View.VISIBLE

            rootView.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)

            rootView.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)
        }
        rootView.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener(
            object: View.OnClickListener{
                override fun onClick(v: View?){

                    if(!playing){
                        // A start is refused only when the host reports more than 9 sounds, so a
                        // count of 9 still allows this one to start.
                        if (listener!!.numOfSounds() > numMaxOfSounds){
                            listener?.showToastNumMax()
                        }else{

                            startSound()

                        }



                    }else{

                        stopSound()


                    }

                }
            }
        )

        rootView.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2,0,2,0)
        // Sets the slider after the view is laid out, e.g. an initVol of 0.5 gives progress 50.
        rootView.post(object: Runnable{
            override fun run(){
                rootView.findViewById<SeekBar>(R.id.addonVolumen).progress = (initVol * 100).toInt()
            }

        }
        )


        rootView.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only drags by the user change the volume, so progress set from code (the post
                // above, modifyVolumen, playFromFavInView) does not re-apply it; e.g. progress 73
                // gives volume 0.73.
                if(fromUser){
                    val vol: Float = (progress.toFloat()/100)
                    if(sound!=null) sound!!.setVolume(vol, vol)
                    initVol = vol

                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })


        // Tints the background with the page colour while pressed and clears it on up or cancel.
        rootView.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?) : Boolean{
                when (event!!.action) {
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
                }
                // Returning false leaves the event unconsumed, so the click listener still
                // receives the tap.
                return false
            }
        })



        return rootView
    }


    fun startSound(){
        // A new player is made on every start; if the host reports a global pause, the sound is
        // started and then paused at once, so it joins in the paused state.
        sound = LoopMediaPlayer.create(context, file_sound, initVol)
        sound?.start()
        if(listener!!.checkPause()){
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
     * Releases the player, resets the views to the idle look and tells the host to hide its
     * control and notification.
     */
    fun stopSound(){
        sound?.stop()
        sound?.reset()
        sound?.release()

        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.INVISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill)
        playing = false
        // When the stop came through stop(), isFromTab is true and the name stays in the host's
        // list.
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
     * Without a created view, only the player is released and playing is cleared; the host is not
     * notified.
     */
    fun stop(){
        if(!fragmentCreated) {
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
     * Starts playback without touching any view, so it works before onCreateView has run; it
     * checks neither the pause state nor the sound limit.
     */
    fun playFromFav(ctx: Context, vol : Float){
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
     * Requires onCreateView to have run, because seekBar is lateinit and setting progress would
     * otherwise throw.
     */
    fun playFromFavInView(vol: Float){
        Log.d("VOOOOOOOOOLINVIEW", vol.toString())
        initVol = vol
        startSound()
        seekBar.progress = (vol*100).toInt()
    }


    /**
     * The slider is updated only once the view exists; the player volume and initVol are always
     * updated.
     */
    fun modifyVolumen(newVol:Float){
        initVol = newVol
        sound?.setVolume(newVol,newVol)
        if(fragmentCreated) seekBar.progress = (newVol * 100).toInt()
    }






    /**
     * Packs both strings into the arguments bundle, which onCreate reads back into param1 and
     * param2.
     */
    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            Whale().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }

    /**
     * numOfSounds and checkPause feed the decisions in the click handler and in startSound; the
     * other callbacks are told about start and stop.
     */
    interface OnFragmentInteractionListener {
        fun showControl()
        fun hideControl()
        fun showNotification()
        fun hideNotification()
        fun addtoList(element : String)
        fun removefromList(element : String)
        fun numOfSounds() : Int
        fun showToastNumMax()
        fun checkPause() : Boolean
    }
}
