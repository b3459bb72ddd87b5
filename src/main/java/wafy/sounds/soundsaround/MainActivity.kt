/*
 * Runs the single screen of an ambient sound mixer. It holds a pager of sound categories, a
 * control bar, an ongoing notification with pause and stop buttons, a sleep timer dialog, and both
 * preset and user-saved mixes. The sound objects live in top-level lateinit vars that initSounds
 * fills, and the string dispatcher myWhen at the bottom sends them pause, play, stop, start and
 * volume actions by class name. Sounds report back through the listener callbacks that the
 * activity implements, adding and removing their names in listSounds. That list then drives the
 * control bar, the notification, the bulk helpers and the ten-slot name and volume arrays that
 * carry mixes to and from the database.
 */
package wafy.sounds.soundsaround

import android.app.AlertDialog
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RemoteViews
import android.widget.SeekBar
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.material.tabs.TabLayout

import kotlinx.android.synthetic.main.activity_main.*

import java.util.ArrayList
import java.util.concurrent.TimeUnit

// Top-level state of the sound app: the shared sound instances, notification handles,
// timer values and the preset favorites.

lateinit var attention : Attention
/**
 * Sleep countdown, assigned outside this file. It is cancelled here only when timerActive is true,
 * because reading a lateinit var before it is assigned throws.
 */
lateinit var timer : CountDownTimer
lateinit var manager: FragmentManager
/**
 * Volume bar that mirrors the music stream. modifySystemVol writes to it only after onCreate has
 * looked it up, and sysVolInit records that this has happened.
 */
lateinit var sysVol: SeekBar

//-- Sound Category
lateinit var active: Active
/**
 * Sound objects, one per class. They are created in initSounds before the layout exists, and
 * myWhen reaches them through the string equal to their class name.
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

/**
 * Notification builder set in initNotification. On Oreo and later, showNotification builds a fresh
 * Notification from it on each post, so edits made to the RemoteViews by drawNotiButtonPausePlay
 * go out with it. Before Oreo, the prebuilt noti is posted instead.
 */
lateinit var builder: Notification.Builder
//notification
lateinit var noti: Notification
/**
 * Besides posting, this manager is used by the stop tab and by hideNotification to cancel every
 * notification of the app at once with cancelAll.
 */
lateinit var notiManager: NotificationManager
/**
 * The notification, pause, tab and timer state below is read by the broadcast receivers and the
 * timer listener too; the rest is private to this file.
 */
var notiOn = false
/**
 * True while the global pause is in force. Sounds read it through checkPause. The focus listener
 * sends a pause only when it is false. stopAll and hideControl reset it, so a sound started after
 * a full stop is not treated as paused.
 */
var onPause = false
/**
 * Nullable handles to the same tab bars that onCreate looks up. Inside this class, the synthetic
 * tab_main and tab_control views are used instead.
 */
var tabMain: TabLayout? = null
var tabControl: TabLayout? = null
private var sysVolInit = false
/**
 * Expanded and collapsed notification layouts. drawNotiButtonPausePlay edits them in place, and an
 * edit shows only once a notification carrying them is posted again.
 */
private lateinit var bigNotification: RemoteViews
private lateinit var smallNotification: RemoteViews
/**
 * Timer values shared with the timer dialog's click listener. timerActive says whether timer holds
 * a running countdown, and both stopTimer and the dialog's cancel button check it before calling
 * cancel().
 */
var timerHour = 0L
var timerMinute = 0L
var timerActive = false
var finalTimer = 0L

//list sound category2
private var listSounds = ArrayList<String>()
//list set save
private var favSounds = arrayListOf("x", "x", "x", "x", "x", "x", "x", "x", "x", "x")
/**
 * Ten slots that saveToFav turns into one database row, names in favSounds and volumes here, slot
 * for slot. "x" marks an empty name slot. storeVolumenInFavSoundVolList fills them, and saveToFav
 * resets both arrays after inserting.
 */
private var favSoundsVolumen = arrayListOf(0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f)
/**
 * Current volume of each playing sound, kept at that sound's index in listSounds. SoundAdadter
 * reads it to set each row's seek bar, so 0.5 shows as 50. With ten slots, an index of ten or more
 * would fall outside the list.
 */
private var listSoundsVolumen = arrayListOf(0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f)

/**
 * Fallback notification texts. onCreate replaces both with localized string resources before any
 * notification is drawn.
 */
private var notiPause = "On Pause. Touch for open app."
private var notiPlay = "Currently playing audio."
/**
 * Category title chosen by updateAmbiente from the category tab position. It starts as Beach,
 * which matches page 0.
 */
private var amb_flag = "Beach"

//Set Saved
private val calm_beach = Favorites("calm beach",3, "Waves", "Seagulls", "Piano1","", "","","","","","", 0.3f, 0.3f,0.7f,0f,0f,0f,0f,0f,0f, 0f,0)
/**
 * Preset mixes that startAmb picks by position, 0 to 8 in declaration order. Each preset holds a
 * title, a count, ten sound names and ten volumes. Empty names fill the unused slots, and startAmb
 * starts only the first count slots, three or four here.
 */
private val relax_forest = Favorites("relax forest",3, "Bugs", "Fire", "Guitar2","", "","","","","","", 0.6f, 0.5f,0.6f,0f,0f,0f,0f,0f,0f, 0f,0)
private val children_playground = Favorites("children playground",3, "Children", "Pigeon", "Fountain","", "","","","","","", 0.3f, 0.7f,0.5f,0f,0f,0f,0f,0f,0f, 0f,0)
private val deep_meditation = Favorites("deep meditation",3, "Ohm", "DeepRelaxation", "SmallGong","", "","","","","","", 0.5f, 0.3f,0.3f,0f,0f,0f,0f,0f,0f, 0f,0)
private val asia_relax = Favorites("asia relax",4, "Bugs", "Fire", "FlautaAsia", "ZenBell", "","","","","","", 0.2f,0.4f,0.8f,0.3f,0f,0f,0f,0f,0f, 0f,0)
private val calm_bath = Favorites("asia relax",3, "Bathtub", "Canario", "Music2","", "","","","","","", 0.5f, 0.2f,0.3f,0f,0f,0f,0f,0f,0f, 0f,0)
private val empty_cave = Favorites("empty cave",3, "Cave", "WaterDrops", "WindMountain","", "","","","","","", 0.9f, 0.3f,0.8f,0f,0f,0f,0f,0f,0f, 0f,0)
private val feel_positive = Favorites("feel positive",3, "Music1", "Bubbles", "PositiveThinking","", "","","","","","", 0.9f, 0.3f,0.3f,0f,0f,0f,0f,0f,0f, 0f,0)
private val rain_woodland = Favorites("rain woodland",4, "RainTent", "Fire", "Frog","Piano3", "","","","","","", 0.4f, 0.7f,0.1f,0.5f,0f,0f,0f,0f,0f, 0f,0)

/**
 * The activity implements the listener interface of every sound class, so a sound can call
 * showControl, showNotification, addtoList, checkPause and the rest on it. These callbacks change
 * the shared top-level state rather than fields of the activity. That way the bulk helpers, the
 * receivers and the timer see the same list and flags.
 */
