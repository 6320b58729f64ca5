/*
 * Resolves Android system services by Kotlin type through the application context, and starts a
 * function on a CallbackTask. getSystemService maps its reified type parameter to a service name
 * string, looks that name up with Context.getSystemService(String) and casts the result back to
 * the requested type. Types not listed in its table throw UnknownServiceException. runAsync wraps
 * the given function in a CallbackTask and calls execute on it.
 */
package app.ble

import android.app.ActivityManager
import android.app.AlarmManager
import android.app.DownloadManager
import android.app.KeyguardManager
import android.app.NotificationManager
import android.app.SearchManager
import android.app.UiModeManager
import android.app.job.JobScheduler
import android.app.usage.NetworkStatsManager
import android.bluetooth.BluetoothManager
import android.content.Context
import android.location.LocationManager
import android.media.AudioManager
import android.media.MediaRouter
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.PowerManager
import android.os.Vibrator
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.view.LayoutInflater
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

/**
 * The reified T lets the when below branch on T::class at runtime.
 */
private inline fun <reified T: Any> getSystemService(context: Context): T {
	// The application context is used instead of the passed context, so the service is not
	// obtained through a caller's short-lived Activity or Service context.
	val app = context.applicationContext
	val lookup: (String) -> Any? = { app.getSystemService(it) }

	// Matching compares exact classes, so a subclass of a listed type is not matched and falls
	// through to the else branch.
	val name = when (T::class)
	{
		PowerManager      ::class -> StringObfuscation.decodeWithKey("", '\u009f', '\u00e6', '\u0003')
		WindowManager     ::class -> StringObfuscation.decode("", '-', '\u0002')
		LayoutInflater    ::class -> StringObfuscation.decode("", '\u008c', '\u0005')
		ActivityManager   ::class -> StringObfuscation.decode("", '\u00c4', '\u0003')
		AlarmManager      ::class -> StringObfuscation.decode("", '\u0004', '\u0003')
		NotificationManager::class -> StringObfuscation.decode("", '\u00e8', '\u0004')
		KeyguardManager   ::class -> StringObfuscation.decode("", '\u0011', '\u0002')
		LocationManager   ::class -> StringObfuscation.decodeWithKey("", '<', '\u00e9', '\u0002')
		SearchManager     ::class -> StringObfuscation.decodeWithKey("", 'W', '&', '\u0000')
		Vibrator          ::class -> StringObfuscation.decode("", '<', '\u0005')
		ConnectivityManager::class -> StringObfuscation.decodeWithKey("", '\u00a8', '\u00d4', '\u0002')
		WifiManager       ::class -> StringObfuscation.decodeWithKey("", '\u0097', 'H', '\u0000')
		AudioManager      ::class -> StringObfuscation.decodeWithKey("", 'p', '}', '\u0002')
		MediaRouter       ::class -> StringObfuscation.decode("", 'o', '\u0005')
		TelephonyManager  ::class -> StringObfuscation.decode("", '\u00b8', '\u0002')
		InputMethodManager::class -> StringObfuscation.decodeWithKey("", '\u00e1', '}', '\u0001')
		UiModeManager     ::class -> StringObfuscation.decode("", 's', '\u0002')
		DownloadManager   ::class -> StringObfuscation.decodeWithKey("", '\u00b4', 'f', '\u0000')
		BluetoothManager  ::class -> StringObfuscation.decodeWithKey("", ')', '\u00b0', '\u0002')
		BatteryManager    ::class -> StringObfuscation.decodeWithKey("", '\t', 'W', '\u0003')
		JobScheduler      ::class -> StringObfuscation.decodeWithKey("", '"', '\u00c6', '\u0003')
		SubscriptionManager::class -> StringObfuscation.decodeWithKey("", '\u00bc', '\u00a4', '\u0001')
		NetworkStatsManager::class -> StringObfuscation.decode("", '\u0092', '\u0003')
		else              -> throw UnknownServiceException(T::class.simpleName!!)
	}

	// Because T is non-null, a null result from the platform lookup throws here, and a result of
	// another type fails the cast.
	return lookup(name) as T

}

fun runAsync(function: () -> Unit)
{
	// Each call wraps the function in its own new CallbackTask before execute is called.
	CallbackTask(function).execute()
}
