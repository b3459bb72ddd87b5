@file:JvmName("DataBaseHandlerKt")

package wafy.sounds.soundsaround

/**
 * File name handed to SQLiteOpenHelper.
 */
val DATABASE_NAME = "dataSounds"
val TABLE_NAME = "favorites"
val COL_ID = "id"
val COL_NOMBRE = "nombre"
val COL_NUM_SONIDOS = "numeroSonidos"
/**
 * These names must match the columns built in onCreate and read in readData.
 */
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
