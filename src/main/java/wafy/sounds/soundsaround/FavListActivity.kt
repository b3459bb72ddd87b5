/*
 * Shows one of two lists in the same RecyclerView, chosen by the "START" extra: saved favorites
 * read through DataBaseHandler for "FAV", or nine fixed ambient presets for "AMB". Tapping a row
 * starts MainActivity with REORDER_TO_FRONT, passing "AMBIENTE" ("Fav" or "Amb") and the row's
 * "POSITION", then finishes this activity. For favorites, fav holds the names in the same order as
 * data, so one row position indexes both. Deleting removes the database row, the data entry and
 * the adapter's list entry at that position. Any other or missing START value matches no branch
 * and leaves the list with no adapter.
 */
package wafy.sounds.soundsaround

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class FavListActivity : AppCompatActivity() {

    /**
     * Set only in the "FAV" branch, so deleteItem works only in that mode.
     */
    lateinit var db: DataBaseHandler
    var fav: MutableList<String> = ArrayList()
    var amb: MutableList<String> = ArrayList()
    /**
     * Records behind the favorites list, where data[i] is the record whose name is fav[i].
     */
    lateinit var data: List<Favorites>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fav_list)

        val receivedIntent = intent

        when (receivedIntent.getStringExtra("START")) {
            "FAV" -> {
                title = getString(R.string.activity_fav_title)
                db = DataBaseHandler(this)
                data = db.readData()
                // Must run after readData, because it copies names out of data.
                loadData()

                findViewById<RecyclerView>(R.id.rv_fav).layoutManager = LinearLayoutManager(this)
                findViewById<RecyclerView>(R.id.rv_fav).adapter = favAdadter(fav, this)
            }
            "AMB" -> {
                title = getString(R.string.activity_amb_title)
                loadAmb()

                findViewById<RecyclerView>(R.id.rv_fav).layoutManager = LinearLayoutManager(this)
                findViewById<RecyclerView>(R.id.rv_fav).adapter = ambAdadter(amb, this)
            }
        }
    }

    /**
     * The order here must match ambientes_img in ambAdadter, which pairs each name with the image
     * at the same index.
     */
    fun loadAmb(){
        amb.add(getString(R.string.amb_calm_beach))
        amb.add(getString(R.string.amb_relaxing_forest))
        amb.add(getString(R.string.amb_children_playground))
        amb.add(getString(R.string.amb_meditation))
        amb.add(getString(R.string.amb_asia_relax))
        amb.add(getString(R.string.amb_calm_bath))
        amb.add(getString(R.string.amb_cave))
        amb.add(getString(R.string.amb_feel_positive))
        amb.add(getString(R.string.amb_rain_woodland))
    }

    fun loadData(){
        for (e in data) {
            fav.add(e.name)
        }

        // An empty result shows the tvNoFav message over an empty list.
        if(data.size == 0) findViewById<TextView>(R.id.tvNoFav).visibility = View.VISIBLE
    }

    /**
     * Deletes the database row by its record id, then drops the same index from data so that data
     * stays aligned with fav after the adapter removes its entry.
     */
    fun deleteItem(position: Int){
        db.deleteData(data.get(position).id)
        // Keep the loaded favorites aligned with the adapter's list
        data = data.filterIndexed { index, _ -> index != position }
        findViewById<RecyclerView>(R.id.rv_fav).adapter?.notifyDataSetChanged()
    }

    class ambAdadter(amb: List<String>, ctx: Context) : RecyclerView.Adapter<ambAdadter.ViewHolder>() {
        val ambientes: List<String> = amb
        var context: Context = ctx
        /**
         * Holds nine drawables, one for each name added in loadAmb, paired by index; for example,
         * position 8 shows rain for the rain woodland name.
         */
        val ambientes_img: ArrayList<Int> = arrayListOf(R.drawable.beach,
                                                        R.drawable.forest,
                                                        R.drawable.street,
                                                        R.drawable.bineural,
                                                        R.drawable.asia,
                                                        R.drawable.house,
                                                        R.drawable.forest,
                                                        R.drawable.bineural,
                                                        R.drawable.rain)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ambAdadter.ViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.amb_item, parent, false)
            return ambAdadter.ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return ambientes.size
        }

        override fun onBindViewHolder(holder: ambAdadter.ViewHolder, position: Int) {
            holder.text.text = ambientes[position]
            holder.image.setImageResource(ambientes_img[position])

            holder.cardView.setOnClickListener { _ ->
                val intent = Intent(context, MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                intent.putExtra("AMBIENTE", "Amb")
                // POSITION is the row's index in the preset list and is sent with AMBIENTE "Amb".
                intent.putExtra("POSITION", position)
                context.startActivity(intent)
                (context as FavListActivity).finish()
            }
        }

        class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            val image = v.findViewById<ImageView>(R.id.iv_ambiente_image)
            val text = v.findViewById<TextView>(R.id.tv_ambiente_name)
            val cardView = v.findViewById<CardView>(R.id.cv_ambiente)
        }
    }

    class favAdadter(items: MutableList<String>, ctx: Context) : RecyclerView.Adapter<favAdadter.ViewHolder>() {

        /**
         * This is the activity's fav list itself, the same reference, so removeAt below also
         * shrinks fav.
         */
        var list: MutableList<String> = items
        var context: Context = ctx

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.fav_item, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return list.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.favItem.text = list[position]
            holder.favItem.setOnClickListener {
                val intent = Intent(context, MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                intent.putExtra("AMBIENTE", "Fav")
                // Here POSITION is the favorite's index in fav and data, sent with AMBIENTE "Fav".
                intent.putExtra("POSITION", position)
                context.startActivity(intent)
                (context as FavListActivity).finish()
            }
            holder.favItemDelete.setOnClickListener {
                // The activity deletes the database row and its data entry first. The adapter then
                // removes the name and animates the removal.
                if (context is FavListActivity) {
                    (context as FavListActivity).deleteItem(position)
                }
                list.removeAt(position)
                this.notifyItemRemoved(position)
            }
        }

        class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            val favItem = v.findViewById<Button>(R.id.btnFav)
            val favItemDelete = v.findViewById<ImageButton>(R.id.btnDelete)
        }
}}
