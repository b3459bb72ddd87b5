/*
 * A page fragment that hosts eleven rain and thunder sound fragments, each in its own container
 * within the fragment_rain layout. Each time the page view is created, it builds one transaction
 * that adds each sound fragment not yet added and detaches and re-attaches each one already added.
 * The transaction is committed before the page layout is inflated.
 */
package wafy.sounds.soundsaround

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

class RainFragment : Fragment() {


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Commit runs asynchronously, so the container ids resolve against the layout returned
        // here once it is attached.
        initSoundsViews()
        return inflater.inflate(R.layout.fragment_rain, container, false)
    }

    private fun initSoundsViews(){

        val transaction = manager.beginTransaction()

        // The first time, the fragment is placed in its container; later, detach and attach
        // rebuild its view inside the new page layout, and the view restores its styling from the
        // sound's playing state.
        if(!rainLight.isAdded){
            transaction.add(R.id.rain_light, rainLight)
        }else{
            transaction.detach(rainLight).attach(rainLight)
        }

        if(!rainModerate.isAdded){
            transaction.add(R.id.rain_moderate, rainModerate)
        }else{
            transaction.detach(rainModerate).attach(rainModerate)
        }

        if(!heavyRain.isAdded){
            transaction.add(R.id.heavy_rain, heavyRain)
        }else{
            transaction.detach(heavyRain).attach(heavyRain)
        }

        if(!rainTent.isAdded){
            transaction.add(R.id.rain_tent, rainTent)
        }else{
            transaction.detach(rainTent).attach(rainTent)
        }

        if(!rainPorch.isAdded){
            transaction.add(R.id.rain_porch, rainPorch)
        }else{
            transaction.detach(rainPorch).attach(rainPorch)
        }

        if(!rainTree.isAdded){
            transaction.add(R.id.rain_tree, rainTree)
        }else{
            transaction.detach(rainTree).attach(rainTree)
        }

        if(!rainWindow.isAdded){
            transaction.add(R.id.rain_window, rainWindow)
        }else{
            transaction.detach(rainWindow).attach(rainWindow)
        }

        if(!rainFloor.isAdded){
            transaction.add(R.id.rain_floor, rainFloor)
        }else{
            transaction.detach(rainFloor).attach(rainFloor)
        }

        if(!rainThunderLight.isAdded){
            transaction.add(R.id.rain_thunder_light, rainThunderLight)
        }else{
            transaction.detach(rainThunderLight).attach(rainThunderLight)
        }

        if(!rainThunderModerate.isAdded){
            transaction.add(R.id.rain_thunder_moderate, rainThunderModerate)
        }else{
            transaction.detach(rainThunderModerate).attach(rainThunderModerate)
        }

        if(!thunder.isAdded){
            transaction.add(R.id.thunder, thunder)
        }else{
            transaction.detach(thunder).attach(thunder)
        }

        // One commit applies all eleven placements together.
        transaction.commit()

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

    }

}
