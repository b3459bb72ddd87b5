/*
 * Holds one saved sound mix: a name, ten sound slots each paired with a volume (soundN with volN),
 * a count numberSounds, a volSys level and a record id. The empty constructor keeps every default
 * (empty strings, zeros). The full constructor sets every field except id, which stays 0 unless
 * assigned afterwards.
 */
package wafy.sounds.soundsaround

class Favorites {
    /**
     * FavListActivity passes this id to deleteData to remove the matching row.
     */
    var id: Int = 0
    var numberSounds: Int = 0
    var name: String  = ""
    var sound1: String = ""
    var sound2: String = ""
    var sound3: String = ""
    var sound4: String = ""
    var sound5: String = ""
    var sound6: String = ""
    var sound7: String = ""
    var sound8: String = ""
    var sound9: String = ""
    var sound10: String = ""
    var vol1: Float = 0f
    var vol2: Float = 0f
    var vol3: Float = 0f
    var vol4: Float = 0f
    var vol5: Float = 0f
    var vol6: Float = 0f
    var vol7: Float = 0f
    var vol8: Float = 0f
    var vol9: Float = 0f
    var vol10: Float = 0f
    var volSys: Int = 0

    constructor()

    /**
     * The arguments map in order: s1 to s10 go to sound1 to sound10, v1 to v10 go to vol1 to
     * vol10, and vS goes to volSys.
     */
    constructor(nam: String, num: Int, s1: String, s2: String, s3: String, s4: String, s5: String,
                s6: String, s7: String, s8: String, s9: String, s10: String, v1: Float, v2: Float,
                v3: Float, v4: Float, v5: Float, v6: Float, v7: Float, v8: Float, v9: Float,
                v10: Float, vS: Int){

        this.name = nam
        this.numberSounds = num
        this.sound1 = s1
        this.sound2 = s2
        this.sound3 = s3
        this.sound4 = s4
        this.sound5 = s5
        this.sound6 = s6
        this.sound7 = s7
        this.sound8 = s8
        this.sound9 = s9
        this.sound10 = s10
        this.vol1 = v1
        this.vol2 = v2
        this.vol3 = v3
        this.vol4 = v4
        this.vol5 = v5
        this.vol6 = v6
        this.vol7 = v7
        this.vol8 = v8
        this.vol9 = v9
        this.vol10 = v10
        this.volSys = vS
    }
}
