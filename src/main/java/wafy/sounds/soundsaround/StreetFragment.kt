/*
 * Shows the street sound page. Before its layout is inflated, it places nine sound fragments into
 * their containers in one transaction.
 */
package wafy.sounds.soundsaround

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * A simple [Fragment] subclass.
 */
class StreetFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The transaction is only committed here and is carried out later, after the layout below
        // has been returned.
        initSoundsViews()
        return inflater.inflate(R.layout.fragment_street, container, false)
    }



    /**
     * Each fragment is added to its container the first time. If it is already added, it is
     * detached and attached again in the same transaction, which rebuilds its view. One commit at
     * the end applies all nine changes together.
     */
    private fun initSoundsViews(){
        val transaction = manager.beginTransaction();

        if(!children.isAdded) {
            transaction.add(R.id.children, children)
        }else{
            transaction.detach(children).attach(children)
        }

        if(!dog.isAdded) {
            transaction.add(R.id.dog, dog)
        }else{
            transaction.detach(dog).attach(dog)
        }
        if(!ambulance.isAdded) {
            transaction.add(R.id.ambulance, ambulance)
        }else{
            transaction.detach(ambulance).attach(ambulance)
        }
        if(!police.isAdded) {
            transaction.add(R.id.police, police)
        }else{
            transaction.detach(police).attach(police)
        }
        if(!carruaje.isAdded) {
            transaction.add(R.id.carruaje, carruaje)
        }else{
            transaction.detach(carruaje).attach(carruaje)
        }
        if(!church.isAdded) {
            transaction.add(R.id.church, church)
        }else{
            transaction.detach(church).attach(church)
        }
        if(!train.isAdded) {
            transaction.add(R.id.train, train)
        }else{
            transaction.detach(train).attach(train)
        }
        if(!firework.isAdded) {
            transaction.add(R.id.firework, firework)
        }else{
            transaction.detach(firework).attach(firework)
        }
        if(!pigeon.isAdded) {
            transaction.add(R.id.pigeon, pigeon)
        }else{
            transaction.detach(pigeon).attach(pigeon)
        }
        transaction.commit()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

}
