/*
 * Stores saved sound mixes in one SQLite table, each row holding a name, up to ten sound entries,
 * ten matching float volumes and one integer system volume. The helper creates the table the first
 * time the database is opened. insertData flattens a Favorites object into one row, and readData
 * turns every row back into Favorites objects in query order. The delete methods remove one row,
 * all rows or the table itself. Each method gets its own handle from the helper, and readData and
 * the delete methods close it before returning.
 */
package wafy.sounds.soundsaround

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log

/**
 * These column names are shared by the CREATE statement, the ContentValues keys in insertData and
 * the cursor lookups in readData, so a rename must match in all three.
 */
val DATABASE_NAME = "dataSounds"
val TABLE_NAME = "favorites"
val COL_ID = "id"
val COL_NOMBRE = "nombre"
val COL_NUM_SONIDOS = "numeroSonidos"
val COL_SOUND1 = "sound1"
val COL_SOUND2 = "sound2"
val COL_SOUND3 = "sound3"
val COL_SOUND4 = "sound4"
val COL_SOUND5 = "sound5"
val COL_SOUND6 = "sound6"
val COL_SOUND7 = "sound7"
val COL_SOUND8 = "sound8"
val COL_SOUND9 = "sound9"
val COL_SOUND10 = "sound10"
val COL_VOL1 = "vol1"
val COL_VOL2 = "vol2"
val COL_VOL3 = "vol3"
val COL_VOL4 = "vol4"
val COL_VOL5 = "vol5"
val COL_VOL6 = "vol6"
val COL_VOL7 = "vol7"
val COL_VOL8 = "vol8"
val COL_VOL9 = "vol9"
val COL_VOL10 = "vol10"
val COL_VOLSYSTEM = "volsystem"

/**
 * The schema version is fixed at 1, so onCreate runs only when the database file does not exist
 * yet, and a change to the columns needs a higher version number.
 */
