/*
 * Builds the beach page by placing each beach sound fragment into its container in the
 * fragment_beach layout within a single transaction. Each time the view is created, a fragment
 * that is not yet added is added to its container, and one that is already added is detached and
 * re-attached so that its view is rebuilt.
 */
package wafy.sounds.soundsaround

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

class BeachFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Runs before inflation; the committed transaction is only scheduled, so it is applied
        // after this view exists.
        initSoundsViews()
        return inflater.inflate(R.layout.fragment_beach, container, false)
    }

    private fun initSoundsViews(){
        val transaction = manager.beginTransaction()
        // Detaching and re-attaching keeps the same fragment instance, and with it any player and
        // volume it holds, while recreating its view.
        if(!waves.isAdded) transaction.add(R.id.waves, waves)
        else transaction.detach(waves).attach(waves)

        if(!wavesSmall.isAdded) transaction.add(R.id.waves_small, wavesSmall)
        else transaction.detach(wavesSmall).attach(wavesSmall)

        if(!seagulls.isAdded) transaction.add(R.id.seagulls, seagulls)
        else transaction.detach(seagulls).attach(seagulls)

        if(!whale.isAdded) transaction.add(R.id.whale, whale)
        else transaction.detach(whale).attach(whale)

        if(!underwater.isAdded) transaction.add(R.id.underwater, underwater)
        else transaction.detach(underwater).attach(underwater)

        if(!dolphin.isAdded) transaction.add(R.id.dolphin, dolphin)
        else transaction.detach(dolphin).attach(dolphin)

        if(!rowingBoat.isAdded) transaction.add(R.id.rowing_boat, rowingBoat)
        else transaction.detach(rowingBoat).attach(rowingBoat)

        if(!shipHorn.isAdded) transaction.add(R.id.ship_horn, shipHorn)
        else transaction.detach(shipHorn).attach(shipHorn)

        if(!motorBoat.isAdded) transaction.add(R.id.motor_boat, motorBoat)
        else transaction.detach(motorBoat).attach(motorBoat)

        // Commits every add or re-attach for the page together.
        transaction.commit()
    }

}