class MainActivity : AppCompatActivity(), Seagulls.OnFragmentInteractionListener, Waves.OnFragmentInteractionListener,
    Children.OnFragmentInteractionListener, Owl.OnFragmentInteractionListener,
    RainWindow.OnFragmentInteractionListener, Arroyo.OnFragmentInteractionListener,
    Bathtub.OnFragmentInteractionListener, Cave.OnFragmentInteractionListener,
    Dog.OnFragmentInteractionListener, Fire.OnFragmentInteractionListener,
    SmallGong.OnFragmentInteractionListener, WaterDrops.OnFragmentInteractionListener,
    ZenBell.OnFragmentInteractionListener, Canario.OnFragmentInteractionListener,
    Coyote.OnFragmentInteractionListener, Brown.OnFragmentInteractionListener,
    Gray.OnFragmentInteractionListener, Pink.OnFragmentInteractionListener,
    Violet.OnFragmentInteractionListener, White.OnFragmentInteractionListener,
    Cricket.OnFragmentInteractionListener, Active.OnFragmentInteractionListener,
    Attention.OnFragmentInteractionListener, Creativity.OnFragmentInteractionListener,
    DeepRelaxation.OnFragmentInteractionListener, DeepSleep.OnFragmentInteractionListener,
    Meditation.OnFragmentInteractionListener, PainRelief.OnFragmentInteractionListener,
    PositiveThinking.OnFragmentInteractionListener, StreesReduction.OnFragmentInteractionListener,
    Bugs.OnFragmentInteractionListener, FlautaAsia.OnFragmentInteractionListener, Frog.OnFragmentInteractionListener,
    HeavyRain.OnFragmentInteractionListener, Thunder.OnFragmentInteractionListener,
    Wolf.OnFragmentInteractionListener, RainFloor.OnFragmentInteractionListener, RainLight.OnFragmentInteractionListener,
    RainModerate.OnFragmentInteractionListener, RainPorch.OnFragmentInteractionListener, RainTent.OnFragmentInteractionListener,
    RainThunderLight.OnFragmentInteractionListener, RainThunderModerate.OnFragmentInteractionListener,
    RainTree.OnFragmentInteractionListener,Ambulance.OnFragmentInteractionListener, Police.OnFragmentInteractionListener,
    Carruaje.OnFragmentInteractionListener,Church.OnFragmentInteractionListener, Firework.OnFragmentInteractionListener,
    Train.OnFragmentInteractionListener, Pigeon.OnFragmentInteractionListener,
    SingingBowl.OnFragmentInteractionListener,MediumGong.OnFragmentInteractionListener,
    LargeGong.OnFragmentInteractionListener, WavesSmall.OnFragmentInteractionListener,
    Creek.OnFragmentInteractionListener, WindMountain.OnFragmentInteractionListener,
    WindchimeBamboo.OnFragmentInteractionListener,WindchimeMetal.OnFragmentInteractionListener,
    WindchimeCeramic.OnFragmentInteractionListener, WindHowling.OnFragmentInteractionListener,
    WindchimeMetalBig.OnFragmentInteractionListener,Piano1.OnFragmentInteractionListener,
    Piano2.OnFragmentInteractionListener, Piano3.OnFragmentInteractionListener, Guitar2.OnFragmentInteractionListener,
    Violin1.OnFragmentInteractionListener,Bubbles.OnFragmentInteractionListener, Cicada.OnFragmentInteractionListener,
    Underwater.OnFragmentInteractionListener, RowingBoat.OnFragmentInteractionListener,
    Whale.OnFragmentInteractionListener, ShipHorn.OnFragmentInteractionListener,Dolphin.OnFragmentInteractionListener,
    Fountain.OnFragmentInteractionListener,River.OnFragmentInteractionListener,Boiling.OnFragmentInteractionListener,
    Fridge.OnFragmentInteractionListener, Vacuum.OnFragmentInteractionListener,HairDryer.OnFragmentInteractionListener,
    Fan.OnFragmentInteractionListener, HingeDoor.OnFragmentInteractionListener,Keyboard.OnFragmentInteractionListener,
    Clock.OnFragmentInteractionListener, Aerosol.OnFragmentInteractionListener, Ohm.OnFragmentInteractionListener,
    WindTree.OnFragmentInteractionListener,WindStrong.OnFragmentInteractionListener,Harp.OnFragmentInteractionListener,
    Music1.OnFragmentInteractionListener,Music2.OnFragmentInteractionListener,MotorBoat.OnFragmentInteractionListener
{
    // Created only on Oreo and later, inside initNotification.
    lateinit var notiChannel: NotificationChannel
    // Set in onCreate before initVolSys and manageCalls, which both read it at once.
    lateinit var audioM: AudioManager
    // Focus listener built in manageCalls. onDestroy passes the same listener to
    // abandonAudioFocus.
    lateinit var afChangeListener: AudioManager.OnAudioFocusChangeListener
    lateinit var afChangeListenerOreo: AudioManager.OnAudioFocusChangeListener
    lateinit var mAdView: AdView
    // One interstitial shared by the favourites tab and the ambient tab. onResume reloads it, so
    // it can be ready again after it has been shown.
    private lateinit var mInterstitialAd: InterstitialAd
    // Counts list openings that skipped the ad. The favourites tab shows an ad once its count is
    // past 2, so with an ad loaded the 4th press shows it: counts 0, 1 and 2 pass, then 3 > 2. The
    // ambient tab's threshold is past 1, so its 3rd press shows it. The counts keep rising while
    // no ad is loaded.
    var interstitialCountForFav : Int = 0
    var interstitialCountForAmb : Int = 0
    // Mix position and kind from the last onNewIntent. A missing POSITION extra gives -1, and a
    // null intent leaves both values null.
    var indice: Int? = 0
    var ambiente: String? = ""
    // Channel id used on Oreo and later. initNotification creates the channel and builds the
    // notification on it.
    private val channelId = "wafy.sounds.soundsaround"
    private val description = "Beautiful sounds around"
    // Database helper built during field initialization, before onCreate, with the activity as its
    // context. startFav reads saved mixes from it and saveToFav inserts into it.
    var db = DataBaseHandler(this)
    // Handler bound to the looper of the thread that creates the activity. It is handed to the
    // settings observer, so the observer's callbacks run on that thread.
    var handler = Handler()
    // Settings observer that is registered in onResume and unregistered in onPause, so it only
    // receives changes while the activity is in the foreground.
    lateinit var volumenObserver: SettingsContentObserver
    // Sound list dialog that was shown last. SoundAdadter dismisses it when the final sound is
    // removed. Reading it before showSoundListDialog has run would throw.
    lateinit var dialog: AlertDialog


    // Moves the volume bar to vol without touching the stream. Calls that arrive before onCreate
    // has found the bar are dropped. The move does not come from the user, so the listener in
    // initVolSys does not write it back to the stream, and no loop forms.
    fun modifySystemVol(vol: Int){
        if(sysVolInit)
            sysVol.progress = vol
    }

    // Creates each sound object and calls initMe on it with this activity. onCreate runs it before
    // super.onCreate and setContentView, so the sounds exist before any page, list dialog or
    // incoming intent reaches them through myWhen.
    private fun initSounds(){
        waves = Waves.newInstance("param1","param2")
        waves.initMe(this)
        wavesSmall = WavesSmall.newInstance("param1", "param2")
        wavesSmall.initMe(this)
        seagulls = Seagulls.newInstance("param1", "param2")
        seagulls.initMe(this)
        whale = Whale.newInstance("param1", "param2")
        whale.initMe(this)
        underwater = Underwater.newInstance("param1", "param2")
        underwater.initMe(this)
        dolphin = Dolphin.newInstance("param1", "param2")
        dolphin.initMe(this)
        rowingBoat = RowingBoat.newInstance("param1", "param2")
        rowingBoat.initMe(this)
        shipHorn = ShipHorn.newInstance("param1", "param2")
        shipHorn.initMe(this)
        motorBoat = MotorBoat.newInstance("param1", "param2")
        motorBoat.initMe(this)
        cricket = Cricket.newInstance("param1", "param2")
        cricket.initMe(this)
        fire = Fire.newInstance("param1", "param2")
        fire.initMe(this)
        frog = Frog.newInstance("param1", "param2")
        frog.initMe(this)
        bugs = Bugs.newInstance("param1", "param2")
        bugs.initMe(this)
        cave = Cave.newInstance("param1", "param2")
        cave.initMe(this)
        wolf = Wolf.newInstance("param1", "param2")
        wolf.initMe(this)
        owl = Owl.newInstance("param1", "param2")
        owl.initMe(this)
        coyote = Coyote.newInstance("param1", "param2")
        coyote.initMe(this)
        cicada = Cicada.newInstance("param1", "param2")
        cicada.initMe(this)
        windHowling = WindHowling.newInstance("param1", "param2")
        windHowling.initMe(this)
        windMountain = WindMountain.newInstance("param1", "param2")
        windMountain.initMe(this)
        windStrong = WindStrong.newInstance("param1", "param2")
        windStrong.initMe(this)
        windTree = WindTree.newInstance("param1", "param2")
        windTree.initMe(this)
        windchimeCeramic = WindchimeCeramic.newInstance("param1", "param2")
        windchimeCeramic.initMe(this)
        windchimeMetal = WindchimeMetal.newInstance("param1", "param2")
        windchimeMetal.initMe(this)
        windchimeMetalBig = WindchimeMetalBig.newInstance("param1", "param2")
        windchimeMetalBig.initMe(this)
        rainLight = RainLight.newInstance("param1", "param2")
        rainLight.initMe(this)
        rainModerate = RainModerate.newInstance("param1", "param2")
        rainModerate.initMe(this)
        heavyRain = HeavyRain.newInstance("param1", "param2")
        heavyRain.initMe(this)
        rainTent = RainTent.newInstance("param1", "param2")
        rainTent.initMe(this)
        rainPorch = RainPorch.newInstance("param1", "param2")
        rainPorch.initMe(this)
        rainTree = RainTree.newInstance("param1", "param2")
        rainTree.initMe(this)
        rainWindow = RainWindow.newInstance("param1", "param2")
        rainWindow.initMe(this)
        rainFloor = RainFloor.newInstance("param1", "param2")
        rainFloor.initMe(this)
        rainThunderLight = RainThunderLight.newInstance("param1", "param2")
        rainThunderLight.initMe(this)
        rainThunderModerate = RainThunderModerate.newInstance("param1", "param2")
        rainThunderModerate.initMe(this)
        thunder = Thunder.newInstance("param1", "param2")
        thunder.initMe(this)
        bubbles = Bubbles.newInstance("param1", "param2")
        bubbles.initMe(this)
        fountain = Fountain.newInstance("param1", "param2")
        fountain.initMe(this)
        river = River.newInstance("param1", "param2")
        river.initMe(this)
        arroyo = Arroyo.newInstance("param1", "param2")
        arroyo.initMe(this)
        waterDrops = WaterDrops.newInstance("param1", "param2")
        waterDrops.initMe(this)
        creek = Creek.newInstance("param1", "param2")
        creek.initMe(this)
        boiling = Boiling.newInstance("param1", "param2")
        boiling.initMe(this)
        children = Children.newInstance("param1", "param2")
        children.initMe(this)
        dog = Dog.newInstance("param1", "param2")
        dog.initMe(this)
        ambulance = Ambulance.newInstance("param1", "param2")
        ambulance.initMe(this)
        police = Police.newInstance("param1", "param2")
        police.initMe(this)
        carruaje = Carruaje.newInstance("param1", "param2")
        carruaje.initMe(this)
        church = Church.newInstance("param1", "param2")
        church.initMe(this)
        train = Train.newInstance("param1", "param2")
        train.initMe(this)
        firework = Firework.newInstance("param1", "param2")
        firework.initMe(this)
        pigeon = Pigeon.newInstance("param1", "param2")
        pigeon.initMe(this)
        piano1 = Piano1.newInstance("param1", "param2")
        piano1.initMe(this)
        piano2 = Piano2.newInstance("param1", "param2")
        piano2.initMe(this)
        piano3 = Piano3.newInstance("param1", "param2")
        piano3.initMe(this)
        guitar2 = Guitar2.newInstance("param1", "param2")
        guitar2.initMe(this)
        violin1 = Violin1.newInstance("param1", "param2")
        violin1.initMe(this)
        harp = Harp.newInstance("param1", "param2")
        harp.initMe(this)
        music1 = Music1.newInstance("param1", "param2")
        music1.initMe(this)
        music2 = Music2.newInstance("param1", "param2")
        music2.initMe(this)
        canario = Canario.newInstance("param1", "param2")
        canario.initMe(this)
        clock = Clock.newInstance("param1", "param2")
        clock.initMe(this)
        fridge = Fridge.newInstance("param1", "param2")
        fridge.initMe(this)
        vacuum = Vacuum.newInstance("param1", "param2")
        vacuum.initMe(this)
        keyboard = Keyboard.newInstance("param1", "param2")
        keyboard.initMe(this)
        fan = Fan.newInstance("param1", "param2")
        fan.initMe(this)
        hairDryer = HairDryer.newInstance("param1", "param2")
        hairDryer.initMe(this)
        aerosol = Aerosol.newInstance("param1", "param2")
        aerosol.initMe(this)
        bathtub = Bathtub.newInstance("param1", "param2")
        bathtub.initMe(this)
        hingeDoor = HingeDoor.newInstance("param1", "param2")
        hingeDoor.initMe(this)
        zenBell = ZenBell.newInstance("param1", "param2")
        zenBell.initMe(this)
        ohm = Ohm.newInstance("param1", "param2")
        ohm.initMe(this)
        smallGong = SmallGong.newInstance("param1", "param2")
        smallGong.initMe(this)
        largeGong = LargeGong.newInstance("param1", "param2")
        largeGong.initMe(this)
        singingBowl = SingingBowl.newInstance("param1", "param2")
        singingBowl.initMe(this)
        flautaAsia = FlautaAsia.newInstance("param1", "param2")
        flautaAsia.initMe(this)
        windchimeBamboo = WindchimeBamboo.newInstance("param1", "param2")
        windchimeBamboo.initMe(this)
        mediumGong = MediumGong.newInstance("param1", "param2")
        mediumGong.initMe(this)
        white = White.newInstance("param1", "param2")
        white.initMe(this)
        pink = Pink.newInstance("param1", "param2")
        pink.initMe(this)
        brown = Brown.newInstance("param1", "param2")
        brown.initMe(this)
        violet = Violet.newInstance("param1", "param2")
        violet.initMe(this)
        gray = Gray.newInstance("param1", "param2")
        gray.initMe(this)
        deepSleep = DeepSleep.newInstance("param1", "param2")
        deepSleep.initMe(this)
        painRelief = PainRelief.newInstance("param1", "param2")
        painRelief.initMe(this)
        meditation = Meditation.newInstance("param1", "param2")
        meditation.initMe(this)
        creativity = Creativity.newInstance("param1", "param2")
        creativity.initMe(this)
        deepRelaxation = DeepRelaxation.newInstance("param1", "param2")
        deepRelaxation.initMe(this)
        positiveThinking = PositiveThinking.newInstance("param1", "param2")
        positiveThinking.initMe(this)
        attention = Attention.newInstance("param1", "param2")
        attention.initMe(this)
        active = Active.newInstance("param1", "param2")
        active.initMe(this)
        streesReduction = StreesReduction.newInstance("param1", "param2")
        streesReduction.initMe(this)
    }

    // Requests audio focus for music and reacts to focus changes. A transient loss, such as a
    // call, sends the global pause if none is in force and records that in pauseByCall. Regaining
    // focus sends the same broadcast once more and clears the flag, so a pause the user chose is
    // left alone. A lasting loss queues DelayedStopRunnable to run 30 seconds later.
    private fun manageCalls(){
       // Captured by the listener lambda, so its value persists between focus events for as long
       // as that listener lives.
       var  pauseByCall = false
        val handler : Handler = Handler()
        val r = DelayedStopRunnable

        afChangeListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
            when (focusChange) {

                AudioManager.AUDIOFOCUS_GAIN ->{
                    if(pauseByCall){
                        val i = Intent(this, BroadcasterPause::class.java)
                        i.putExtra("FROM", "CONTROL")
                        // Request code 1 with FROM set to CONTROL, the same as the control bar's
                        // pause, so both paths reach the receiver tagged the same way.
                        val pendI = PendingIntent.getBroadcast(this, 1, i, 0)
                        pendI.send()
                        pauseByCall = false
                    }
                    Log.d("AUDIOFOCUS", "LOSTGAIN")
                }

                AudioManager.AUDIOFOCUS_LOSS ->{
                    Log.d("AUDIOFOCUS", "LOST")
                    // The delay is TimeUnit.SECONDS.toMillis(30), which is 30000 ms. The post goes
                    // on the handler local to this method.
                    handler.postDelayed(r, TimeUnit.SECONDS.toMillis(30))
                }
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT ->{
                    if(!onPause){
                        val i = Intent(this, BroadcasterPause::class.java)
                        i.putExtra("FROM", "CONTROL")
                        val pendI = PendingIntent.getBroadcast(this, 1, i, 0)
                        pendI.send()
                        pauseByCall = true
                    }
                    Log.d("AUDIOFOCUS", "LOSTTRANS")
                }
                // On a duckable loss, nothing is done beyond logging.
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK ->{
                    Log.d("AUDIOFOCUS", "LOSTDUCK")
                }
            }
        }

        // From Oreo on, focus is requested with an AudioFocusRequest that carries music
        // attributes. Delayed gain is accepted, so the grant may arrive later through the listener
        // on handler rather than when the request returns.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            val afr = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)

            val ab = AudioAttributes.Builder()
            ab.setUsage(AudioAttributes.USAGE_GAME)
            ab.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)

            afr.setAudioAttributes(ab.build())

            afr.setAcceptsDelayedFocusGain(true)
            afr.setOnAudioFocusChangeListener(afChangeListener, handler)

            val afr1 = afr.build()
            val mMonitor = Any()

            audioM.requestAudioFocus(afr1)
            synchronized(mMonitor) {
            }
        }
        else{
            //request audio focus
            audioM.requestAudioFocus(afChangeListener,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN)
        }

    }

    // Sets up sounds, theme, layout, ads, tabs, notification, volume bar, the first-run dialog and
    // audio focus. setTheme comes before super.onCreate and setContentView so that the theme
    // applies to the layout. audioM is assigned before initVolSys and manageCalls, which use it.
    // The volume bar is looked up before sysVolInit is set.
    override fun onCreate(savedInstanceState: Bundle?) {

        //Verificamos si la aplicación se esta ejecutando o es la inicial
        if(!this.isTaskRoot){ finish() }
        initSounds()
        setTheme(R.style.Theme_AppCompat_NoActBar)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        volumenObserver = SettingsContentObserver( this,handler);
        manager = supportFragmentManager

        // Ads: the interstitial is loaded here and again on each onResume, while the banner loads
        // only once.
        MobileAds.initialize(this)
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = getString(R.string.admob_interstitial_id)
        mInterstitialAd.loadAd(AdRequest.Builder().build())

        mAdView = findViewById(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

        // Localized texts replace the top-level fallbacks here, before initNotification builds
        // anything that drawNotiButtonPausePlay later edits.
        notiPause = getString(R.string.noti_not_playing)
        notiPlay = getString(R.string.noti_current_playing)

        tabControl = findViewById(R.id.tab_control)
        tabMain = findViewById(R.id.tab_main)

        sysVol = findViewById(R.id.volumenSystem)
        // From this point on, modifySystemVol may move the bar.
        sysVolInit = true

        audioM = this.getSystemService(Context.AUDIO_SERVICE) as AudioManager

        //Setup viewpager
        val myPageAdapter = MyViewPageAdapter(supportFragmentManager)
        // Page order sets the index used everywhere else: position 0 is Beach and position 10 is
        // Bineural. This matches the icon order in configureTabLayout and the cases in
        // setupInterfaz and updateAmbiente.
        myPageAdapter.addFragment(BeachFragment(), "Beach")
        myPageAdapter.addFragment(ForestFragment(), "Forest")
        myPageAdapter.addFragment(WindFragment(), "Wind")
        myPageAdapter.addFragment(RainFragment(), "Rain")
        myPageAdapter.addFragment(WaterFragment(), "Water")
        myPageAdapter.addFragment(StreetFragment(), "Street")
        myPageAdapter.addFragment(HouseFragment(), "House")
        myPageAdapter.addFragment(MusicFragment(), "Music")
        myPageAdapter.addFragment(AsiaFragment(), "Asia")
        myPageAdapter.addFragment(NoiseFragment(), "Noise")
        myPageAdapter.addFragment(BineuralFragment(), "Bineural")

        viewPager.adapter = myPageAdapter

        startService(Intent(this, KillNotiService::class.java))

        /*********************set initial status bar color*****************/
        val window = this.window
        // The starting colours are Beach's, page 0, because setupInterfaz runs only when a
        // category tab is selected.
        window.statusBarColor = ContextCompat.getColor(this,R.color.colorBeachTab)
        back.setBackgroundColor(this.getResources().getColor(R.color.colorBeach))
        ll_sysVol.setBackgroundColor(this.getResources().getColor(R.color.colorBeachTab))
        // Tab bars are filled before the notification, the volume bar and the first-run dialog.
        // Later tab selections recolour the screen through setupInterfaz.
        configureTabLayout()
        configureMainTab()
        configureControlTabLayout()
        initNotification()
        initVolSys()
        showInfoDialog()
        manageCalls()
    }

    // Back moves the whole task to the background instead of finishing the activity, so the
    // activity and its sound objects are not destroyed by Back.
    override fun onBackPressed(){
        moveTaskToBack(true)
    }

    // Reloads the interstitial and registers volumenObserver on the system settings URI. The true
    // argument makes it receive changes to descendant URIs as well.
    override fun onResume() {
        //load new interstitial
        mInterstitialAd.loadAd(AdRequest.Builder().build())

        contentResolver.registerContentObserver( android.provider.Settings.System.CONTENT_URI,
            true,
            volumenObserver
        )
        super.onResume()
    }

    // Stops the settings observer that onResume registered, so registration and removal stay
    // paired.
    override fun onPause() {
        contentResolver.unregisterContentObserver(volumenObserver);
        super.onPause()
    }

    // Abandons audio focus using the listener that manageCalls registered.
    override fun onDestroy() {
        audioM.abandonAudioFocus(afChangeListener)
        super.onDestroy()
    }

    // Receives a request to play a mix. AMBIENTE "Fav" replays the saved mix at POSITION, and
    // "Amb" plays the preset at that index. Any other value only stores the fields. Both fields
    // are set first because startFav and startAmb read them instead of taking arguments.
    override fun onNewIntent(intent: Intent?) {
        ambiente = intent?.getStringExtra("AMBIENTE")
        indice = intent?.getIntExtra("POSITION",-1)
        if(ambiente == "Fav"){
            startFav()
        }
        if(ambiente == "Amb"){
            startAmb()
        }
        super.onNewIntent(intent)
    }

    // All four PendingIntents use request code 0 and flags 0. They stay distinct only because each
    // one targets a different class. The notification's pause button carries no FROM extra, unlike
    // the control tab's pause, which uses request code 1.
    private fun initNotification(){
        // Builds the notification once. Tapping its body opens NotiActivity, and the pause and
        // stop buttons of both layouts send broadcasts. On Oreo and later only the builder is
        // kept, and showNotification builds from it on every post. Before Oreo, one Notification
        // is built now and the RemoteViews are attached to it directly as fields.
        notiManager = this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val pendingIntent : PendingIntent = PendingIntent.getActivity(this,0,Intent(this, NotiActivity::class.java),0)

        val pendingIntentPause : PendingIntent = PendingIntent.getBroadcast(this,0,
            Intent(this, BroadcasterPause::class.java),0)

        val pendingIntentPlay : PendingIntent = PendingIntent.getBroadcast(this,0,
            Intent(this, BroadcasterPlay::class.java),0)

        val pendingIntentStop : PendingIntent = PendingIntent.getBroadcast(this,0,
            Intent(this, BroadcasterStop::class.java),0)

        bigNotification = RemoteViews(packageName, R.layout.notification_expanded)

        smallNotification = RemoteViews(packageName, R.layout.notification_collapsed)

        bigNotification?.setOnClickPendingIntent(R.id.btnPause,pendingIntentPause)
        bigNotification?.setOnClickPendingIntent(R.id.btnStop,pendingIntentStop)

        smallNotification?.setOnClickPendingIntent(R.id.btnPause_collapsed,pendingIntentPause)
        smallNotification?.setOnClickPendingIntent(R.id.btnStop_collapsed,pendingIntentStop)

        // The channel is created with default importance and vibration turned off, before the
        // builder that names its id.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            notiChannel = NotificationChannel(channelId, description, NotificationManager.IMPORTANCE_DEFAULT)
            notiChannel.enableVibration(false)
            notiManager.createNotificationChannel(notiChannel)

            // DecoratedCustomViewStyle places the custom views inside the system frame, and
            // setOngoing keeps the notification from being swiped away.
            builder = Notification.Builder(this, channelId).
                setCustomContentView(smallNotification).
                setCustomBigContentView(bigNotification).
                setStyle(Notification.DecoratedCustomViewStyle()).
                setSmallIcon(R.drawable.ic_stat_noti).
                setContentIntent(pendingIntent).
                setOngoing(true)
        }
        else {
            // Single-argument builder for releases before Oreo. The custom views are assigned to
            // the built Notification's fields after build().
            builder = Notification.Builder(this)
            noti = builder.setContentTitle("Sounds Around")
                .setSmallIcon(R.drawable.ic_stat_noti).setContentIntent(pendingIntent).setOngoing(true).build()
            noti.bigContentView = bigNotification
            noti.contentView = smallNotification
        }
    }

    // Main bar with four icon tabs and no indicator: 0 favourites list, 1 timer, 2 ambient list, 3
    // about. A reselection runs the action too, because a tapped tab stays selected and a second
    // tap on it would otherwise do nothing.
    private fun configureMainTab(){
        tab_main.setTabTextColors(ContextCompat.getColorStateList(this, R.color.white))
        tab_main.setBackgroundColor(this.getResources().getColor(R.color.colorBeachTab))
        tab_main.setSelectedTabIndicator(null)
        tab_main.addTab(tab_main.newTab().setIcon(R.drawable.list_fav))
        tab_main.addTab(tab_main.newTab().setIcon(R.drawable.timer))
        tab_main.addTab(tab_main.newTab().setIcon(R.drawable.list_plain))
        tab_main.addTab(tab_main.newTab().setIcon(R.drawable.about))

        tab_main.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                tabActionsMain(tab.position)
            }
            override fun onTabUnselected(tab: TabLayout.Tab) {  }
            override fun onTabReselected(tab: TabLayout.Tab) {
                tabActionsMain(tab.position)
            }
        })
    }

    // Runs a main bar tab. The two list tabs open FavListActivity with START set to "FAV" or
    // "AMB". When an ad is shown, the activity is started from onAdClosed instead, so the list
    // opens only after the ad is closed.
    private fun tabActionsMain(position: Int){
        when (position) {
            0 -> {// Envia a lista de favoritos
                if (mInterstitialAd.isLoaded && interstitialCountForFav > 2) {
                    interstitialCountForFav = 0
                    mInterstitialAd.show()
                    // The close listener is set on each showing, so it opens the list that belongs
                    // to the tab that showed the ad.
                    mInterstitialAd.adListener = object: AdListener() {
                        override fun onAdClosed() {
                            // Code to be executed when the interstitial ad is closed.
                            super.onAdClosed()
                            val intent = Intent(this@MainActivity, FavListActivity::class.java)
                            intent.putExtra("START","FAV" )
                            startActivity(intent)
                        }
                    }
                }
                else{
                    // No ad this time: the count rises and the list opens at once.
                    interstitialCountForFav++
                    Log.d("TAG", "The interstitial wasn't loaded yet.")
                    val intent = Intent(this, FavListActivity::class.java)
                    intent.putExtra("START","FAV" )
                    startActivity(intent)
                }
            }
            1 -> {// Inicia el Timer
                startTimer()
            }
            2 -> {//Envia a lista de ambientes
                if (mInterstitialAd.isLoaded && interstitialCountForAmb > 1) {
                    interstitialCountForAmb = 0
                    mInterstitialAd.show()
                    mInterstitialAd.adListener = object: AdListener() {
                        override fun onAdClosed() {
                            // Code to be executed when the interstitial ad is closed.
                            super.onAdClosed()
                            val intent = Intent(this@MainActivity, FavListActivity::class.java)
                            intent.putExtra("START","AMB" )
                            startActivity(intent)
                        }
                    }
                }
                else{
                    interstitialCountForAmb++
                    Log.d("TAG", "The interstitial wasn't loaded yet.")
                    val intent = Intent(this, FavListActivity::class.java)
                    intent.putExtra("START","AMB" )
                    startActivity(intent)
                }
            }
            3 -> { // Muestra el Dialogo "About"
                showAboutDialog()
            }
        }
    }

    // Category tabs are linked to the pager in both directions. A swipe moves the tab through
    // TabLayoutOnPageChangeListener. A tab selection sets the page, recolours the screen and
    // records the category. Reselecting does nothing.
    private fun configureTabLayout(){
        tab_layout.setBackground(this.getResources().getDrawable(R.drawable.tab_control_round_corners_beach));

        tab_layout.addTab(tab_layout.newTab().setIcon(R.drawable.beach_icon))
        tab_layout.addTab(tab_layout.newTab().setIcon(R.drawable.forest_icon))
        tab_layout.addTab(tab_layout.newTab().setIcon(R.drawable.wind_icon))
        tab_layout.addTab(tab_layout.newTab().setIcon(R.drawable.rain_icon))
        tab_layout.addTab(tab_layout.newTab().setIcon(R.drawable.water_icon))
        tab_layout.addTab(tab_layout.newTab().setIcon(R.drawable.street_icon))
        tab_layout.addTab(tab_layout.newTab().setIcon(R.drawable.house_icon))
        tab_layout.addTab(tab_layout.newTab().setIcon(R.drawable.music_icon))
        tab_layout.addTab(tab_layout.newTab().setIcon(R.drawable.asia_icon))
        tab_layout.addTab(tab_layout.newTab().setIcon(R.drawable.noise_icon))
        tab_layout.addTab(tab_layout.newTab().setIcon(R.drawable.bineural_icon))

        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tab_layout))

        tab_layout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager.currentItem = tab.position
                setupInterfaz(tab.position)
                updateAmbiente(tab.position)
            }
            override fun onTabUnselected(tab: TabLayout.Tab) {
            }
            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })
    }

    // Shows the welcome dialog until the WELCOME_NOT_SHOW_AGAIN preference is true. The preference
    // is read from this activity's private preferences, which are passed along with the dialog to
    // InfoDialogClickListener for the accept button. The !! calls require the layout to contain
    // all three ids.
    fun showInfoDialog(){
        var spref = getPreferences(Context.MODE_PRIVATE)
        if(!spref.getBoolean("WELCOME_NOT_SHOW_AGAIN", false)){
            val mDialogView = LayoutInflater.from(this).inflate(R.layout.info_dialog, null)
            val mBuilder = AlertDialog.Builder(this).setView(mDialogView)
            val mAlertDialog = mBuilder.show()

            mAlertDialog.findViewById<TextView>(R.id.btnEula)!!.setOnClickListener{
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://sites.google.com/view/example-app/eula"))
                startActivity(browserIntent)
            }

            mAlertDialog.findViewById<TextView>(R.id.btnLink)!!.setOnClickListener{
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.columbiaindiahospitals.com/health-articles/harmful-effects-listening-music-earphones-headphones"))
                startActivity(browserIntent)
            }

            mAlertDialog.findViewById<TextView>(R.id.btnAccept)!!.setOnClickListener(
                InfoDialogClickListener(
                    mAlertDialog,
                    spref
                )
            )
        }
    }

    // Any position outside 0 to 10 leaves amb_flag unchanged.
    fun updateAmbiente(position: Int){
        when(position) {
            0 -> amb_flag = "Beach"
            1 -> amb_flag = "Forest"
            2 -> amb_flag = "Wind"
            3 -> amb_flag = "Rain"
            4 -> amb_flag = "Water"
            5 -> amb_flag = "Street"
            6 -> amb_flag = "House"
            7 -> amb_flag = "Music"
            8 -> amb_flag = "Asia"
            9 -> amb_flag = "Noise"
            10 -> amb_flag = "Bineural"
        }
    }

    // Control bar: 0 pause, 1 stop, 2 save mix, 3 playing list. As on the main bar, a reselection
    // repeats the action, because the tapped tab stays selected.
    private fun configureControlTabLayout(){
        tab_control.setBackground(this.getResources().getDrawable(R.drawable.tab_control_round_corners))
        tab_control.setSelectedTabIndicator(null)
        tab_control.addTab(tab_control.newTab().setIcon(R.drawable.pause))
        tab_control.addTab(tab_control.newTab().setIcon(R.drawable.stop))
        tab_control.addTab(tab_control.newTab().setIcon(R.drawable.heart))
        tab_control.addTab(tab_control.newTab().setIcon(R.drawable.list))

        tab_control.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                tabActions(tab.position)
            }
            override fun onTabUnselected(tab: TabLayout.Tab) {  }
            override fun onTabReselected(tab: TabLayout.Tab) {
                tabActions(tab.position)
            }
        })
    }

    // Runs a control bar tab. Pause and stop act on every listed sound. Save and list open dialogs
    // that work on listSounds.
    private fun tabActions(position: Int){
        when (position) {
            0 -> { //Envia la acción de pausa global
                // Global pause goes out as a broadcast tagged FROM=CONTROL, the same one the focus
                // listener sends. Request code 1 keeps it apart from the notification's untagged
                // pause (code 0), whose extras a match would reuse.
                val intent = Intent(this, BroadcasterPause::class.java)
                intent.putExtra("FROM", "CONTROL")
                val pendI = PendingIntent.getBroadcast(this, 1, intent, 0)
                pendI.send()
            }
            // stopAll empties listSounds and clears the pause. Then the notification is cancelled,
            // the bar hidden and the timer cancelled. notiOn is cleared so that showNotification
            // posts again for the next sound.
            1 -> {// Para todos los sonidos
                stopAll(this)
                notiManager.cancelAll()
                tab_control.visibility = View.GONE
                stopTimer()
                notiOn = false
            }
            2 -> {//Muestra el dialogo de Sounds Around MIX
                showFavDialog()
            }
            3 -> { //Muestra Dialogo de lista de sonidos activos.
                showSoundListDialog()
            }
        }
    }

    // Replays the saved mix at indice from the database. stopAll runs first, so the mix replaces
    // what is playing. All ten slots go to startSound, and names of no sound, such as "x", fall
    // through myWhen. indice must be set and inside the list read back, or the !! or the get
    // throws.
    fun startFav(){
        val position = indice!!
        val favorites = db.readData()
        stopAll(this)
        startSound(favorites.get(position).sound1,favorites.get(position).vol1)
        startSound(favorites.get(position).sound2,favorites.get(position).vol2)
        startSound(favorites.get(position).sound3,favorites.get(position).vol3)
        startSound(favorites.get(position).sound4,favorites.get(position).vol4)
        startSound(favorites.get(position).sound5,favorites.get(position).vol5)
        startSound(favorites.get(position).sound6,favorites.get(position).vol6)
        startSound(favorites.get(position).sound7,favorites.get(position).vol7)
        startSound(favorites.get(position).sound8,favorites.get(position).vol8)
        startSound(favorites.get(position).sound9,favorites.get(position).vol9)
        startSound(favorites.get(position).sound10,favorites.get(position).vol10)

        // Logs the title and first slot of every saved mix.
        for(sound in favorites){
            Log.d("FavSound", sound.name + " " + sound.sound1 +" "+ sound.vol1)
        }
    }

    // Plays the preset at indice after stopAll. A null index, or one outside 0 to 8, matches no
    // case, so the call only stops what was playing.
    fun startAmb(){
        stopAll(this)
        when(indice){
            0-> {
                startSound(calm_beach.sound1, calm_beach.vol1)
                startSound(calm_beach.sound2, calm_beach.vol2)
                startSound(calm_beach.sound3, calm_beach.vol3)
            }
            1 ->{
                startSound(relax_forest.sound1, relax_forest.vol1)
                startSound(relax_forest.sound2, relax_forest.vol2)
                startSound(relax_forest.sound3, relax_forest.vol3)
            }
            2 ->{
                startSound(children_playground.sound1, children_playground.vol1)
                startSound(children_playground.sound2, children_playground.vol2)
                startSound(children_playground.sound3, children_playground.vol3)
            }
            3 ->
            {
                startSound(deep_meditation.sound1, deep_meditation.vol1)
                startSound(deep_meditation.sound2, deep_meditation.vol2)
                startSound(deep_meditation.sound3, deep_meditation.vol3)
            }
            4 -> {
                startSound(asia_relax.sound1,asia_relax.vol1)
                startSound(asia_relax.sound2,asia_relax.vol2)
                startSound(asia_relax.sound3,asia_relax.vol3)
                startSound(asia_relax.sound4,asia_relax.vol4)
            }
            5 ->{
                startSound(calm_bath.sound1, calm_bath.vol1)
                startSound(calm_bath.sound2, calm_bath.vol2)
                startSound(calm_bath.sound3, calm_bath.vol3)
            }
            6 -> {
                startSound(empty_cave.sound1, empty_cave.vol1)
                startSound(empty_cave.sound2, empty_cave.vol2)
                startSound(empty_cave.sound3, empty_cave.vol3)
            }
            7 -> {
                startSound(feel_positive.sound1, feel_positive.vol1)
                startSound(feel_positive.sound2, feel_positive.vol2)
                startSound(feel_positive.sound3, feel_positive.vol3)
            }
            8 -> {
                startSound(rain_woodland.sound1, rain_woodland.vol1)
                startSound(rain_woodland.sound2, rain_woodland.vol2)
                startSound(rain_woodland.sound3, rain_woodland.vol3)
                startSound(rain_woodland.sound4, rain_woodland.vol4)
            }
        }
    }

    // Save dialog. OK with an empty name shows a toast and keeps the dialog open. Otherwise
    // saveToFav stores the current mix and the dialog is dismissed.
    fun showFavDialog() {
        val mDialogView = LayoutInflater.from(this).inflate(R.layout.fav_dialog, null)
        val mBuilder = AlertDialog.Builder(this)
            .setView(mDialogView)
        val mAlertDialog = mBuilder.show()

        mAlertDialog.findViewById<Button>(R.id.btnOk)!!.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View?) {
                    if (mAlertDialog.findViewById<EditText>(R.id.etNombre).length() == 0) {
                        Toast.makeText(this@MainActivity, getString(R.string.fav_alert), Toast.LENGTH_SHORT).show()
                    }
                    else {
                        saveToFav(mAlertDialog)
                        mAlertDialog.dismiss()
                    }
                }
            }
        )

        mDialogView.findViewById<Button>(R.id.btnCancel)!!.setOnClickListener(FavDialogClickListener(mAlertDialog))
    }

    // Shows the playing sounds, one row each with a volume bar and a delete button. The adapter is
    // given listSounds itself, not a copy, so removals that sounds make through removefromList
    // show after a notify call. The dialog is kept in a field so that the adapter can close it.
    fun showSoundListDialog() {
        val mDialogView = LayoutInflater.from(this).inflate(R.layout.sounds_dialog, null)

        val mBuilder = AlertDialog.Builder(this)
            .setView(mDialogView)
        dialog = mBuilder.show()
        dialog.setCanceledOnTouchOutside(true)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));

        // RecyclerView node initialized here
        mDialogView.findViewById<RecyclerView>(R.id.rv_sounds).apply {
            // set a LinearLayoutManager to handle Android
            // RecyclerView behavior
            this.layoutManager = LinearLayoutManager(this@MainActivity)
            // set the custom adapter to the RecyclerView
            this.adapter = SoundAdadter(listSounds, this@MainActivity)
        }
    }

    // Stores the current mix under the typed name. Slots are filled first, because only
    // storeVolumenInFavSoundVolList writes favSounds and favSoundsVolumen. num is the count of
    // playing sounds: with three playing, slots 0 to 2 hold names and 3 to 9 stay "x".
    fun saveToFav(dialog: AlertDialog) {
        storeVolumenInFavSoundVolList()
        val nombre = dialog.findViewById<EditText>(R.id.etNombre).text.toString()
        val num : Int = listSounds.size
        val favorites = Favorites(
            nombre,num,
            favSounds[0], favSounds[1], favSounds[2], favSounds[3],
            favSounds[4], favSounds[5], favSounds[6], favSounds[7],
            favSounds[8], favSounds[9], favSoundsVolumen[0], favSoundsVolumen[1],
            favSoundsVolumen[2], favSoundsVolumen[3], favSoundsVolumen[4], favSoundsVolumen[5],
            favSoundsVolumen[6], favSoundsVolumen[7], favSoundsVolumen[8], favSoundsVolumen[9],
            1
        )
        // The row is inserted before the arrays are reset, so it holds this save's slots. The
        // reset lines that follow start the next save from empty slots.
        db.insertData(favorites)
        Toast.makeText(this, "Sound added to favorites.", Toast.LENGTH_SHORT).show()
        favSounds= arrayListOf("x", "x", "x", "x", "x", "x", "x", "x", "x", "x")
        favSoundsVolumen = arrayListOf<Float>(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f)
    }

    // For each playing sound, puts its name in favSounds and, through myWhen, its initVol in
    // favSoundsVolumen, both at its index in listSounds. With [Waves, Fire], slot 0 is Waves, slot
    // 1 is Fire, and the rest stay as they were. indexOf returns the first match, so a name listed
    // twice fills one slot twice.
    fun storeVolumenInFavSoundVolList() {
        for(sound in listSounds) {
            favSounds.set(listSounds.indexOf(sound), sound)
            myWhen(sound, "storeVolumenInFavSoundVolList")
        }
    }

    // Refreshes listSoundsVolumen from each playing sound's initVol. SoundAdadter calls it on
    // every row bind, so the seek bars show current volumes.
    fun storeVolumenInSoundVolList(){
        for(sound in listSounds){
            myWhen(sound, "storeVolumenInSoundVolList")
        }
    }

    // Starts a sound by name at vol, with this activity as its context. A name that matches no
    // sound does nothing.
    fun startSound(nombre: String, vol:Float){myWhen(nombre, "startSound", this, vol)}

    // Recolours the screen for a category position. It sets the header image, the title, both
    // rounded tab backgrounds, the main bar, the volume strip, the page background and the status
    // bar.
    private fun setupInterfaz(position:Int) {
        // colorTab is used for the main bar, the volume strip and the status bar. color is used
        // only for the page background. tabStyle is the drawable shared by the category and
        // control bars.
        fun setup(asset: String, drawable: Int, color: Int, colorTab: Int, tabStyle: Int){
            ivCabecera.setImageResource(drawable)
            tvTitle.text = asset
            tab_layout.setBackground(this.getResources().getDrawable(tabStyle))
            tab_control.setBackground(this.getResources().getDrawable(tabStyle))
            tab_main.setBackgroundColor(this.getResources().getColor(colorTab))
            ll_sysVol.setBackgroundColor(this.getResources().getColor(colorTab))
            back.setBackgroundColor(this.getResources().getColor(color))
            window.statusBarColor = ContextCompat.getColor(this,colorTab)
        }

        // Any position outside 0 to 10 changes nothing on screen.
        when (position) {
            0 -> {
                val asset = getString(R.string.page_title_beach)
                setup(asset, R.drawable.beach, R.color.colorBeach, R.color.colorBeachTab, R.drawable.tab_control_round_corners_beach)
            }
            1 -> {
                val asset = getString(R.string.page_title_forest)
                setup(asset, R.drawable.forest, R.color.colorForest, R.color.colorForestTab, R.drawable.tab_control_round_corners_forest)
            }
            2 -> {
                val asset = getString(R.string.page_title_wind)
                setup(asset, R.drawable.wind, R.color.colorWind, R.color.colorWindTab, R.drawable.tab_control_round_corners_wind)
            }
            3 -> {
                val asset = getString(R.string.page_title_rain)
                setup(asset, R.drawable.rain, R.color.colorRain, R.color.colorRainTab, R.drawable.tab_control_round_corners_rain)
            }
            4 -> {
                val asset = getString(R.string.page_title_water)
                setup(asset, R.drawable.water, R.color.colorWater, R.color.colorWaterTab, R.drawable.tab_control_round_corners_water)
            }
            5 -> {
                val asset = getString(R.string.page_title_street)
                setup(asset, R.drawable.street, R.color.colorStreet, R.color.colorStreetTab, R.drawable.tab_control_round_corners_street)
            }
            6 -> {
                val asset = getString(R.string.page_title_house)
                setup(asset, R.drawable.house, R.color.colorHouse, R.color.colorHouseTab, R.drawable.tab_control_round_corners_house)
            }
            7 -> {
                val asset = getString(R.string.page_title_music)
                setup(asset, R.drawable.music, R.color.colorMusic, R.color.colorMusicTab, R.drawable.tab_control_round_corners_music)
            }
            8 -> {
                val asset = getString(R.string.page_title_asia)
                setup(asset, R.drawable.asia, R.color.colorAsia, R.color.colorAsiaTab, R.drawable.tab_control_round_corners_asia)
            }
            9 -> {
                val asset = getString(R.string.page_title_noise)
                setup(asset, R.drawable.noise, R.color.colorNoise, R.color.colorNoiseTab, R.drawable.tab_control_round_corners_noise)
            }
            10 -> {
                val asset = getString(R.string.page_title_bineural)
                setup(asset, R.drawable.bineural, R.color.colorBineural, R.color.colorBineuralTab, R.drawable.tab_control_round_corners_bineural)
            }
        }
    }

    // Ties the volume bar to the music stream. Its range and start come from AudioManager, so a
    // stream with 15 steps gives a 0 to 15 bar. Only user drags write back, and FLAG_SHOW_UI
    // brings up the system volume panel. Changes made in code by modifySystemVol are ignored.
    fun initVolSys(){
        volumenSystem.max = audioM.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        volumenSystem.progress = audioM.getStreamVolume(AudioManager.STREAM_MUSIC)

        volumenSystem.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if(fromUser){
                    audioM.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_SHOW_UI)
                }
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }
            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })
    }

    // Opens the timer dialog with a 24-hour picker reset to 0:00. Accept goes to
    // StartTimerClickListener, which gets this activity, the view and the dialog. Cancel stops a
    // running timer, sets tab 1 back to the timer icon with no text, and closes the dialog.
    fun startTimer() {
        //Infla el dialog de Timer
        val mDialogView = LayoutInflater.from(this).inflate(R.layout.timer_dialog, null)
        val mBuilder = AlertDialog.Builder(this).setView(mDialogView)
        val mAlertDialog = mBuilder.show()
        // setCurrentHour and setCurrentMinute are the older setters, deprecated from API 23 but
        // still working on every level.
        mDialogView.findViewById<TimePicker>(R.id.timePicker).setIs24HourView(true)
        mDialogView.findViewById<TimePicker>(R.id.timePicker).setCurrentHour(0)
        mDialogView.findViewById<TimePicker>(R.id.timePicker).setCurrentMinute(0)

        //Maneja los clicks del dialog Timer
        mDialogView.findViewById<Button>(R.id.btnAceptar).setOnClickListener(
            StartTimerClickListener(
                this,
                mDialogView,
                mAlertDialog
            )
        )
        // Cancel touches timer only when timerActive is true, and clears the flag after
        // cancelling.
        mDialogView.findViewById<Button>(R.id.btnCancel).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                if (timerActive) {
                    timer.cancel()
                    tab_main.getTabAt(1)?.setText("")
                    tab_main.getTabAt(1)?.setIcon(R.drawable.timer)
                    timerActive = false
                }
                mAlertDialog.dismiss()
            }
        })
    }

    // Cancels only when a timer is running, because timer may still be unassigned. The tab icon
    // and text are reset in either case.
    fun stopTimer() {
        if(timerActive) {
            timer.cancel()
        }
        tab_main.getTabAt(1)?.setText("")
        tab_main.getTabAt(1)?.setIcon(R.drawable.timer)
    }

    // About sheet pinned to the bottom of the screen, with a transparent background and a custom
    // animation. Each row opens a web page or store page through ACTION_VIEW. Touches on the decor
    // view go to AboutDialogTouchListener.
    fun showAboutDialog(){
        //Crea el dialog personalizado para el About
        val mDialogView = LayoutInflater.from(this).inflate(R.layout.about_dialog, null)
        val mBuilder = AlertDialog.Builder(this).setView(mDialogView)
        var mAlertDialog = mBuilder.show()
        mAlertDialog.setCanceledOnTouchOutside(true)

        //Para que se pueda mover y tocar la interfaz pricipal
        mAlertDialog.window?.decorView?.setOnTouchListener(AboutDialogTouchListener(mAlertDialog))
        mAlertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
        mAlertDialog.window?.attributes?.windowAnimations = R.style.MyDialogAnimation
        // attributes is read, changed and assigned back, because the window applies new layout
        // parameters only when they are set again.
        val wmlp: WindowManager.LayoutParams = mAlertDialog.window!!.attributes
        wmlp.gravity=Gravity.BOTTOM
        mAlertDialog.window!!.attributes = wmlp
        //Manipula los click a los distintos campos del dialog
        mAlertDialog.findViewById<TextView>(R.id.tv_about)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://sites.google.com/view/example-app/about"))
                this@MainActivity.startActivity(browserIntent)
            }
        })
        mAlertDialog.findViewById<TextView>(R.id.tv_eula)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://sites.google.com/view/example-app/eula"))
                this@MainActivity.startActivity(browserIntent)
            }
        })
        mAlertDialog.findViewById<TextView>(R.id.tv_privacy)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://sites.google.com/view/example-app/privacy-policies"))
                this@MainActivity.startActivity(browserIntent)
            }
        })
        mAlertDialog.findViewById<TextView>(R.id.tv_credits)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://sites.google.com/view/example-app/credits"))
                this@MainActivity.startActivity(browserIntent)
            }
        })
        mAlertDialog.findViewById<TextView>(R.id.tv_apps)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"))
                this@MainActivity.startActivity(browserIntent)
            }
        })
        mAlertDialog.findViewById<TextView>(R.id.tv_rate)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=wafy.sounds.soundsaround"))
                this@MainActivity.startActivity(browserIntent)
            }
        })
    }//end showAboutDialog

    // Listener callback. It shows the control bar if hidden and resets its first tab to the pause
    // icon. If the bar is already visible, nothing changes.
    override fun showControl() {
        if(tab_control.visibility == View.GONE) {
            tab_control.visibility = View.VISIBLE
            tab_control.getTabAt(0)?.setIcon(R.drawable.pause)
        }
    }

    // Called by sounds and also by stopAll and SoundAdadter after removals. A visible bar with
    // sounds still listed stays as it is.
    override fun hideControl() {
        // The bar is hidden only when listSounds is empty; the global pause ends with the last sound.
        if(tab_control.visibility == View.VISIBLE && listSounds.size == 0) {
            tab_control.visibility = View.GONE
            onPause = false
        }
    }

    // Draws the buttons as playing, then posts only when notiOn is false. The id is 3000 on Oreo
    // and later and 200 before. Posting with an id already shown replaces that notification, and
    // cancelAll removes either one.
    override fun showNotification() {
        /*   CREACION DE LA NOTIFICACION   */
        /*******************************/
        drawNotiButtonPausePlay(true)
        if(!notiOn) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notiManager.notify(3000, builder.build())
                notiOn = true
            }
            else {
                notiManager.notify(200, noti)
                notiOn = true
            }
        }
    }

    // Cancels only when nothing is listed, but clears notiOn in every case, so the next
    // showNotification posts again.
    override fun hideNotification() {
        if(listSounds.size == 0) {
            notiManager.cancelAll()
        }
        notiOn = false
    }

    // Appends without checking for duplicates. List order becomes the slot order of saved mixes
    // and the row order of the sound dialog.
    override fun addtoList(element: String) {
        listSounds!!.add(element)
    }

    // Removes the first matching name only.
    override fun removefromList(element: String) {
        listSounds!!.remove(element)
    }

    // Gives sounds the global pause flag.
    override fun checkPause(): Boolean{ return onPause }

    // Size of listSounds, counting duplicate names.
    override fun numOfSounds(): Int{ return listSounds.size}

    // Localized toast for when the sound limit is reached.
    override fun showToastNumMax() {
        Toast.makeText(this, getString(R.string.num_max_alert), Toast.LENGTH_SHORT).show()
    }

    // Maps "pause" and "play" to the localized notification texts. Any other key gives an empty
    // string.
    fun getFromStringResForNoti(element : String) : String{
        if(element == "pause")
            return getString(R.string.noti_not_playing)
        if(element == "play")
            return getString(R.string.noti_current_playing)
        return ""
    }

    // Display name for a sound class name, taken from string resources. The keys are the same
    // names that myWhen accepts. An unknown name gives a single space, so the row still gets text.
    fun getFromStringRes(name: String): String {
        return when (name) {
            "Canario" -> getString(R.string.addon_canario)
            "HairDryer" -> getString(R.string.addon_hair_dryer)
            "Music1" -> getString(R.string.addon_music1)
            "Music2" -> getString(R.string.addon_music2)
            "HeavyRain" -> getString(R.string.addon_heavy_rain)
            "WindMountain" -> getString(R.string.addon_wind_mountain)
            "Piano1" -> getString(R.string.addon_piano1)
            "Piano2" -> getString(R.string.addon_piano2)
            "Piano3" -> getString(R.string.addon_piano3)
            "Pigeon" -> getString(R.string.addon_pigeon)
            "Police" -> getString(R.string.addon_police)
            "WindchimeMetal" -> getString(R.string.addon_windchime_metal)
            "Vacuum" -> getString(R.string.addon_vacuum)
            "Violet" ->getString(R.string.addon_violet)
            "WindchimeMetalBig" ->getString(R.string.addon_windchime_metal_big)
            "Cricket" -> getString(R.string.addon_cricket)
            "LargeGong" -> getString(R.string.addon_large_gong)
            "RainModerate" -> getString(R.string.addon_rain_moderate)
            "FlautaAsia" -> getString(R.string.addon_flauta_asia)
            "PositiveThinking" ->getString(R.string.addon_positive_thinking)
            "DeepRelaxation" -> getString(R.string.addon_deep_relaxation)
            "WindStrong" -> getString(R.string.addon_wind_strong)
            "WindHowling" -> getString(R.string.addon_wind_howling)
            "WavesSmall" -> getString(R.string.addon_waves_small)
            "HingeDoor" -> getString(R.string.addon_hinge_door)
            "WindTree" -> getString(R.string.addon_wind_tree)
            "Creativity" -> getString(R.string.addon_creativity)
            "Dolphin" -> getString(R.string.addon_dolphin)
            "WindchimeBamboo" -> getString(R.string.addon_windchime_bamboo)
            "Firework" -> getString(R.string.addon_firework)
            "ShipHorn" -> getString(R.string.addon_ship_horn)
            "WaterDrops" -> getString(R.string.addon_water_drops)
            "Ambulance" -> getString(R.string.addon_ambulance)
            "Dog" -> getString(R.string.addon_dog)
            "Fan" -> getString(R.string.addon_fan)
            "Ohm" -> getString(R.string.addon_ohm)
            "Owl" -> getString(R.string.addon_owl)
            "Bugs" -> getString(R.string.addon_bugs)
            "Cave" -> getString(R.string.addon_cave)
            "Fire" -> getString(R.string.addon_fire)
            "Frog" -> getString(R.string.addon_frog)
            "Gray" -> getString(R.string.addon_gray)
            "Harp" -> getString(R.string.addon_harp)
            "Pink" -> getString(R.string.addon_pink)
            "Wolf" -> getString(R.string.addon_wolf)
            "DeepSleep" -> getString(R.string.addon_deep_sleep)
            "Brown" -> getString(R.string.addon_brown)
            "Clock" -> getString(R.string.addon_clock)
            "Creek" -> getString(R.string.addon_creek)
            "Carruaje" -> getString(R.string.addon_carruaje)
            "River" -> getString(R.string.addon_river)
            "Train" -> getString(R.string.addon_train)
            "Waves" -> getString(R.string.addon_waves)
            "Whale" -> getString(R.string.addon_whale)
            "White" -> getString(R.string.addon_white)
            "RainThunderLight" -> getString(R.string.addon_rain_thunder_light)
            "RainTent" -> getString(R.string.addon_rain_tent)
            "RainTree" -> getString(R.string.addon_rain_tree)
            "Meditation" -> getString(R.string.addon_meditation)
            "WindchimeCeramic" -> getString(R.string.addon_windchime_ceramic)
            "MediumGong" -> getString(R.string.addon_medium_gong)
            "Underwater" -> getString(R.string.addon_underwater)
            "Thunder" -> getString(R.string.addon_thunder)
            "SmallGong" -> getString(R.string.addon_small_gong)
            "Aerosol" -> getString(R.string.addon_aerosol)
            "Keyboard" -> getString(R.string.addon_keyboard)
            "Fountain" -> getString(R.string.addon_fountain)
            "StreesReduction" -> getString(R.string.addon_strees_reduction)
            "Seagulls" -> getString(R.string.addon_seagulls)
            "RowingBoat" -> getString(R.string.addon_rowing_boat)
            "ZenBell" -> getString(R.string.addon_zen_bell)
            "RainFloor" -> getString(R.string.addon_rain_floor)
            "RainLight" -> getString(R.string.addon_rain_light)
            "RainPorch" -> getString(R.string.addon_rain_porch)
            "Bathtub" -> getString(R.string.addon_bathtub)
            "RainThunderModerate" -> getString(R.string.addon_rain_thunder_moderate)
            "RainWindow" -> getString(R.string.addon_rain_window)
            "MotorBoat" -> getString(R.string.addon_motor_boat)
            "Attention" -> getString(R.string.addon_attention)
            "Boiling" -> getString(R.string.addon_boiling)
            "Children" -> getString(R.string.addon_children)
            "PainRelief" -> getString(R.string.addon_pain_relief)
            "SingingBowl" -> getString(R.string.addon_singing_bowl)
            "Bubbles" -> getString(R.string.addon_bubbles)
            "Active" -> getString(R.string.addon_active)
            "Arroyo" -> getString(R.string.addon_arroyo)
            "Church" -> getString(R.string.addon_church)
            "Cicada" -> getString(R.string.addon_cicada)
            "Coyote" -> getString(R.string.addon_coyote)
            "Guitar2" -> getString(R.string.addon_guitar2)
            "Fridge" -> getString(R.string.addon_fridge)
            "Violin1" -> getString(R.string.addon_violin1)

            else -> {" "}
        }
    }

    // Keeps fragments and titles in two parallel lists filled by addFragment, so index i of both
    // belongs to page i. FragmentPagerAdapter calls getItem only when the manager holds no
    // fragment for that position yet.
    class MyViewPageAdapter(manager: FragmentManager): FragmentPagerAdapter(manager) {
        private val fragmentList: MutableList<Fragment> = ArrayList()
        private val titleList: MutableList<String> = ArrayList()

        override fun getItem(position: Int): Fragment {
            return fragmentList[position]
        }

        override fun getCount(): Int {
            return fragmentList.size
        }

        /**
         * Call order sets page order: the first call is page 0.
         */
        fun addFragment(fragment: Fragment, title: String){
            fragmentList.add(fragment)
            titleList.add(title)
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titleList[position]
        }
    }

    // Rows of the sound list dialog. The adapter keeps the list it was given and the context. When
    // that context is MainActivity, it uses it for names, volumes, and closing the dialog. With
    // any other context, rows get no name.
    class SoundAdadter(items: MutableList<String>, ctx: Context)
        : RecyclerView.Adapter<SoundAdadter.ViewHolder>(){

        var list: MutableList<String> = items
        var context: Context = ctx

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SoundAdadter.ViewHolder {
            // inflate the item Layout
            val v = LayoutInflater.from(context).inflate(R.layout.sound_item, parent, false)
            return ViewHolder(v)
        }

        override fun getItemCount(): Int {
            // return number of list
            return list.size
        }

        /**
         * Each bind first refreshes every slot volume, then sets the name and the seek bar.
         * Progress is volume × 100, so 0.35 shows as 35, and dragging to 35 sends 0.35 back
         * through myWhen.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // sets the text to the textview from our itemHolder class
            if(context is MainActivity){
                (context as MainActivity).storeVolumenInSoundVolList()
                holder.soundName.text = (context as MainActivity).getFromStringRes(list[position])
            }

            holder.seekBarVol.progress = (listSoundsVolumen[position] * 100f).toInt()
            holder.seekBarVol.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    if(fromUser){
                        // position is the one captured when this row was bound.
                        // notifyDataSetChanged after a delete rebinds the rows with fresh
                        // positions.
                        myWhen(list[position], "SoundAdadter", context, progress/100f)
                    }
                }
                override fun onStartTrackingTouch(seekBar: SeekBar) {

                }
                override fun onStopTrackingTouch(seekBar: SeekBar) {
                }
            })

            // Delete passes the name to stopOne, which does not edit listSounds itself. The list
            // shrinks only if the sound removes itself through removefromList.
            holder.btnDel.setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View?) {
                    stopOne(list[position])
                    notifyItemRemoved(position)
                    notifyDataSetChanged()

                    // The final removal closes the dialog, hides the control bar and cancels the
                    // notification.
                    if(listSounds.size == 0) {
                        if (context is MainActivity) {
                            (context as MainActivity).dialog.dismiss()
                            (context as MainActivity).hideControl()
                            (context as MainActivity).hideNotification()
                        }
                    }
                }
            })
        }

        /**
         * Looks up the three row views of sound_item once per holder.
         */
        class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {

            val soundName: TextView = v.findViewById(R.id.tv_name)
            val seekBarVol : SeekBar = v.findViewById(R.id.sb_vol)
            val btnDel : ImageButton = v.findViewById(R.id.ib_delete)

        }
    }
}

