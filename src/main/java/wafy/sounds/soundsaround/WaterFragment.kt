/*
 * Shows the water page and fills its containers with seven sound fragments, one per container id,
 * each time its view is created. An instance not yet added is added to its container. One that is
 * already added is detached and attached again, which rebuilds its view so that it redraws from
 * its own playing state. All seven changes go into a single transaction.
 */
package wafy.sounds.soundsaround

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

/**
 * A simple [Fragment] subclass.
 *
 */
class WaterFragment : Fragment() {

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        initSoundsViews()
        return inflater.inflate(R.layout.fragment_water, container, false)
    }
    private fun initSoundsViews()
    {
        // This transaction is built before this fragment's layout is inflated. commit() only
        // schedules it, so the containers are looked up later.
        val transaction: FragmentTransaction=manager!!.beginTransaction()
        // Adding an instance that is already added is rejected by FragmentManager, so the
        // re-attach branch is used instead.
        if(!bubbles.isAdded)
            transaction.add(R.id.bubbles,bubbles!!)
        else
            transaction.detach(bubbles!!).attach(bubbles!!)

        if(!fountain.isAdded)
            transaction.add(R.id.fountain,fountain!!)
        else
            transaction.detach(fountain!!).attach(fountain!!)

        if(!river.isAdded)
            transaction.add(R.id.river,river!!)
        else
            transaction.detach(river!!).attach(river!!)

        if(!arroyo.isAdded)
            transaction.add(R.id.arroyo,arroyo!!)
        else
            transaction.detach(arroyo!!).attach(arroyo!!)


        if(!waterDrops.isAdded)
            transaction.add(R.id.water_drops,waterDrops!!)
        else
            transaction.detach(waterDrops!!).attach(waterDrops!!)

        if(!creek.isAdded)
            transaction.add(R.id.creek,creek!!)
        else
            transaction.detach(creek!!).attach(creek!!)

        if(!boiling.isAdded)
            transaction.add(R.id.boiling,boiling!!)
        else
            transaction.detach(boiling!!).attach(boiling!!)


        // A single commit applies all seven changes together.
        transaction.commit()
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

    }
}
