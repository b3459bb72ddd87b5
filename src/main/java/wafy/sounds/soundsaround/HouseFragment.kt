/*
 * Page fragment that shows the house sounds and places each sound fragment in its own container in
 * this layout. Each time the view is created, one transaction adds the fragments not yet added and
 * detaches and reattaches the rest, so their views are rebuilt.
 */
package wafy.sounds.soundsaround

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

class HouseFragment : Fragment() {


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        initSoundsViews()
        return inflater.inflate(R.layout.fragment_house, container, false)
    }


    private fun initSoundsViews(){
        // The transaction is built before the layout is inflated. commit only schedules it, so the
        // container ids exist by the time it runs.
        val trasaction = manager.beginTransaction()
        // Detach and then attach on an added fragment destroys and recreates its view, so its
        // onCreateView runs again and restores its on or off look.
        if (!canario.isAdded) trasaction.add(R.id.canario,canario) else trasaction.detach(canario).attach(canario)
        if (!clock.isAdded) trasaction.add(R.id.clock,clock)else trasaction.detach(clock).attach(clock)
        if (!fridge.isAdded) trasaction.add(R.id.fridge,fridge)else trasaction.detach(fridge).attach(fridge)
        if (!vacuum.isAdded) trasaction.add(R.id.vacuum,vacuum) else trasaction.detach(vacuum).attach(vacuum)
        if (!keyboard.isAdded) trasaction.add(R.id.keyboard,keyboard) else trasaction.detach(keyboard).attach(keyboard)
        if (!fan.isAdded) trasaction.add(R.id.fan,fan) else trasaction.detach(fan).attach(fan)
        if (!hairDryer.isAdded) trasaction.add(R.id.hairDryer,hairDryer) else trasaction.detach(hairDryer).attach(hairDryer)
        if (!aerosol.isAdded) trasaction.add(R.id.aerosol,aerosol) else trasaction.detach(aerosol).attach(aerosol)
        if (!bathtub.isAdded) trasaction.add(R.id.bathtub,bathtub) else trasaction.detach(bathtub).attach(bathtub)
        if (!hingeDoor.isAdded) trasaction.add(R.id.hingeDoor,hingeDoor) else trasaction.detach(hingeDoor).attach(hingeDoor)
        // All ten changes are committed together as one transaction.
        trasaction.commit()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

    }

}