// Shared notification state and the helpers that act on every listed sound and refresh
// the play/pause labels and icons in the notifications.

fun pauseAll() {
    // Sends pause to each listed sound, in list order.
    listSounds.forEach { sound ->
        myWhen(sound, "pauseAll")
    }
}

/**
 * Sends play to each listed sound, in list order. With an empty list, nothing happens.
 */
fun playAll() {
    listSounds.forEach { sound ->
        myWhen(sound, "playAll")
    }
}

/**
 * The log loop lists every name. The stop loop then sends "stopAll", not "stopOne", to each sound.
 * A ctx that is not MainActivity skips hideControl and hideNotification.
 */
fun stopAll(ctx: Context) {
    listSounds.forEach { sound ->
        Log.d("Addon", sound)
    }
    if (listSounds.size != 0) {
        listSounds.forEach { sound ->
            myWhen(sound, "stopAll")
        }
    }
    // The list is replaced only after every listed sound got "stopAll", so later playAll or
    // pauseAll calls act on nothing. The global pause ends with them, so the next sound plays.
    listSounds = java.util.ArrayList()
    onPause = false
    if (ctx is MainActivity) {
        ctx.hideControl()
        ctx.hideNotification()
    }
}

/**
 * Stops one sound by its class name. The list is not changed here.
 */
