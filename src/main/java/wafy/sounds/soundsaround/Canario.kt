/*
 * Toggles one looping sound on and off, shows its state with an icon, a button background and a
 * volume slider, and reports each change to the host through OnFragmentInteractionListener. The
 * host must call initMe before the button is clicked or a start method runs, because those paths
 * use listener with !!. The fields playing, initVol and sound are shared by the view callbacks and
 * by the public methods, which the host may call whether or not a view exists. Volume is kept as a
 * 0..1 float and shown on the slider as 0..100.
 */
package wafy.sounds.soundsaround

import android.content.Context
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import androidx.fragment.app.Fragment

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class Canario : Fragment() {
    /**
     * Set to true in onCreateView and never set back to false here; stop and modifyVolumen use it
     * to decide whether the view and seekBar exist.
     */
    var fragmentCreated = false;
    var playing = false;
    /**
     * Set by stop just before it calls stopSound, so that stopSound skips removefromList;
     * stopSound sets it back to false on every call.
     */
    var isFromTab = false;

    var sound: LoopMediaPlayer? = null;
    /**
     * Kept across stop and start, so a restarted sound uses the last volume; for example 0.5 shows
     * as 50 on the slider.
     */
    var initVol = 0.5f;

    lateinit var seekBar : SeekBar;

    val name:String = "Canario";
    val icon_playing = R.drawable.canario_on;
    val icon_not_playing = R.drawable.canario_off;
    val file_sound = R.raw.canario;
    val this_layout = R.layout.addons_canario;
    val this_color_page = R.color.colorHouse
    /**
     * The click handler refuses only when numOfSounds() is above 9, so a start is still allowed at
     * a count of 9, which brings the count to 10.
     */
    val numMaxOfSounds = 9;
    lateinit var button: LinearLayout;


    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null

    /**
     * Must run before any click or start, since listener stays null until then; a context that
     * does not implement the interface makes this throw.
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

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        fragmentCreated = true;

        // Inflate the layout for this fragment
        val root = inflater.inflate(this_layout, container, false)

        button = root.findViewById(R.id.addonButton) as LinearLayout;
        seekBar = root.findViewById(R.id.addonVolumen) as SeekBar;

        // The view can be rebuilt while a sound is already playing, for example after playFromFav,
        // so the widgets are set from playing rather than from a default.
        if(!playing){
            root.findViewById<SeekBar>(R.id.addonVolumen).visibility = INVISIBLE;
            root.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing);
            root.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill);
        } else {
            root.findViewById<SeekBar>(R.id.addonVolumen).visibility = VISIBLE;
            root.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing);
            root.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border);
        }

        root.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener( object: View.OnClickListener{
            override fun onClick(view: View) {
                if (!playing){
                    //Comprobar número máximo de sonidos
                    if(listener!!.numOfSounds() > numMaxOfSounds){
                        listener?.showToastNumMax();
                    } else {
                        startSound();
                    }
                } else {
                    stopSound();
                }

            }
        })

        root.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2,0,2,0);

        // Queued on the view's message queue instead of set at once; initVol 0.5 becomes progress
        // 50.
        root.post(object: Runnable {
            override fun run(){
                root.findViewById<SeekBar>(R.id.addonVolumen).progress = (initVol*100).toInt();
            }
        });

        root.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener{

            override fun onProgressChanged(p0: SeekBar?, progress: Int, fromUser: Boolean){
                // Changes made in code (the posted set, modifyVolumen, playFromFavInView) are
                // ignored here, so they never feed back into the player; user progress 75 becomes
                // 0.75 on both channels.
                if (fromUser){
                    val auxVolaux = progress/100.0f;

                    sound?.setVolume(auxVolaux,auxVolaux);
                    initVol = auxVolaux;
                }
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {}

            override fun onStopTrackingTouch(p0: SeekBar?) {}

        });

        root.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener(object: View.OnTouchListener{
            override fun onTouch(v: View, event: MotionEvent): Boolean{
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Tints the button with the page colour while it is pressed, and up or
                        // cancel clears the tint.
                        v.background.setColorFilter(getResources().getColor(this_color_page), PorterDuff.Mode.SRC_ATOP);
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

                // Returning false leaves the event unconsumed, so the click listener still fires.
                return false
            }
        })

        return root;

    }

    companion object{
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            Canario().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }

    }

    /**
     * Creates a new player on each call, using initVol. If the host reports a global pause, the
     * sound is started and then paused at once. View updates use safe calls, so they do nothing
     * when there is no view.
     */
    fun startSound(){
        sound = LoopMediaPlayer.create(this.context,file_sound,initVol);

        sound?.start();

        if(listener!!.checkPause()){
            sound?.pause();
        }

        playing = true;

        this.view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = VISIBLE;
        this.view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_playing);
        this.view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border);

        listener?.showControl();
        listener?.showNotification();
        listener?.addtoList(this.name);
    }

    /**
     * Releases the player but keeps the reference, so the pause and play methods can still be
     * called on it afterwards.
     */
    fun stopSound(){
        sound?.stop();
        sound?.reset();
        sound?.release();

        playing = false;

        this.view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = INVISIBLE;
        this.view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing);
        this.view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill);

        if(!isFromTab){
            listener?.removefromList(this.name);
        }
        isFromTab = false;

        listener?.hideControl();
        listener?.hideNotification();
    }

    fun pause(){
        sound?.pause();
    }

    fun play(){
        sound?.start();
    }

    /**
     * Without a view, this only releases the player and clears playing, with no listener calls.
     * With a view, it sets isFromTab so stopSound keeps the name in the host's list.
     */
    fun stop(){
        if (!fragmentCreated) {
            sound?.stop();
            sound?.reset();
            sound?.release();

            playing = false;
        } else {
            isFromTab = true;
            stopSound();
        }

    }


    /**
     * Uses the given context and skips checkPause and all view updates, so it can run when this
     * fragment has no view.
     */
    fun playFromFav(ctx: Context, vol: Float){
        initVol = vol;
        sound = LoopMediaPlayer.create(ctx,file_sound,initVol);

        sound?.start();

        playing = true;
        Log.d("STAAAAART","FAAV");

        listener?.showControl();
        listener?.showNotification();
        listener?.addtoList(this.name);

    }
    /**
     * Needs onCreateView to have run, or reading the lateinit seekBar throws; a vol of 0.3 sets
     * progress 30.
     */
    fun playFromFavInView(vol:Float){

        Log.d("VOOOOOOOOOLINVIEW",vol.toString());

        initVol = vol;
        startSound();

        seekBar!!.progress = (vol*100).toInt();
    }

    /**
     * The seekBar is updated only when fragmentCreated is true; because the change comes from
     * code, the slider listener does not pass it back to the player.
     */
    fun modifyVolumen(newVol: Float) {

        initVol = newVol;
        sound?.setVolume(newVol, newVol);

        if(fragmentCreated){
            seekBar!!.progress = (newVol*100).toInt();
        }
    }


    /**
     * Implemented by the host context handed to initMe; numOfSounds drives the limit check, and
     * addtoList and removefromList receive name.
     */
    interface OnFragmentInteractionListener {
        fun addtoList(element: String)
        fun checkPause(): Boolean
        fun removefromList(element: String)
        fun showControl()
        fun showNotification()
        fun hideControl()
        fun hideNotification()
        fun numOfSounds():Int;
        fun showToastNumMax();
    }
}
