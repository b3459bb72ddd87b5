package wafy.sounds.soundsaround

import android.app.Notification
import android.app.NotificationManager
import android.os.CountDownTimer
import android.widget.RemoteViews
import android.widget.SeekBar
import androidx.fragment.app.FragmentManager
import com.google.android.material.tabs.TabLayout

// Top-level state of the sound app: the shared sound instances, notification handles,
// timer values and the preset favorites.

lateinit var attention : Attention
/**
 * Top-level lateinit vars live for the whole process, not one activity; reading any of them before
 * it is assigned throws UninitializedPropertyAccessException.
 */
lateinit var timer : CountDownTimer
lateinit var manager: FragmentManager
lateinit var sysVol: SeekBar

//-- Sound Category
lateinit var active: Active
/**
 * Each sound has its own global instance named after its class; the preset strings below refer to
 * sounds by these class names, such as "Waves" or "Bugs".
 */
lateinit var aerosol: Aerosol
lateinit var boiling: Boiling
lateinit var bubbles: Bubbles
lateinit var canario: Canario
lateinit var fire: Fire
lateinit var hairDryer: HairDryer
lateinit var vacuum: Vacuum

lateinit var carruaje: Carruaje
lateinit var river: River
lateinit var train: Train
lateinit var wavesSmall: WavesSmall
lateinit var windTree: WindTree

lateinit var wolf: Wolf
lateinit var whale: Whale
lateinit var frog: Frog
lateinit var coyote: Coyote
lateinit var owl: Owl
lateinit var seagulls: Seagulls

lateinit var church: Church
lateinit var music1: Music1
lateinit var music2: Music2
lateinit var flautaAsia: FlautaAsia
lateinit var ohm: Ohm
lateinit var guitar2: Guitar2
lateinit var zenBell: ZenBell
lateinit var clock: Clock

lateinit var positiveThinking: PositiveThinking
lateinit var meditation: Meditation
lateinit var creativity: Creativity
lateinit var streesReduction: StreesReduction
lateinit var deepSleep: DeepSleep
lateinit var deepRelaxation: DeepRelaxation
lateinit var painRelief: PainRelief

lateinit var pink: Pink
lateinit var brown: Brown
lateinit var white: White
lateinit var gray: Gray

lateinit var hingeDoor: HingeDoor
lateinit var ambulance: Ambulance

lateinit var bathtub: Bathtub
lateinit var rainFloor: RainFloor
lateinit var fountain: Fountain

lateinit var cave: Cave
lateinit var waterDrops: WaterDrops
lateinit var underwater: Underwater
lateinit var dolphin: Dolphin

lateinit var creek: Creek
lateinit var arroyo: Arroyo
lateinit var bugs: Bugs

lateinit var police: Police
lateinit var shipHorn: ShipHorn
lateinit var cricket: Cricket

lateinit var motorBoat: MotorBoat
lateinit var fridge: Fridge
lateinit var smallGong: SmallGong
lateinit var rowingBoat: RowingBoat

lateinit var rainLight: RainLight
lateinit var rainModerate: RainModerate

lateinit var heavyRain: HeavyRain
lateinit var rainWindow: RainWindow
lateinit var thunder: Thunder
lateinit var windHowling: WindHowling
lateinit var windMountain: WindMountain
lateinit var windStrong: WindStrong

lateinit var fan: Fan
lateinit var cicada: Cicada
lateinit var piano1: Piano1
lateinit var piano2: Piano2
lateinit var piano3: Piano3
lateinit var violin1: Violin1
lateinit var harp: Harp
lateinit var violet: Violet

lateinit var children: Children
lateinit var dog: Dog
lateinit var pigeon: Pigeon

lateinit var keyboard: Keyboard
lateinit var mediumGong: MediumGong
lateinit var largeGong: LargeGong
lateinit var windchimeBamboo: WindchimeBamboo
lateinit var singingBowl: SingingBowl
lateinit var windchimeMetal: WindchimeMetal
lateinit var windchimeMetalBig: WindchimeMetalBig
lateinit var windchimeCeramic: WindchimeCeramic

