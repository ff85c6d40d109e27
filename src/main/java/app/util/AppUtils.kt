/*
 * Gathers app-wide top-level helpers: a server heartbeat that copies account state into
 * preferences, URL encoding, Retrofit coroutine adapters, network and device probes, dialogs and
 * toasts, file, download and zip handling, and a UTF-8 decoder that works over code points.
 * sendActiveCheck and refreshPoints post Volley requests through AppController and write the
 * answers into AppPrefs, where other screens read them. The decoder keeps its input and cursor in
 * three top-level mutable variables that decodeUtf8 and readContinuationByte share, so decodeUtf8
 * must set them before any continuation byte is read, and two decodes on different threads would
 * share one cursor. Many UI helpers catch and drop exceptions thrown by show(), so a dialog for a
 * window that is already gone just does not appear.
 */
@file:JvmName("AppUtils")

package app.util

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Patterns
import android.util.SparseArray
import android.view.Menu
import android.view.MenuItem
import android.view.animation.AnimationUtils
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.DimenRes
import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.android.volley.Request
import com.android.volley.Response

import ad.engine.DeviceInfo
import ad.engine.AdSdk
import ad.engine.SdkLog
import ad.engine.SdkContext

import app.auth.fragments.CancelDialogListener

import app.net.ApiEndpoints
import app.net.ApiRequest

import app.prefs.AppGcmPrefs
import app.prefs.AppPrefs

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.yield

import net.jalvitro.steampowers.R
import net.jalvitro.steampowers.activities.LoginActivity
import net.jalvitro.steampowers.activities.NavdrawerSettingsActivity
import net.jalvitro.steampowers.vollyrestapi.AppController

import org.json.JSONArray
import org.json.JSONObject

import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FileWriter
import java.io.IOException
import java.io.InputStreamReader
import java.io.UnsupportedEncodingException
import java.net.URL
import java.net.URLDecoder
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.zip.ZipInputStream

/**
 * Returns true for a null or finishing activity, and from API 17 also for a destroyed one;
 * isDestroyed exists only from that level, so the version branch guards the call the lint
 * suppression would otherwise flag.
 */
@SuppressLint("NewApi")
fun isActivityInvalid(activity: Activity?) =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) activity == null || activity.isFinishing || activity.isDestroyed
    else activity == null || activity.isFinishing

/**
 * Posts the stored push token, plus updatelastactive when a day has passed, and handles the answer
 * in a fixed order: an update demand shows the update dialog and stops, an invalid key stops, a
 * ban ends the session, and otherwise fields are copied into preferences before a PING_RESPONSE
 * broadcast. Any exception, while building the request or parsing the answer, is swallowed, so the
 * caller gets no signal.
 */