fun stopOne(name: String) {
    myWhen(name, "stopOne")
}

/**
 * Called with true by showNotification before each possible post.
 */
fun drawNotiButtonPausePlay(isPause: Boolean) {
    // false shows the play icon with notiPause text, true the pause icon with notiPlay. The views
    // are built in MainActivity's initNotification, before any call.
    if (!isPause) {
        bigNotification?.setImageViewResource(R.id.btnPause, R.drawable.ic_action_play)
        bigNotification?.setTextViewText(R.id.tv_notibig_info, notiPause)
        smallNotification?.setImageViewResource(
            R.id.btnPause_collapsed,
            R.drawable.ic_action_play
        )
        smallNotification?.setTextViewText(R.id.tv_smallnoti_info, notiPause)
        Log.d("play", "click")
    } else {
        bigNotification?.setImageViewResource(R.id.btnPause, R.drawable.ic_action_pause)
        bigNotification?.setTextViewText(R.id.tv_notibig_info, notiPlay)
        smallNotification?.setImageViewResource(
            R.id.btnPause_collapsed,
            R.drawable.ic_action_pause
        )
        smallNotification?.setTextViewText(R.id.tv_smallnoti_info, notiPlay)
        Log.d("pause", "click")
    }
}

/**
 * Sends an action to the sound of that name: its instance is the top-level var named after its
 * class. A name of no sound, such as the "x" and "" of unused favourite slots, does nothing.
 * startSound plays a saved volume (in the sound's view once that exists), SoundAdadter sets the
 * volume from the playing list, and the two store actions copy the sound's volume into the slot
 * of its place in listSounds.
 */
