package wafy.sounds.soundsaround

// Top-level sound instances; each must be assigned before it is read.

lateinit var deepRelaxation:  DeepRelaxation
/**
 * These file-level properties are shared by the whole process and outlive any single activity.
 * Reading one before assignment throws UninitializedPropertyAccessException instead of yielding
 * null; code in this file can check `::name.isInitialized` first.
 */
lateinit var deepSleep: DeepSleep
lateinit var dog: Dog
lateinit var dolphin: Dolphin
lateinit var fire: Fire
lateinit var firework: Firework
lateinit var flautaAsia: FlautaAsia
lateinit var fountain: Fountain
lateinit var frog: Frog
lateinit var gray: Gray
lateinit var guitar2: Guitar2
lateinit var harp: Harp
lateinit var heavyRain: HeavyRain
lateinit var largeGong: LargeGong
lateinit var meditation: Meditation
lateinit var mediumGong: MediumGong
lateinit var motorBoat: MotorBoat
lateinit var music1: Music1
lateinit var music2: Music2
lateinit var ohm: Ohm
lateinit var owl: Owl
lateinit var painRelief: PainRelief
lateinit var piano1: Piano1
lateinit var piano2: Piano2
lateinit var piano3: Piano3
lateinit var pigeon: Pigeon
lateinit var pink: Pink
lateinit var police: Police
lateinit var positiveThinking: PositiveThinking
lateinit var rainFloor: RainFloor
lateinit var rainLight: RainLight
lateinit var rainModerate: RainModerate
lateinit var rainPorch: RainPorch
lateinit var rainTent: RainTent
lateinit var rainThunderLight: RainThunderLight
lateinit var rainThunderModerate: RainThunderModerate
lateinit var rainTree: RainTree
lateinit var rainWindow: RainWindow
lateinit var river: River
lateinit var rowingBoat: RowingBoat
lateinit var seagulls: Seagulls
lateinit var shipHorn: ShipHorn
lateinit var singingBowl: SingingBowl