fun sendActiveCheck(activity: Activity) {
    try {
        val url = ApiEndpoints.urls[16]
        val params = hashMapOf<String, String>()
        // Falls back to an empty string when no token has been stored.
        params["gcmtoken"] = AppGcmPrefs.getInstance().preferences.getString("gcmtoken", "") ?: ""

        // Holds the last day the server confirmed activity, in the yyyy-MM-dd form written further
        // down; null means it was never stored, and the flag is then sent.
        val lastActive = AppPrefs.getInstance().prefs!!.getString("active", null)
        // The same formatter parses the stored day here and formats today's date in the listener,
        // so both sides always use one pattern.
        val formatter = SimpleDateFormat("yyyy-MM-dd")
        val now = Date()
        if (lastActive != null) {
            val date = formatter.parse(lastActive)
            val diff = now.time - date.time
            // The parsed value is midnight of the stored day and toDays truncates: 10 hours after
            // that midnight gives 0 and no flag, 30 hours after gives 1 and the flag is sent.
            if (TimeUnit.MILLISECONDS.toDays(diff) > 0) {
                params["updatelastactive"] = "true"
            }
        } else params["updatelastactive"] = "true"

        val listener = Response.Listener<JSONObject> { response ->
            try {
                if (response.has("updateRequired") &&
                    response.getBoolean("updateRequired")
                ) {
                    //Show update dialog
                    showUpdateDialog(response.getString("message"), response.getString("updateLink"), activity)
                    // Leaves only the lambda, so after an update demand nothing is stored and no
                    // broadcast is sent.
                    return@Listener
                }
                // An invalid key also ends handling with preferences untouched and no broadcast.
                if (response.has("apikeyInvalid") &&
                    response.getBoolean("apikeyInvalid")
                ) {
                    return@Listener
                }
                if (response.has("banned") &&
                    response.getBoolean("banned")
                ) {
                    // The session is cleared before the activity finishes and the login screen
                    // opens; the two flags start it in a new task with every earlier activity
                    // removed.
                    AppPrefs.getInstance().clearSession()
                    activity.finish()
                    val intent = Intent(activity, LoginActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    activity.startActivity(intent)
                    return@Listener
                }

                // Only the key's presence matters, not its value; storing today means calls later
                // the same day send no updatelastactive flag.
                if (response.has("lastactiveupdated")) {
                    val todayString = formatter.format(now)
                    val prefs = AppPrefs.getInstance()
                    prefs.editor.putString("active", todayString)
                    prefs.editor.commit()
                }

                // When connected, the steam id is stored and steamurl is emptied; when not, the
                // connect URL from the response is stored instead, so steamurl is non-empty only
                // while unconnected.
                if (response.has("steamconnected")) {
                    val steamconnected = response.getBoolean("steamconnected")
                    AppPrefs.getInstance().let { prefs ->
                        prefs.editor.putBoolean("steam", steamconnected)
                        prefs.editor.commit()
                    }
                    if (steamconnected) {
                        AppPrefs.getInstance().let { prefs ->
                            prefs.editor.putString("steamid", response.getString("steamid"))
                            prefs.editor.commit()
                        }
                        AppPrefs.getInstance().let { prefs ->
                            //steam url is only available if steam is not connected
                            prefs.editor.putString("steamurl", "")
                            prefs.editor.commit()
                        }
                    } else {
                        AppPrefs.getInstance().let { prefs ->
                            //steam url is only available if steam is not connected
                            prefs.editor.putString("steamurl",
                                response.getString("steamconncetUrl"))
                            prefs.editor.commit()
                        }
                    }
                }

                // Only true is written; a false value leaves any earlier registrationComplete flag
                // unchanged.
                if (response.has("gcmRegistered")) {
                    if (response.getBoolean("gcmRegistered")) {
                        val prefs = AppGcmPrefs.getInstance()
                        prefs.editor.putBoolean("registrationComplete", true)
                        prefs.editor.commit()
                    }
                }
                // From here the keys are read without has(), so a missing or mistyped field
                // throws, lands in the empty catch, skips every later store and the broadcast, and
                // keeps the stores already committed.
                AppPrefs.getInstance().let { prefs ->
                    prefs.editor.putInt("must_earn_key",
                        response.getInt("must_earn"))
                    prefs.editor.commit()
                }
                AppPrefs.getInstance().let { prefs ->
                    prefs.editor.putInt(
                        "percent_key",
                        response.getInt("percent"))
                    prefs.editor.commit()
                }
                AppPrefs.getInstance().let { prefs ->
                    prefs.editor.putInt(
                        "fixed_key",
                        response.getInt("reward"))
                    prefs.editor.commit()
                }
                AppPrefs.getInstance().let { prefs ->
                    prefs.editor.putString("tradeurl",
                        response.getString("trade_url"))
                    prefs.editor.commit()
                }
                AppPrefs.getInstance().let { prefs ->
                    prefs.editor.putBoolean("active_flag",
                        response.getBoolean("active"))
                    prefs.editor.commit()
                }
                // Sent only after every commit, so a receiver reading AppPrefs sees the new
                // values.
                LocalBroadcastManager.getInstance(activity).sendBroadcast(Intent("PING_RESPONSE"))
            } catch (e: Exception) {
            }
        }

        val errorListener = ApiErrorListener.INSTANCE
        val request = ApiRequest(Request.Method.POST, url, params, listener, errorListener, true)
        // The tag lets the request queue cancel this request by name.
        AppController.getInstance().addToRequestQueue(request, "importantCheck")
    } catch (e: Exception) {
    }
}

/**
 * URLEncoder does form encoding, with "+" for a space and escapes for !'()~; the replacements give
 * percent-encoding with %20 for spaces and those five characters kept literal, so "a b!" becomes
 * "a+b%21" and then "a%20b!".
 */
fun urlEncode(s: String): String = try {
    URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("%21", "!").replace("%27", "'").replace("%28", "(").replace("%29", ")").replace("%7E", "~")
} catch (e: UnsupportedEncodingException) {
    // Every Java platform must support UTF-8, so this wrap only turns a checked exception into an
    // unchecked one.
    throw RuntimeException(e)
}

/**
 * The first pair writes at least "=", so the builder is non-empty after it and every later pair
 * gets a leading "&"; {"a":"1","b c":"2"} gives "a=1&b%20c=2", in the map's own iteration order.
 */
fun buildQueryString(params: Map<String, String>): String = buildString {
    for ((key, value) in params) {
        if (isNotEmpty()) append("&")
        append(urlEncode(key))
        append("=")
        append(urlEncode(value))
    }
}

fun urlDecode(s: String): String
        = try {
    // Decodes "+" as a space as well as %20, so it reverses urlEncode output.
    URLDecoder.decode(s, "UTF-8")
} catch (e: UnsupportedEncodingException) {
    throw RuntimeException(e)
}

/**
 * Reports root when an "su" file exists in any listed directory; any error while probing, such as
 * a security exception, gives false.
 */
fun isDeviceRooted(): Boolean {
    return try {
        arrayOf(
            "/sbin/",
            "/system/bin/",
            "/system/xbin/",
            "/data/local/xbin/",
            "/data/local/bin/",
            "/system/sd/xbin/",
            "/system/bin/failsafe/",
            "/data/local/",
        )
            .any { File(it + "su").exists() }
    } catch (t: Throwable) {
        t.printStackTrace()
        false
    }
}

/**
 * Only builds the spinner dialog; the caller must show and dismiss it.
 */
fun createProgressDialog(context: Context, message: String): ProgressDialog {
    return ProgressDialog(context).apply {
        setMessage(message)
        setProgressStyle(ProgressDialog.STYLE_SPINNER)
    }
}

/**
 * Exceptions from the start call, such as no activity for the URL, reach the caller, as the Throws
 * annotation declares.
 */
@Throws(Throwable::class)
fun openBrowserForResult(activity: Activity, url: String) {
    val i = Intent(Intent.ACTION_VIEW)
    i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    i.data = Uri.parse(url)
    @Suppress("DEPRECATION")
    activity.startActivityForResult(i, 138)
}

/**
 * Pins the market intent to the Play Store package when that app is among the handlers; with no
 * such handler it falls back to the web details page through openBrowserForResult.
 */
@Throws(Throwable::class)
fun openPlayStore(activity: Activity, appPackageName: String) {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName"))
    val playPackage = "com.android.vending"
    var appInstalledOrNot = false
    for (resolveInfo in activity.packageManager.queryIntentActivities(intent, 0)) {
        val p = resolveInfo.activityInfo.applicationInfo.packageName
        if (p == playPackage) {
            val componentName = ComponentName(
                resolveInfo.activityInfo.applicationInfo.packageName,
                resolveInfo.activityInfo.name)
            intent.component = componentName
            activity.startActivityForResult(intent, 138)
            appInstalledOrNot = true
            break
        }
    }
    // Reached when no handler was the Play Store, including when the market scheme had no handler
    // at all.
    if (!appInstalledOrNot) openBrowserForResult(activity, "https://play.google.com/store/apps/details?id=$appPackageName")
}

/**
 * Null or empty gives false; otherwise a "market" prefix or a play.google.com host anywhere in the
 * string counts.
 */
fun isPlayStoreUrl(url: String?) =
    !TextUtils.isEmpty(url) && (url!!.startsWith("market") || url.contains("play.google.com"))

/**
 * Suspends until the call ends: a non-2xx status throws HttpException, a 2xx with no body, such as
 * a 204, throws KotlinNullPointerException, and otherwise the body is returned; cancelling the
 * coroutine cancels the call.
 */
suspend fun <T> retrofit2.Call<T>.awaitResponse(): T = suspendCancellableCoroutine { continuation ->
    continuation.invokeOnCancellation { cancel() }
    enqueue(object : retrofit2.Callback<T> {
        override fun onResponse(call: retrofit2.Call<T>, response: retrofit2.Response<T>) {
            val body = response.body()
            if (!response.isSuccessful) continuation.resumeWithException(retrofit2.HttpException(response))
            else if (body == null) continuation.resumeWithException(KotlinNullPointerException())
            else continuation.resume(body)
        }
        override fun onFailure(call: retrofit2.Call<T>, t: Throwable) = continuation.resumeWithException(t)
    })
}

/**
 * Like awaitResponse but the unchecked cast lets a successful empty body through as null typed as
 * T.
 */
suspend fun <T> retrofit2.Call<T>.awaitBody(): T = suspendCancellableCoroutine { continuation ->
    continuation.invokeOnCancellation { cancel() }
    enqueue(object : retrofit2.Callback<T> {
        override fun onResponse(call: retrofit2.Call<T>, response: retrofit2.Response<T>) {
            @Suppress("UNCHECKED_CAST")
            if (response.isSuccessful) continuation.resume(response.body() as T)
            else continuation.resumeWithException(retrofit2.HttpException(response))
        }
        override fun onFailure(call: retrofit2.Call<T>, t: Throwable) = continuation.resumeWithException(t)
    })
}

/**
 * Hands back the raw Response even for error statuses; only transport failures reach the caller as
 * exceptions.
 */
suspend fun <T> retrofit2.Call<T>.awaitResult(): retrofit2.Response<T> = suspendCancellableCoroutine { continuation ->
    continuation.invokeOnCancellation { cancel() }
    enqueue(object : retrofit2.Callback<T> {
        override fun onResponse(call: retrofit2.Call<T>, response: retrofit2.Response<T>) = continuation.resume(response)
        override fun onFailure(call: retrofit2.Call<T>, t: Throwable) = continuation.resumeWithException(t)
    })
}

/**
 * Returns the continuation wrapped by its context's dispatcher, so resuming it runs on that
 * dispatcher.
 */
fun interceptedContinuation(continuation: Continuation<*>): Continuation<*> = continuation.intercepted()

fun getConnectionType(): String {
    val cm = AdSdk.appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
    val mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
    val tm = AdSdk.appContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    // Read before the branch but used only when mobile data is connected.
    val networkType = tm.networkType
    // Wi-Fi is checked first, so it wins when both are up. An unlisted mobile type gives "DATA",
    // and neither connected (or present on the device) gives "NO".
    if (wifiInfo?.isConnectedOrConnecting == true) return "WIFI"
    else if (mobileInfo?.isConnectedOrConnecting == true) {
        // Groups the radio types by generation, for example HSPA gives "G3" and LTE gives "G4".
        return when (networkType) {
            TelephonyManager.NETWORK_TYPE_GPRS,
            TelephonyManager.NETWORK_TYPE_EDGE,
            TelephonyManager.NETWORK_TYPE_IDEN,
            TelephonyManager.NETWORK_TYPE_CDMA,
            TelephonyManager.NETWORK_TYPE_1xRTT -> "G2"
            TelephonyManager.NETWORK_TYPE_UMTS,
            TelephonyManager.NETWORK_TYPE_EVDO_0,
            TelephonyManager.NETWORK_TYPE_HSDPA,
            TelephonyManager.NETWORK_TYPE_EVDO_A,
            TelephonyManager.NETWORK_TYPE_HSUPA,
            TelephonyManager.NETWORK_TYPE_HSPA,
            TelephonyManager.NETWORK_TYPE_EVDO_B,
            TelephonyManager.NETWORK_TYPE_EHRPD,
            TelephonyManager.NETWORK_TYPE_HSPAP -> "G3"
            TelephonyManager.NETWORK_TYPE_LTE -> "G4"
            else -> "DATA"
        }
    }
    return "NO"
}

@Throws(Throwable::class)
fun fillDeviceInfo(json: JSONObject) {
    // Writes into the caller's object, replacing any keys it already has; JSON errors reach the
    // caller.
    val deviceInfo: DeviceInfo = AdSdk.deviceInfo
    json.put("appId", deviceInfo.appId)
    json.put("userId", deviceInfo.getUserId())
    json.put("googleAdId", deviceInfo.advertisingId)
    json.put("package", deviceInfo.packageName)
    json.put("osVersion", Build.VERSION.RELEASE)
    json.put("osSdk", "${Build.VERSION.SDK_INT}")
    // A fixed literal rather than a value read at run time.
    json.put("sdkVersion", "1.0.678")
    json.put("model", Build.MODEL)
    json.put("manufacturer", Build.MANUFACTURER)
    json.put("sWidth", deviceInfo.screenWidth)
    json.put("sHeight", deviceInfo.screenHeight)
}

/**
 * Counts only an active network that is connected, not one still connecting, and shows the
 * no-connection toast as a side effect when it returns false.
 */
fun isNetworkAvailable(context: Context): Boolean {
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val activeNetwork = cm.activeNetworkInfo
    val conn = activeNetwork != null && activeNetwork.isConnected
    if (!conn) showLongToast(context, context.getString(R.string.s_no_connection))
    return conn
}

/**
 * Creates the folder when missing but ignores the mkdirs result, so the returned directory need
 * not exist; getWebCacheDir below does the same for web files.
 */
fun getVideoCacheDir(): File {
    val dir = File(AdSdk.appContext.externalCacheDir, "/persona/videos/")
    if (!dir.exists()) dir.mkdirs()
    return dir
}

fun getWebCacheDir(): File {
    val dir = File(AdSdk.appContext.externalCacheDir, "/persona/web/")
    if (!dir.exists()) dir.mkdirs()
    return dir
}

/**
 * The OK button uses the shared CancelDialogListener; a failed show is ignored.
 */
fun showMessageDialog(message: String?, context: Context) {
    val builder = AlertDialog.Builder(context)
    builder.setMessage(message)
    builder.setPositiveButton("OK", CancelDialogListener.INSTANCE)
    val alertDialog = builder.create()
    try {
        alertDialog.show()
    } catch (ignored: Exception) { }
}

// Opens the url in a browser, offering to install one when none is available
fun openUrl(context: Context, url: String?) {
    // Any failure to start the view intent, not only a missing browser, leads to the install
    // prompt.
    try {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        context.startActivity(intent)
    } catch (e: Exception) {
        e.printStackTrace()
        val message = context.getString(R.string.no_browser)
        val builder = AlertDialog.Builder(context)
        builder.setMessage(message)
        builder.setPositiveButton("Install") { dialog, _ ->
            val installIntent = Intent(Intent.ACTION_VIEW)
            // Opens a store search rather than one app page.
            installIntent.data = Uri.parse("market://search?q=chrome browser")
            context.startActivity(installIntent)
            dialog.dismiss()
        }
        builder.setNegativeButton("Cancel", CancelDialogListener.INSTANCE)
        val alertDialog = builder.create()
        // Not cancelable, so only Install or Cancel closes it.
        alertDialog.setCancelable(false)
        try {
            alertDialog.show()
        } catch (ignored: Exception) { }
    }
}

/**
 * Shows the stored points in the point item's action view, which must be a TextView, and wires a
 * click listener that gets the item; returns null when the menu has no such item.
 */
fun bindPointsMenuItem(menu: Menu, activity: Activity): android.view.MenuItem? {
    val pointsValue = AppPrefs.getInstance().points.toString()
    return menu.findItem(R.id.point)?.apply item@{
        (actionView as TextView).apply {
            text = pointsValue
            setOnClickListener(PointsClickListener(activity, this@item))
        }
    }
}

/**
 * Blinks the points view while a POST is in flight; on a reply with error false it stores the new
 * total and invalidates the options menu so it can be rebuilt from the stored value.
 */
fun refreshPoints(activity: Activity, item: android.view.MenuItem?) {
    // null until the menu has been prepared
    if (item == null) return
    (item.actionView as TextView).startAnimation(
        AnimationUtils.loadAnimation(activity, R.anim.blink))
    val url = ApiEndpoints.urls[21]
    val params = hashMapOf<String, String>()
    val successListener = Response.Listener<JSONObject> { response ->
        (item.actionView as TextView).clearAnimation()
        try {
            val error = response.getBoolean("error")
            if (!error) {
                // The server value is read as a double and kept as a float.
                val points = response.getDouble("points").toFloat()
                AppPrefs.getInstance().points = points
                activity.invalidateOptionsMenu()
            }
        } catch (ignored: Exception) { }
    }

    // Failures go to PointsErrorListener, which gets the item.
    val errorListener = PointsErrorListener(item)
    val request = ApiRequest(Request.Method.POST, url, params, successListener, errorListener, true)
    AppController.getInstance().addToRequestQueue(request, "")
}

/**
 * A null array gives an empty list; empty strings are skipped, while a JSON null becomes the text
 * "null" and is kept; an error stops the loop and returns what was collected so far.
 */
fun jsonToStringList(jsonArray: JSONArray?): List<String> {
    val list = mutableListOf<String>()
    try {
        jsonArray?.let {
            for (i in 0 until jsonArray.length()) {
                val item = jsonArray[i]
                item?.toString()?.let { url ->
                    if (!TextUtils.isEmpty(url)) list += url
                }
            }
        }
    } catch (t: Throwable) {
        t.printStackTrace()
    }
    return list
}

// true when the value is empty or not a well-formed e-mail address
fun isInvalidEmail(value: CharSequence?) =
    TextUtils.isEmpty(value) || !Patterns.EMAIL_ADDRESS.matcher(value).matches()

/**
 * Checks ASCII letters only, so "12-é" and the empty string both give true.
 */
fun hasNoLetters(s: String) = s.all { it !in 'a'..'z' && it !in 'A'..'Z' }

/**
 * The empty string gives true.
 */
fun hasNoDigits(s: String) = !s.matches(Regex(".*\\d.*"))

/**
 * Toast failures are printed and swallowed; showLongToast below does the same with the long
 * duration.
 */
fun showShortToast(context: Context, message: String) {
    try { Toast.makeText(context, message, Toast.LENGTH_SHORT).show() } catch (e: Exception) { e.printStackTrace() }
}

fun showLongToast(context: Context, message: String) {
    try { Toast.makeText(context, message, Toast.LENGTH_LONG).show() } catch (e: Exception) { e.printStackTrace() }
}

/**
 * Integer division drops any remainder: a 1080 px screen with 300 px columns gives 3, and a screen
 * narrower than one column gives 0.
 */
fun getColumnCount(activity: Activity, @DimenRes columnWidthRes: Int): Int {
    val displayMetrics = DisplayMetrics()
    activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
    val screenWidth = displayMetrics.widthPixels
    val columnWidth = activity.resources.getDimensionPixelSize(columnWidthRes)
    return screenWidth / columnWidth
}

/**
 * Appends each line plus a newline and trims the end result, so lines " a" and "b" give "a\nb"; on
 * an error it returns the text read so far, untrimmed.
 */
fun readFileText(file: File): String {
    var text = ""
    try {
        val fis: FileInputStream = file.inputStream()
        val br = BufferedReader(InputStreamReader(fis))
        br.forEachLine {
            text += "$it\n"
        }
        br.close()
        return text.trim()
    } catch (t: Throwable) { t.printStackTrace() }
    return text
}

/**
 * The dialog cannot be dismissed: Update opens the market URL built from the given path, and
 * Cancel ends the session and restarts at the login screen in a new task, as a ban does in
 * sendActiveCheck.
 */
fun showUpdateDialog(message: String, url: String, activity: Activity) {
    val builder = AlertDialog.Builder(activity)
    builder.setMessage(message)
    builder.setCancelable(false)
    builder.setPositiveButton("Update") { dialog, _ ->
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("market://$url")
        activity.startActivity(intent)
        dialog.dismiss()
    }
    builder.setNegativeButton("Cancel") { dialog, _ ->
        activity.finish()
        AppPrefs.getInstance().clearSession()
        val intent = Intent(activity, LoginActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        activity.startActivity(intent)
        dialog.dismiss()
    }
    val alertDialog = builder.create()
    alertDialog.setCancelable(false)
    try {
        alertDialog.show()
    } catch (ignored: Exception) { }
}

/**
 * The DialogInterface and Int parameters match a dialog click callback; which is ignored.
 * REORDER_TO_FRONT brings an existing settings activity forward instead of stacking a new one.
 */
fun openSettings(context: Context, di: DialogInterface, which: Int) {
    val intent = Intent(context, NavdrawerSettingsActivity::class.java)
    intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
    context.startActivity(intent)
    di.dismiss()
}

/**
 * Stores the answer as the string "true" or "false" and commits it before calling back, so the
 * callback reads the stored choice; a null callback only skips the notice.
 */
fun showGdprDialog(activity: Activity, callback: NavdrawerSettingsActivity.ConsentCallback?) {
    try {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(activity.getString(R.string.gdpr_message_title))
        builder.setMessage(activity.getString(R.string.gdpr_message))
        builder.setCancelable(false)
        builder.setPositiveButton("YES") { di, _ ->
            di.cancel()
            // commit writes synchronously, unlike apply.
            AppPrefs.getInstance().editor.putString("user_consent_fybar", "true").commit()
            callback?.onResult(true)
        }
        builder.setNegativeButton("no") {di, _ ->
            di.cancel()
            AppPrefs.getInstance().editor.putString("user_consent_fybar", "false").commit()
            callback?.onResult(false)
        }
        val alertDialog = builder.create()
        try {
            alertDialog.show()
        } catch (ignored: Exception) { }
    } catch (e: Exception) { e.printStackTrace() }
}

/**
 * Null counts as empty; the map and SparseArray checks below follow the same rule.
 */
fun isCollectionNotEmpty(collection: Collection<*>?): Boolean {
    return collection != null && !collection.isEmpty()
}

fun isMapNotEmpty(map: Map<*, *>?): Boolean {
    return map != null && !map.isEmpty()
}

fun isSparseArrayNotEmpty(array: SparseArray<*>?): Boolean {
    return array != null && array.size() != 0
}

/**
 * Deletes the children first, since File.delete fails on a directory that still has entries.
 */
fun deleteRecursive(fileOrDirectory: File) {
    if (fileOrDirectory.isDirectory)
        for (child in fileOrDirectory.listFiles())
            deleteRecursive(child)
    fileOrDirectory.delete()
}

/**
 * The page file inside a package directory.
 */
fun getIndexFile(packageDir: File) = File(packageDir, "index.html")

fun getFileName(url: String) = url.substring(url.lastIndexOf("/"), url.length)

/**
 * An empty URL or name returns false with no request; a malformed URL or download error is
 * reported through postError and also gives false.
 */
fun downloadFile(url: String?, dir: File, fName: String): Boolean {
    if (TextUtils.isEmpty(url) || TextUtils.isEmpty(fName)) return false
    try {
        val fileUrl = URL(url)
        SdkLog.debug("DownloadManager", "Downloading file $url")
        return SdkContext.getInstance().apiClient.downloadFile(fileUrl, dir, fName)
    } catch (t: Throwable) {
        SdkContext.getInstance().apiClient.postError(t, "File downloading failed")
        return false
    }
}

/**
 * Creates only the last level of the destination and extracts every entry beneath it.
 */
@Throws(IOException::class)
fun unzip(zipPath: String, destDirectory: String) {
    val destDir = File(destDirectory)
    if (!destDir.exists()) destDir.mkdir()

    val destCanonical = destDir.canonicalPath
    // The trailing separator stops a sibling such as "/data/out2" from passing as inside
    // "/data/out".
    val destPrefix = if (destCanonical.endsWith(File.separator)) destCanonical else destCanonical + File.separator

    val zipIn = ZipInputStream(FileInputStream(zipPath))
    var entry = zipIn.nextEntry
    // iterates over entries in the zip file
    while (entry != null) {
        // Built from the string as given; only the check below uses the canonical form.
        val filePath = destDirectory + File.separator + entry.name
        val entryCanonical = File(filePath).canonicalPath
        // An entry such as "../x" resolves outside the destination: the stream is closed and
        // IOException thrown, and files already extracted stay on disk.
        if (entryCanonical != destCanonical && !entryCanonical.startsWith(destPrefix)) {
            zipIn.close()
            throw IOException("Entry is outside of the target dir: " + entry.name)
        }
        if (!entry.isDirectory) {
            // if the entry is a file, extracts it, making its folders first: an archive need not
            // list them as entries of their own
            File(filePath).parentFile?.mkdirs()
            val bos = BufferedOutputStream(FileOutputStream(filePath))
            val bytesIn = ByteArray(4096)
            var read = 0
            // read returns -1 at the end of the current entry, not of the whole archive.
            while (zipIn.read(bytesIn).also { read = it } != -1) {
                bos.write(bytesIn, 0, read)
            }
            bos.close()
        } else {
            // if the entry is a directory, make the directory
            val dir = File(filePath)
            dir.mkdirs()
        }
        // Moves past any unread data of the entry before the next one is fetched.
        zipIn.closeEntry()
        entry = zipIn.getNextEntry()
    }
    zipIn.close()
}

/**
 * Deletes any existing file first, so the file ends up holding only this data and one line break;
 * returns false when creating or writing fails.
 */
fun appendLine(data: String, downloadDirectory: File, fName: String): Boolean {
    var result = true
    val file = File(downloadDirectory, fName)
    if (!downloadDirectory.exists()) downloadDirectory.mkdirs()
    if (file.exists()) file.delete()
    if (!file.exists()) {
        try {
            // After the delete, createNewFile gives false only when the old file could not be
            // removed.
            result = file.createNewFile()
        } catch (t: Throwable) {
            t.printStackTrace()
            result = false
        }
    }
    try {
        val writer = BufferedWriter(FileWriter(file, true))
        writer.append(data)
        writer.newLine()
        writer.close()
    } catch (t: Throwable) {
        t.printStackTrace()
        result = false
    }
    return result
}

/**
 * Exception messages shared by the UTF-8 decoder below.
 */
private const val INVALID_BYTE_INDEX = "Invalid byte index"

private const val INVALID_CONTINUATION_BYTE = "Invalid continuation byte"

@Throws(Exception::class)
suspend fun yieldAndThrow(exception: Exception) {
    yield()
    throw exception
}

/**
 * Wraps the throwable in a failed Result.
 */
fun createFailure(exception: Throwable): Result<Nothing> =
    Result.failure(exception)


// Decodes a string whose code points each hold one UTF-8 byte
@Throws(Utf8DecodeException::class)
fun decodeUtf8(string: String, options: Utf8DecodeOptions): String {
    val strict = options.strict
    val codepoints: IntArray

    codepoints = toCodePoints(string)
    // Set before the loop because readContinuationByte reads these top-level variables.
    utf8Bytes = codepoints

    utf8ByteCount = utf8Bytes.size
    utf8ByteIndex = 0

    val decoded: MutableList<Int> = ArrayList()
    while (true) {
        if (utf8ByteIndex > utf8ByteCount) throw Utf8DecodeException(INVALID_BYTE_INDEX)
        // The end of input is the only normal exit; each code point is appended through
        // appendCodePoint, so values above 0xFFFF become surrogate pairs.
        if (utf8ByteIndex == utf8ByteCount) return decoded.joinToString("") {
            StringBuilder().appendCodePoint(
                it)
        }
        var codePoint = utf8Bytes[utf8ByteIndex++] and 0xff
        // Bytes below 0x80 pass through as ASCII unchanged.
        if (codePoint and 0x80 != 0) {
            if (codePoint and 0xE0 == 0xC0) {
                // 2 byte character
                codePoint = (codePoint and 0x1F) shl 6 or readContinuationByte()
                // Rejects overlong forms: 0xC0 0x80 gives 0, which is below 0x80.
                if (codePoint < 0x80) throw Utf8DecodeException(INVALID_CONTINUATION_BYTE)
            } else if (codePoint and 0xf0 == 0xe0) {
                // 3 byte character
                codePoint = (codePoint and 0xf) shl 12 or (readContinuationByte() shl 6) or
                        readContinuationByte()
                // Three-byte forms must reach 0x800, so 0xE0 0x80 0x80 is rejected.
                if (codePoint < 0x800) throw Utf8DecodeException(INVALID_CONTINUATION_BYTE)
                // 0xED 0xA0 0x80 gives 0xD800, a surrogate: lenient mode swaps in U+FFFD, strict
                // mode throws from isScalarValue.
                if (!isScalarValue(codePoint, strict)) codePoint = 0xfffd // Replacement character.
            } else if (codePoint and 0xf8 == 0xf0) {
                // 4 byte character
                codePoint = (codePoint and 0xf) shl 18 or (readContinuationByte() shl 12) or
                        (readContinuationByte() shl 6) or readContinuationByte()
                // 0xF0 0x9F 0x98 0x80 gives 0x1F000 | 0x600 | 0 = 0x1F600, inside the range and
                // kept.
                if (codePoint !in 0x10000..0x10ffff) throw Utf8DecodeException(INVALID_CONTINUATION_BYTE) // Too big.
            } else {
                // Reached for a stray continuation byte 10xxxxxx and for lead bytes 11111xxx.
                throw Utf8DecodeException(INVALID_CONTINUATION_BYTE)
            }
        }
        decoded += codePoint
    }
}

/**
 * Cursor into utf8Bytes; it, utf8Bytes and utf8ByteCount are shared by every decode.
 */
var utf8ByteIndex = 0


var utf8Bytes: IntArray = intArrayOf()

@Throws(Utf8DecodeException::class)
fun readContinuationByte(): Int {
    // Advances the shared cursor even when the byte read then fails the check.
    if (utf8ByteIndex >= utf8ByteCount) throw Utf8DecodeException(INVALID_BYTE_INDEX) // No continuation byte left.

    // 10xxxxxx
    val continuation: Int = utf8Bytes[utf8ByteIndex++] and 0xff
    // Only bytes of the form 10xxxxxx pass; their low six bits are returned.
    if (continuation and 0xc0 != 0x80) throw Utf8DecodeException(INVALID_CONTINUATION_BYTE)
    return continuation and 0x3f
}

var utf8ByteCount = 0


// Surrogate code points are no scalar values; strict mode rejects them with an exception
@Throws(Utf8DecodeException::class)
fun isScalarValue(codePoint: Int, strict: Boolean): Boolean {
    // The range U+D800 to U+DFFF holds the surrogates; strict mode names the value in hex, for
    // example "U+D800".
    if (codePoint in 0xD800..0xDFFF) {
        if (strict) {
            throw Utf8DecodeException("Lone surrogate U+" +
                    Integer.toHexString(codePoint).uppercase(Locale.getDefault()) +
                    " is not a scalar value")
        }
        return false
    }
    return true
}

// Builds a UTF-8 continuation byte from the bits of the code point above the shift
fun createContinuationByte(codePoint: Int, shift: Int): CharArray =
    Character.toChars(codePoint shr shift and 0x3f or 0x80)


// Helper function to convert a string to an array of code points
fun toCodePoints(string: String): IntArray {
    // Walks by Character.charCount, so a surrogate pair yields one entry and a lone surrogate
    // yields one of its own; the array is sized by codePointCount to match.
    val length = string.length
    var offset = 0
    val codePoints = IntArray(string.codePointCount(0, length))
    var index = 0
    while (offset < length) {
        val codePoint = string.codePointAt(offset)
        codePoints[index] = codePoint
        offset += Character.charCount(codePoint)
        index++
    }
    return codePoints
}