fun myWhen(name: String, action: String, ctx: Context? = null, vol: Float = 0f) {
    // Maps the action to the sound's member references. startSound uses playFromFavInView when the
    // sound's view exists, and otherwise playFromFav with ctx, which must then be non-null. The
    // store actions write initVol into the slot at the sound's index in listSounds. An unlisted
    // sound gives index -1, and set throws. Unknown actions do nothing.
    fun act(inView: Boolean, initVol: Float, pause: () -> Unit, play: () -> Unit, stop: () -> Unit,
            stopSound: () -> Unit, playFromFav: (Context, Float) -> Unit,
            playFromFavInView: (Float) -> Unit, modifyVolumen: (Float) -> Unit) {
        when (action) {
            "pauseAll" -> pause()
            "playAll" -> play()
            "stopAll" -> stop()
            "stopOne" -> stopSound()
            "startSound" -> if (inView) playFromFavInView(vol) else playFromFav(ctx!!, vol)
            "SoundAdadter" -> modifyVolumen(vol)
            "storeVolumenInSoundVolList" -> listSoundsVolumen[listSounds.indexOf(name)] = initVol
            "storeVolumenInFavSoundVolList" -> favSoundsVolumen[listSounds.indexOf(name)] = initVol
        }
    }
    // Each case runs act with the named object as receiver, so view, initVol and the bound
    // references all belong to that object.
    when (name) {
        "Active" -> active.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "Aerosol" -> aerosol.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "Ambulance" -> ambulance.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "Arroyo" -> arroyo.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "Attention" -> attention.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "Bathtub" -> bathtub.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "Boiling" -> boiling.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "Brown" -> brown.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "Bubbles" -> bubbles.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "Bugs" -> bugs.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "Canario" -> canario.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "Carruaje" -> carruaje.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "Cave" -> cave.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "Children" -> children.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "Church" -> church.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "Cicada" -> cicada.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "Clock" -> clock.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "Coyote" -> coyote.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "Creativity" -> creativity.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "Creek" -> creek.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "Cricket" -> cricket.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "DeepRelaxation" -> deepRelaxation.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "DeepSleep" -> deepSleep.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "Dog" -> dog.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "Dolphin" -> dolphin.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "Fan" -> fan.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "Fire" -> fire.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "Firework" -> firework.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "FlautaAsia" -> flautaAsia.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "Fountain" -> fountain.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "Fridge" -> fridge.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "Frog" -> frog.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "Gray" -> gray.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "Guitar2" -> guitar2.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "HairDryer" -> hairDryer.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "Harp" -> harp.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "HeavyRain" -> heavyRain.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "HingeDoor" -> hingeDoor.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "Keyboard" -> keyboard.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "LargeGong" -> largeGong.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "Meditation" -> meditation.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "MediumGong" -> mediumGong.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "MotorBoat" -> motorBoat.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "Music1" -> music1.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "Music2" -> music2.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "Ohm" -> ohm.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "Owl" -> owl.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "PainRelief" -> painRelief.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "Piano1" -> piano1.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "Piano2" -> piano2.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "Piano3" -> piano3.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "Pigeon" -> pigeon.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "Pink" -> pink.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "Police" -> police.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "PositiveThinking" -> positiveThinking.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "RainFloor" -> rainFloor.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "RainLight" -> rainLight.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "RainModerate" -> rainModerate.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "RainPorch" -> rainPorch.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "RainTent" -> rainTent.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "RainThunderLight" -> rainThunderLight.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "RainThunderModerate" -> rainThunderModerate.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "RainTree" -> rainTree.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "RainWindow" -> rainWindow.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "River" -> river.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "RowingBoat" -> rowingBoat.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "Seagulls" -> seagulls.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "ShipHorn" -> shipHorn.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "SingingBowl" -> singingBowl.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "SmallGong" -> smallGong.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "StreesReduction" -> streesReduction.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "Thunder" -> thunder.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "Train" -> train.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "Underwater" -> underwater.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "Vacuum" -> vacuum.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "Violet" -> violet.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "Violin1" -> violin1.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "WaterDrops" -> waterDrops.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "Waves" -> waves.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "WavesSmall" -> wavesSmall.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "Whale" -> whale.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "White" -> white.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "WindHowling" -> windHowling.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "WindMountain" -> windMountain.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "WindStrong" -> windStrong.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "WindTree" -> windTree.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "WindchimeBamboo" -> windchimeBamboo.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "WindchimeCeramic" -> windchimeCeramic.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "WindchimeMetal" -> windchimeMetal.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "WindchimeMetalBig" -> windchimeMetalBig.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "Wolf" -> wolf.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
        "ZenBell" -> zenBell.run { act(view != null, initVol, ::pause, ::play, ::stop, ::stopSound, ::playFromFav, ::playFromFavInView, ::modifyVolumen) }
    }
}
