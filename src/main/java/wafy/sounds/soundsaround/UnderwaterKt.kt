package wafy.sounds.soundsaround