lateinit var waves: Waves
lateinit var rainPorch: RainPorch
lateinit var rainTree: RainTree
lateinit var rainThunderLight: RainThunderLight
lateinit var rainThunderModerate: RainThunderModerate
lateinit var rainTent: RainTent

lateinit var firework: Firework

lateinit var builder: Notification.Builder
//notification
lateinit var noti: Notification
lateinit var notiManager: NotificationManager
/**
 * Private top-level state is visible only inside this file.
 */
private var notiOn = false
private var onPause = false
private var tabMain: TabLayout? = null
private var tabControl: TabLayout? = null
private var sysVolInit = false
private lateinit var bigNotification: RemoteViews
private lateinit var smallNotification: RemoteViews
private var timerHour = 0L
private var timerMinute = 0L
private var timerActive = false
private var finalTimer = 0L

//list sound category2
private var listSounds = ArrayList<String>()
//list set save
private var favSounds = arrayListOf("x", "x", "x", "x", "x", "x", "x", "x", "x", "x")
/**
 * favSounds and this list are parallel and hold ten slots each: index i is the volume for
 * favSounds[i]. An "x" entry marks an unused slot, and every volume starts at 0.5f.
 */
private var favSoundsVolumen = arrayListOf(0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f)
/**
 * listSounds starts empty, but its volumes already have ten slots at 0.5f.
 */
private var listSoundsVolumen = arrayListOf(0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f)

private var notiPause = "On Pause. Touch for open app."
private var notiPlay = "Currently playing audio."
private var amb_flag = "Beach"

//Set Saved
private val calm_beach = Favorites("calm beach",3, "Waves", "Seagulls", "Piano1","", "","","","","","", 0.3f, 0.3f,0.7f,0f,0f,0f,0f,0f,0f, 0f,0)
/**
 * Favorites arguments are a name, a sound count, ten sound names padded with "", ten volumes
 * matched by position to those names, then an Int. Here Bugs plays at 0.6f, Fire at 0.5f and
 * Guitar2 at 0.6f.
 */
private val relax_forest = Favorites("relax forest",3, "Bugs", "Fire", "Guitar2","", "","","","","","", 0.6f, 0.5f,0.6f,0f,0f,0f,0f,0f,0f, 0f,0)
private val children_playground = Favorites("children playground",3, "Children", "Pigeon", "Fountain","", "","","","","","", 0.3f, 0.7f,0.5f,0f,0f,0f,0f,0f,0f, 0f,0)
private val deep_meditation = Favorites("deep meditation",3, "Ohm", "DeepRelaxation", "SmallGong","", "","","","","","", 0.5f, 0.3f,0.3f,0f,0f,0f,0f,0f,0f, 0f,0)
/**
 * In every preset the count equals the number of non-empty names, here 4, and only those slots
 * have non-zero volumes.
 */
private val asia_relax = Favorites("asia relax",4, "Bugs", "Fire", "FlautaAsia", "ZenBell", "","","","","","", 0.2f,0.4f,0.8f,0.3f,0f,0f,0f,0f,0f, 0f,0)
private val calm_bath = Favorites("asia relax",3, "Bathtub", "Canario", "Music2","", "","","","","","", 0.5f, 0.2f,0.3f,0f,0f,0f,0f,0f,0f, 0f,0)
private val empty_cave = Favorites("empty cave",3, "Cave", "WaterDrops", "WindMountain","", "","","","","","", 0.9f, 0.3f,0.8f,0f,0f,0f,0f,0f,0f, 0f,0)
private val feel_positive = Favorites("feel positive",3, "Music1", "Bubbles", "PositiveThinking","", "","","","","","", 0.9f, 0.3f,0.3f,0f,0f,0f,0f,0f,0f, 0f,0)
private val rain_woodland = Favorites("rain woodland",4, "RainTent", "Fire", "Frog","Piano3", "","","","","","", 0.4f, 0.7f,0.1f,0.5f,0f,0f,0f,0f,0f, 0f,0)