class DataBaseHandler(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME,null,1){
    override fun onCreate(db: SQLiteDatabase?) {
        // SQLite fills the id column through AUTOINCREMENT, so insertData never sets it; sound
        // columns are text and volume columns are floats, matching the put calls in insertData.
        val createTable = "CREATE TABLE $TABLE_NAME (" +
                "$COL_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "$COL_NOMBRE VARCHAR(256), " +
                "$COL_SOUND1 VARCHAR(256), " +
                "$COL_SOUND2 VARCHAR(256), " +
                "$COL_SOUND3 VARCHAR(256), " +
                "$COL_SOUND4 VARCHAR(256), " +
                "$COL_SOUND5 VARCHAR(256), " +
                "$COL_SOUND6 VARCHAR(256), " +
                "$COL_SOUND7 VARCHAR(256), " +
                "$COL_SOUND8 VARCHAR(256), " +
                "$COL_SOUND9 VARCHAR(256), " +
                "$COL_SOUND10 VARCHAR(256), " +
                "$COL_VOL1 FLOAT, " +
                "$COL_VOL2 FLOAT, " +
                "$COL_VOL3 FLOAT, " +
                "$COL_VOL4 FLOAT, " +
                "$COL_VOL5 FLOAT, " +
                "$COL_VOL6 FLOAT, " +
                "$COL_VOL7 FLOAT, " +
                "$COL_VOL8 FLOAT, " +
                "$COL_VOL9 FLOAT, " +
                "$COL_VOL10 FLOAT, " +
                "$COL_VOLSYSTEM INTEGER)"

        db?.execSQL(createTable)
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        TODO("not implemented")
    }
    /**
     * The row id comes from SQLite, so any id already set on fav is not written.
     */
    fun insertData(fav:Favorites){
        val database = this.writableDatabase
        val cv = ContentValues()
        cv.put(COL_NOMBRE, fav.name)
        cv.put(COL_SOUND1, fav.sound1)
        cv.put(COL_SOUND2, fav.sound2)
        cv.put(COL_SOUND3, fav.sound3)
        cv.put(COL_SOUND4, fav.sound4)
        cv.put(COL_SOUND5, fav.sound5)
        cv.put(COL_SOUND6, fav.sound6)
        cv.put(COL_SOUND7, fav.sound7)
        cv.put(COL_SOUND8, fav.sound8)
        cv.put(COL_SOUND9, fav.sound9)
        cv.put(COL_SOUND10, fav.sound10)
        cv.put(COL_VOL1, fav.vol1)
        cv.put(COL_VOL2, fav.vol2)
        cv.put(COL_VOL3, fav.vol3)
        cv.put(COL_VOL4, fav.vol4)
        cv.put(COL_VOL5, fav.vol5)
        cv.put(COL_VOL6, fav.vol6)
        cv.put(COL_VOL7, fav.vol7)
        cv.put(COL_VOL8, fav.vol8)
        cv.put(COL_VOL9, fav.vol9)
        cv.put(COL_VOL10, fav.vol10)
        cv.put(COL_VOLSYSTEM, fav.volSys)

        // insert returns the new row id, or -1 when the row could not be written; the result is
        // only logged under the "DB" tag and not returned to the caller.
        val result = database.insert(TABLE_NAME, null, cv)
        if (result == -1.toLong()) Log.d("DB", "error") else Log.d("DB", "success")
    }
    fun readData(): MutableList<Favorites>{
        val list: MutableList<Favorites> = ArrayList()

        val database = this.readableDatabase
        val query = "Select * from $TABLE_NAME"
        val result = database.rawQuery(query, null)

        // moveToFirst returns false for an empty table, so the loop is skipped and an empty list
        // is returned.
        if (result.moveToFirst()){
            do {
                var favorites = Favorites()
                // Each value is read as a string and then converted, so a stored volume of 0.5
                // comes back as "0.5" and becomes 0.5f; every volume and system volume column must
                // hold a number, since the conversion runs on every row.
                favorites.id = result.getString(result.getColumnIndex(COL_ID)).toInt()
                favorites.name = result.getString(result.getColumnIndex(COL_NOMBRE))
                favorites.sound1 = result.getString(result.getColumnIndex(COL_SOUND1))
                favorites.sound2 = result.getString(result.getColumnIndex(COL_SOUND2))
                favorites.sound3 = result.getString(result.getColumnIndex(COL_SOUND3))
                favorites.sound4 = result.getString(result.getColumnIndex(COL_SOUND4))
                favorites.sound5 = result.getString(result.getColumnIndex(COL_SOUND5))
                favorites.sound6 = result.getString(result.getColumnIndex(COL_SOUND6))
                favorites.sound7 = result.getString(result.getColumnIndex(COL_SOUND7))
                favorites.sound8 = result.getString(result.getColumnIndex(COL_SOUND8))
                favorites.sound9 = result.getString(result.getColumnIndex(COL_SOUND9))
                favorites.sound10 = result.getString(result.getColumnIndex(COL_SOUND10))
                favorites.vol1 = result.getString(result.getColumnIndex(COL_VOL1)).toFloat()
                favorites.vol2 = result.getString(result.getColumnIndex(COL_VOL2)).toFloat()
                favorites.vol3 = result.getString(result.getColumnIndex(COL_VOL3)).toFloat()
                favorites.vol4 = result.getString(result.getColumnIndex(COL_VOL4)).toFloat()
                favorites.vol5 = result.getString(result.getColumnIndex(COL_VOL5)).toFloat()
                favorites.vol6 = result.getString(result.getColumnIndex(COL_VOL6)).toFloat()
                favorites.vol7 = result.getString(result.getColumnIndex(COL_VOL7)).toFloat()
                favorites.vol8 = result.getString(result.getColumnIndex(COL_VOL8)).toFloat()
                favorites.vol9 = result.getString(result.getColumnIndex(COL_VOL9)).toFloat()
                favorites.vol10 = result.getString(result.getColumnIndex(COL_VOL10)).toFloat()
                favorites.volSys = result.getString(result.getColumnIndex(COL_VOLSYSTEM)).toInt()

                list.add(favorites)
            }while (result.moveToNext())
        }
        // The cursor is closed before the database so the query's resources are released first.
        result.close()
        database.close()
        return list
    }
    fun deleteData(id: Int) {
        val database = this.writableDatabase
        // The id is passed as a bound argument rather than spliced into the SQL; deleting an id
        // that does not exist removes nothing.
        database.delete(TABLE_NAME, "$COL_ID=?", arrayOf(id.toString()))
        database.close()
    }
    fun deleteAll() {
        val database = this.writableDatabase
        // A null where clause deletes every row but keeps the table, and with AUTOINCREMENT the
        // old ids are not handed out again.
        database.delete(TABLE_NAME, null, null)
        database.close()
    }
    fun deleteTable() {
        val database = this.writableDatabase
        // Unlike deleteAll, this removes the table definition too, while onCreate runs only when
        // the database file is first created.
        database.execSQL("DROP TABLE $TABLE_NAME")
        database.close()
    }
}
