/*
 * A fragment that toggles one looping sound: tapping the button starts or stops a LoopMediaPlayer,
 * and a seek bar sets its volume. The host context must implement OnFragmentInteractionListener,
 * attached through initMe. The fragment asks it for the active sound count and the global pause
 * state, and tells it to show or hide controls and a notification and to update its list of
 * playing names. The state lives in playing, initVol and sound, so a newly inflated view can
 * restore it. Hosts can also drive the sound without a view through stop, playFromFav and
 * modifyVolumen.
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

class Fire : Fragment() {
    val name="Fire"
    val icon_playing= R.drawable.fire_on
    val icon_not_playing= R.drawable.fire_off
    val file_sound= R.raw.fire
    val this_layout=R.layout.addons_fire

    val this_color_page=R.color.colorForest

    private var param1: String? = null
    private var param2: String? = null
    /**
     * Null until initMe runs. The click handler dereferences it with !!, so initMe must come
     * before any tap.
     */
    private var listener: Fire.OnFragmentInteractionListener? = null
    var playing=false
    /**
     * Set by stop when the fragment has a view, so stopSound keeps the name in the host's list.
     * stopSound clears it afterwards.
     */
    var isFromTab=false

    var sound: LoopMediaPlayer? = null

    lateinit var button: LinearLayout
    lateinit var seekBar: SeekBar
    /**
     * Set once the layout is inflated. It guards access to the lateinit seekBar in modifyVolumen
     * and picks the path in stop.
     */
    var fragmentCreated=false

    /**
     * Volume from 0 to 1, shown as seek bar progress times 100. For example, 0.5 becomes 50.
     */
    var initVol=0.5f

    val numMaxOfSounds=9


    /**
     * Stores the context as the listener, or throws if it does not implement the interface.
     */
    fun initMe(context: Context) {
        if (context is Fire.OnFragmentInteractionListener) {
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
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment

        fragmentCreated=true
        val view=inflater.inflate(this_layout, container,false)

        button=view.findViewById(R.id.addonButton)
        seekBar=view.findViewById(R.id.addonVolumen)

        // Rebuilds the icon, border and seek bar visibility from playing, since the sound can
        // outlive a view.
        if (!playing){
            view.findViewById<SeekBar>(R.id.addonVolumen).visibility=View.INVISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(
                icon_not_playing
            )
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(
                R.drawable.border_outfill
            )
        }else{
            view.findViewById<SeekBar>(R.id.addonVolumen).visibility=View.VISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(
                icon_playing
            )
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(
                R.drawable.border
            )
        }


        view.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {

                if (!playing){

                    // A start is refused only when the count exceeds 9. With 9 sounds playing, 9 >
                    // 9 is false, so a tenth can still start.
                    if (listener!!.numOfSounds()>numMaxOfSounds){
                        listener?.showToastNumMax()
                    }else{
                        startSound()
                    }




                }else{
                    stopSound()
                }
            }

        })

        view.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2, 0, 2, 0)

        // Queued on the view so progress is applied after this method returns and the view is
        // attached.
        view.post(object: Runnable {
            override fun run() {
                view.findViewById<SeekBar>(R.id.addonVolumen).progress=(initVol*100).toInt()
            }
        })


        view.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {


                // Only drags by the user change the volume. Progress set in code by post,
                // modifyVolumen or playFromFavInView is ignored here. A drag to 35 gives 0.35.
                if (fromUser){
                    val vol:Float=progress/100.0f

                    sound?.setVolume(vol,vol)
                    initVol=vol

                }

            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }

        })



        // Tints the background in the page color while pressed. Returning false lets the click
        // listener still receive the event.
        view.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(view: View, motionEvent: MotionEvent): Boolean{
                when (motionEvent.action) {
                    MotionEvent.ACTION_DOWN -> {
                        view.background.setColorFilter(resources.getColor(this_color_page), PorterDuff.Mode.SRC_ATOP)
                        view.invalidate()
                    }
                    MotionEvent.ACTION_UP -> {
                        view.background.clearColorFilter();
                        view.invalidate();
                    }
                    MotionEvent.ACTION_CANCEL -> {
                        view.background.clearColorFilter();
                        view.invalidate();
                    }
                }
                return false
            }

        })

        return view
    }


    /**
     * Creates a fresh player at initVol and starts it. If the host reports a global pause, the
     * player is paused at once so it joins the paused state. Safe calls on view let this run with
     * or without a view.
     */
    fun startSound() {


        sound=LoopMediaPlayer.create(context, file_sound,initVol)
        sound?.start()
        if (listener!!.checkPause())
            sound?.pause()

        playing=true
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility=View.VISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(
            icon_playing
        )
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(
            R.drawable.border
        )
        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)

    }


    /**
     * Stops, resets and releases the player. The name is removed from the host's list only when
     * the stop came from the user.
     */
    fun stopSound(){
        sound?.stop()
        sound?.reset()
        sound?.release()
        playing=false
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility=View.INVISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(
            icon_not_playing
        )
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(
            R.drawable.border_outfill
        )

        if (!isFromTab){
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
     * Without a view, it releases the player and clears playing without notifying the listener.
     * With a view, it goes through stopSound with isFromTab set.
     */
    fun stop() {

        if(!fragmentCreated){
            sound?.stop()
            sound?.reset()
            sound?.release()
            playing = false
        }else{
            isFromTab=true
            stopSound()
        }

    }



    /**
     * Starts at the given volume without checking the pause state or the cap and without touching
     * the view.
     */
    fun playFromFav(ctx: Context,vol:Float){
        initVol=vol
        sound = LoopMediaPlayer.create(ctx, file_sound,initVol)
        sound?.start()
        playing=true

        Log.d("STAAAAART","FAAV")
        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)



    }

    /**
     * Reads the lateinit seekBar, so the view must already be inflated. Progress is set after
     * startSound, and the listener ignores it because it is not from the user.
     */
    fun playFromFavInView(vol: Float){


        Log.d("VOOOOOOOOOLINVIEW",vol.toString())

        initVol=vol

        startSound()
        seekBar.progress=(vol*100).toInt()

    }

    /**
     * Updates the stored and live volume. The seek bar is moved only once a view has been created.
     */
    fun modifyVolumen(newVol:Float){

        initVol=newVol

        sound?.setVolume(newVol,newVol)
        if (fragmentCreated) {seekBar.progress = (newVol * 100).toInt()}

    }



    interface OnFragmentInteractionListener {
        fun showControl()
        fun hideControl()
        fun showNotification()
        fun hideNotification()
        fun addtoList(element:String)
        fun removefromList(element:String)
        fun checkPause():Boolean
        fun numOfSounds():Int
        fun showToastNumMax()
    }

    companion object {

        /**
         * Puts both parameters into the arguments bundle, which onCreate reads back into param1
         * and param2.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            Fire().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
