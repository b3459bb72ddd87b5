/*
 * A fragment that toggles one looping sound on and off and shows its state with an icon, a button
 * background and a volume slider. The host activity must implement OnFragmentInteractionListener
 * and be passed to initMe before the button is pressed, because the click path dereferences the
 * listener with !!. The state is held in sound, playing and initVol. The view callbacks and the
 * public methods the host calls (pause, play, stop, playFromFav, modifyVolumen) all read and
 * change it. Starting a sound adds name to the host's list and shows the controls and
 * notification. Stopping releases the player and hides them.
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

class Cicada : Fragment() {

  private var param1: String? = null
  private var param2: String? = null
  private var listener: OnFragmentInteractionListener? = null
  var sound: LoopMediaPlayer? = null
  /**
   * onCreateView reads this to pick the on or off look, so a view created while the sound runs
   * opens in the playing state.
   */
  var playing = false
  /**
   * Set on the first onCreateView and never cleared. stop and modifyVolumen use it to decide
   * whether the view and seekBar can be touched.
   */
  var fragmentCreated = false
  /**
   * Set by stop() so that stopSound leaves name in the host's list. stopSound clears it again on
   * every call.
   */
  var isFromTab = false
  /**
   * Volume from 0 to 1, kept across player re-creation. The slider shows it times 100, so 0.5
   * becomes progress 50.
   */
  var initVol = 0.5.toFloat()

  val name = "Cicada"
  val icon_playing = R.drawable.cicada_on
  val icon_not_playing = R.drawable.cicada_off
  val file_sound = R.raw.cicada
  val this_layout = R.layout.addons_cicada
  val this_color_page = R.color.colorForest
  /**
   * A start is refused only when the host's count is greater than this. With 9 sounds already
   * counted, one more can still start.
   */
  final val numMaxOfSounds = 9

  /**
   * Throws if the context does not implement the interface, so a later click never finds a null
   * listener.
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
    // Inflate the layout for this fragment
    fragmentCreated = true
    val r = inflater.inflate(this_layout, container, false)
    // These lateinit fields stay unset until the view is inflated. playFromFavInView and
    // modifyVolumen write to seekBar.
    button = r.findViewById<LinearLayout>(R.id.addonButton)
    seekBar = r.findViewById<SeekBar>(R.id.addonVolumen)

    if (!playing) {
      r.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.INVISIBLE
      r.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)
      r.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)
    } else {
      r.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.VISIBLE
      r.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
      r.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)
    }

    r.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener{
      if(!playing) {
        if(listener!!.numOfSounds() > numMaxOfSounds){
          listener?.showToastNumMax()
        }else{
          startSound()
        }
      }else {
        stopSound()
      }
    }

    r.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2, 0, 2, 0)

    // Set the initial progress once the view has been posted
    r.post(Runnable {
      r.findViewById<SeekBar>(R.id.addonVolumen).setProgress((initVol*100).toInt())
    })
    r.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener{
      override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (fromUser){
          // Only drags by the user are applied, so setProgress calls made in code do not feed back
          // here. For example, progress 75 gives volume 0.75, which is also stored for the next
          // start.
          val vol = progress/100.toFloat()
          sound?.setVolume(vol, vol)
          initVol = vol
        }
      }

      override fun onStartTrackingTouch(seekBar: SeekBar) {}

      override fun onStopTrackingTouch(seekBar: SeekBar) {}

    })

    r.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener(object: View.OnTouchListener {
      override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
          MotionEvent.ACTION_DOWN -> {
            // Tints the button while it is pressed. Returning false below lets the click listener
            // still fire.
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

    return r
  }

  fun startSound(){
    // A new player is made at initVol. If the host reports a global pause, the player is paused
    // right after it starts.
    sound = LoopMediaPlayer.create(context, file_sound, initVol)
    sound?.start()
    if (listener!!.checkPause()){
      sound?.pause()
    }
    playing = true
    // view is null when the fragment has no view, so the safe calls skip the UI update.
    val r = view
    r?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.VISIBLE
    r?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_playing)
    r?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border)
    listener?.showControl()
    listener?.showNotification()
    listener?.addtoList(name)

  }

  fun stopSound(){
    sound?.stop()
    sound?.reset()
    sound?.release()
    playing = false
    val r = view
    r?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.INVISIBLE
    r?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing)
    r?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill)
    // A stop that comes from the host keeps the name in its list.
    if (!isFromTab) {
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
   * If no view was ever created, only the player is released and the host gets no callbacks.
   * Otherwise the full stopSound runs with isFromTab set.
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
   * Starts without the limit check, the pause check or any view update.
   */
  fun playFromFav(ctx: Context, vol: Float){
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
   * Needs onCreateView to have run, since seekBar is lateinit.
   */
  fun playFromFavInView(vol: Float){
    Log.d("VOOOOOOOOOLINVIEW", vol.toString())
    initVol = vol
    startSound()
    seekBar.setProgress((vol*100).toInt())
  }
  /**
   * Updates the player and, once a view exists, the slider. For example, 0.3 becomes progress 30.
   */
  fun modifyVolumen(newVol: Float){
    initVol = newVol
    sound?.setVolume(newVol, newVol)
    if(fragmentCreated){
      seekBar.setProgress((newVol*100).toInt())
    }
  }

  /**
   * Callbacks the host implements for shared controls, the notification and the list of running
   * sounds.
   */
  interface OnFragmentInteractionListener {
    fun showControl()
    fun hideControl()
    fun showNotification()
    fun hideNotification()
    fun numOfSounds():Int
    fun showToastNumMax()
    fun addtoList(element: String)
    fun removefromList(element: String)
    fun checkPause():Boolean
  }

  lateinit var button: LinearLayout
  lateinit var seekBar: SeekBar


  /**
   * Stores the two strings in the arguments bundle, which onCreate reads back.
   */
  companion object {
    @JvmStatic
    fun newInstance(param1: String, param2: String) =
      Cicada().apply {
        arguments = Bundle().apply {
          putString(ARG_PARAM1, param1)
          putString(ARG_PARAM2, param2)
        }
      }
  }
}
