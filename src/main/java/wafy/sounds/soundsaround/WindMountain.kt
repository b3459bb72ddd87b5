/*
 * A fragment that toggles one looping ambient sound, showing an on or off icon plus a volume
 * slider, and reports each start and stop to a host that implements its listener interface. The
 * host must be bound through initMe before the button is used, because the click and start paths
 * dereference listener with !!. Playback state lives in playing, sound and initVol, and initVol
 * outlives the view so the slider can be restored when the view is rebuilt. Sound can also be
 * started or stopped while no view exists, in which case only the player, the flags and the host
 * are touched.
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

class WindMountain : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null
    var playing = false
    var fragmentCreated=false
    lateinit var button: LinearLayout
    lateinit var seekBar: SeekBar
    var sound: LoopMediaPlayer? = null
    val name="WindMountain"
    val icon_playing= R.drawable.wind_mountain_on
    val icon_not_playing= R.drawable.wind_mountain_off
    val file_sound= R.raw.wind_mountain
    val this_layout= R.layout.addons_wind_mountain
    val this_color_page= R.color.colorWind
    var initVol=0.5f
    /**
     * The click handler compares with >, so a start is refused only when the host already reports
     * 10 or more sounds; at exactly 9 it still starts.
     */
    val numMaxOfSounds=9

    /**
     * Set only by stop() so that the following stopSound skips removefromList once; stopSound then
     * clears it again.
     */
    var isFromTab=false

    /**
     * Binds the host as listener and throws a RuntimeException if the given context does not
     * implement the interface.
     */
    fun initMe(context:Context){
        if (context is WindMountain.OnFragmentInteractionListener) {
            listener = context as OnFragmentInteractionListener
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
        // Inflate the layout for this fragment
        fragmentCreated=true
        // fragmentCreated is set here and never cleared in this class, so after the first view
        // exists stop() always routes through stopSound.
        var view = inflater.inflate(this_layout, container, false)

        button=view.findViewById(R.id.addonButton)
        seekBar=view.findViewById(R.id.addonVolumen)


        // The initial look follows playing, which may already be true from playFromFav before any
        // view was inflated.
        if(!playing){
            view.findViewById<SeekBar>(R.id.addonVolumen).setVisibility(View.INVISIBLE)
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)
        }else {
            view.findViewById<SeekBar>(R.id.addonVolumen).setVisibility(View.VISIBLE)
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)
        }


        view.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener(
            object: View.OnClickListener {
                override fun onClick(v: View?) {
                    if(!playing){
                        if(listener!!.numOfSounds()>numMaxOfSounds){
                            listener?.showToastNumMax()
                        }else {
                            startSound()
                        }
                    }else {
                        stopSound()
                    }
                }

            }
        )


        view!!.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2,0,2,0)

        // Setting progress is deferred until the view has been laid out; with the default initVol
        // of 0.5 the slider lands on 50.
        view.post(object :Runnable{
            override fun run() {
                view.findViewById<SeekBar>(R.id.addonVolumen)!!.setProgress((initVol*100).toInt())

            }
        })

        view.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // Only user drags change the volume, so setProgress calls made from
                    // modifyVolumen or playFromFavInView do not feed back into the player; a drag
                    // to 35 gives volume 0.35.
                    if (fromUser) {
                        val vol: Float = progress / 100.0f
                        sound?.setVolume(vol, vol)
                        initVol = vol
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {

                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {

                }

            }
        )

        view.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener(object : View.OnTouchListener {

            override fun onTouch(v: View, event: MotionEvent): Boolean {

                when (event.action) {

                    MotionEvent.ACTION_DOWN -> {
                        // tint the button with the page colour while pressed
                        v.background.setColorFilter(resources.getColor(this_color_page), PorterDuff.Mode.SRC_ATOP)
                        v.invalidate()
                    }

                    MotionEvent.ACTION_UP -> {
                        //clear the overlay
                        v.background.clearColorFilter()
                        v.invalidate()
                    }

                    MotionEvent.ACTION_CANCEL->{
                        v.background.clearColorFilter()
                        v.invalidate()
                    }
                }

                // Returning false leaves the event unconsumed, so the click listener still fires
                // after the tint is applied.
                return false

            }

        })

        return view
    }

    /**
     * Creates a fresh player on every start; if the host reports a global pause, the sound is
     * started and then immediately paused so it matches the paused state.
     */
    fun startSound(){
        sound= LoopMediaPlayer.create(context, file_sound, initVol)
        sound?.start()
        if(listener!!.checkPause()){
            sound?.pause()
        }
        playing=true
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.setVisibility(View.VISIBLE)
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border)
        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)
    }

    /**
     * Releases the player, resets the view to its idle look when one exists, and tells the host to
     * hide its controls and notification.
     */
    fun stopSound(){
        sound?.stop()
        sound?.reset()
        sound?.release()
        playing=false
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.setVisibility(View.INVISIBLE)
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill)
        if(!isFromTab) {
            listener?.removefromList(name)
        }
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

    /**
     * Before any view was created, only the player and flag are reset and the host is not
     * notified; otherwise stopSound runs but skips removing the name from the host's list.
     */
    fun stop(){
        if(!fragmentCreated) {
            sound?.stop()
            sound?.reset()
            sound?.release()
            playing = false
        }else {
            isFromTab=true
            stopSound()
        }
    }

    /**
     * Starts playback from a caller-supplied context without checking checkPause or touching any
     * view, so it works before onCreateView has run.
     */
    fun playFromFav(ctx: Context, vol:Float){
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
     * Needs onCreateView to have run, since seekBar is lateinit and reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    fun playFromFavInView(vol:Float){
        Log.d("VOOOOOOOOOLINVIEW",""+vol)
        initVol=vol
        startSound()
        seekBar.setProgress((vol*100).toInt())

    }

    /**
     * The slider is only updated when fragmentCreated is set, which avoids touching the
     * uninitialized lateinit seekBar.
     */
    fun modifyVolumen(newVol:Float){
        initVol=newVol
        sound?.setVolume(newVol,newVol)
        if(fragmentCreated){
            seekBar.setProgress((newVol*100).toInt())
        }
    }

    interface OnFragmentInteractionListener {
        fun addtoList(element:String)

        fun removefromList(element:String)
        fun checkPause():Boolean
        fun showControl()
        fun hideControl()
        fun showNotification()
        fun hideNotification()
        fun numOfSounds():Int
        fun showToastNumMax()
    }

    companion object {

        /**
         * Stores both strings in the arguments bundle, which onCreate reads back into param1 and
         * param2.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            WindMountain().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
