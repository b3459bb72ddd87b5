/*
 * Renders the started main screen into an ARGB_8888 bitmap the size of the window's decor view and
 * writes it as a full-quality PNG. Native graphics mode makes the draw produce real pixels. The
 * relative path resolves against the working directory.
 */
package wafy.sounds.soundsaround

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command: launches the real MainActivity under Robolectric and saves a picture
 * of the main screen to target/main-screen.png. Not part of the test run (surefire skips the name).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launch : AppTest() {
    @Test
    fun run() {
        val root = start().window.decorView
        val picture = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(picture))
        File("target/main-screen.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved the main screen to target/main-screen.png")
    }
}
