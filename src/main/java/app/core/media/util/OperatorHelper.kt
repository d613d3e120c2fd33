/*
 * Takes the first non-empty of the SIM and network country ISO codes, else the default locale's
 * country. The result is uppercased in Locale.US, so the default locale's case rules can't change
 * it: no SIM code and network "sg" give "SG".
 */
package app.core.media.util

import android.content.Context
import android.telephony.TelephonyManager
import java.util.Locale

/** The country the device is in: SIM, then network, then locale. */
object OperatorHelper {
    fun country(context: Context): String = synchronized(OperatorHelper::class.java) {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        val iso = listOf(tm?.simCountryIso, tm?.networkCountryIso).firstOrNull { !it.isNullOrEmpty() }
        (iso ?: Locale.getDefault().country).uppercase(Locale.US)
    }
}
