/*
 * Checks how ApolloConfig fetches numbered config flags from the LBS and from HTTP, caches them,
 * and passes them on to the padding size, the audio and video services and the registered
 * listeners. ConfigHttpServer records each call as a path plus a flag, and system properties point
 * the primary and backup URLs at it; stop restores them. start builds a context and idles, so the
 * fetches made at startup finish before any assert.
 */
package sg.bigo.opensdk.api.impl

import android.os.Looper
import com.polly.mobile.mediasdk.MediaCrossPlatformApi
import media.sdk.core.util.InternalThreads
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sg.bigo.opensdk.api.IApolloConfigUpdateListener
import sg.bigo.opensdk.rtm.rtmexchangekey.SignUtil
import standin.ConfigHttpServer
import standin.LbsServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ApolloConfigTest {
    private val http = ConfigHttpServer()
    private val lbs = LbsServer()
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var av: AVContext

    /**
     * Captured when the test instance is built, before any test changes them; a null means the
     * property was unset, and it is cleared again on stop.
     */
    private val saved = listOf("sdk.config.url", "sdk.config.backup.url").associateWith { System.getProperty(it) }

    @Before
    fun pointUrlsHere() {
        System.setProperty("sdk.config.url", http.url("/primary"))
        System.setProperty("sdk.config.backup.url", http.url("/backup"))
    }

    @After
    fun stop() {
        http.stop()
        saved.forEach { (k, v) -> if (v == null) System.clearProperty(k) else System.setProperty(k, v) }
    }

    private fun start(): ApolloConfig {
        av = AVContext(app, "app1", lbs)
        idle()
        return av.apolloConfig
    }

    private fun idle(after: Duration = Duration.ZERO) {
        // idleFor moves the internal looper's clock forward by after and runs whatever falls due,
        // so timer pulls can be reached; the main looper then delivers the listener calls.
        shadowOf(InternalThreads.handler().looper).idleFor(after)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Sets the cache directory and returns the cached texts by flag, so cached()[4] is flag 4's
     * stored JSON.
     */
    private fun cached() = MediaCrossPlatformApi.instance().initializeServerConfigCacheDir(app.filesDir.absolutePath)

    private fun audioConfigs() = av.audioService.audioConfigs

    private fun videoConfigs() = av.videoService.videoConfigs

    /**
     * Calls are stored as "path flag", for example "/primary 4"; this returns the flags sent to
     * one path, in order.
     */
    private fun flags(path: String) = http.calls.filter { it.startsWith(path) }.map { it.substringAfter(' ') }

    @Test
    fun startLoadsCacheDefaultsPaddingAndTimerPullsFlags() {
        // The padding is static, so it is zeroed first to show that start sets it to 200 when no
        // config gives a size.
        SignUtil.randPkgSize = 0
        cached()
        MediaCrossPlatformApi.instance().renewServerConfigToCache(3, "cached")
        val ac = start()
        assertEquals("cached", ac.getConfigByKey(3))
        assertEquals(200, SignUtil.randPkgSize)
        assertEquals(listOf("1", "3", "4"), flags("/primary"))
        // At 29 minutes nothing more has been fetched; at 30 the timer asks again, but only for
        // flags 3 and 4.
        idle(Duration.ofMinutes(29))
        assertEquals(3, flags("/primary").size)
        idle(Duration.ofMinutes(1))
        assertEquals(listOf("1", "3", "4", "3", "4"), flags("/primary"))
    }

    @Test
    fun lbsPullParsesCachesAndTellsRegisteredListenersOnMainThread() {
        // With flags 1 and 4 answered by the LBS, HTTP is asked only for flag 3.
        lbs.putConfig(1, """{"exchange_padding_size":64}""")
        lbs.putConfig(4, """{"10":1,"11":2}""")
        av = AVContext(app, "app1", lbs)
        val ac = av.apolloConfig
        val told = mutableListOf<Map<Short, String>>()
        val loopers = mutableSetOf<Looper?>()
        // Records the looper of each call; every call is expected on the main looper.
        val listener = IApolloConfigUpdateListener {
            loopers += Looper.myLooper()
            told += it
        }
        val gone = IApolloConfigUpdateListener { throw AssertionError("unregistered listener told") }
        ac.registerListener(listener)
        ac.registerListener(gone)
        ac.unRegisterListener(gone)
        idle()
        assertEquals(64, SignUtil.randPkgSize)
        assertEquals(mapOf(10 to 1, 11 to 2), audioConfigs())
        // The engine exists only after init, and it must then start from the configs already
        // received.
        av.videoService.init()
        assertEquals(mapOf(10 to 1, 11 to 2), av.videoService.videoEngine.configs)
        assertEquals("""{"10":1,"11":2}""", cached()[4])
        // One call per flag the LBS answered, the last one carrying flag 1's JSON.
        assertEquals(2, told.size)
        assertEquals(setOf(Looper.getMainLooper()), loopers)
        assertEquals("""{"exchange_padding_size":64}""", told.last()[1])
        assertEquals(listOf("3"), flags("/primary"))
    }

    @Test
    fun httpFallsBackFromPrimaryToBackupAndCaches() {
        http.configs[4] = """{"7":5}"""
        // A 200 answer with empty data counts as a failure, so flag 4 is asked again at the backup
        // URL.
        http.badReplies["/primary"] = """{"code":200,"data":{}}"""
        av = AVContext(app, "app1", lbs)
        val told = mutableListOf<String?>()
        av.apolloConfig.registerListener { told += it[4] }
        idle()
        assertEquals(listOf("/primary 4", "/backup 4"), http.calls.filter { it.endsWith(" 4") })
        assertEquals(listOf("""{"7":5}"""), told)
        assertEquals(mapOf(7 to 5), audioConfigs())
        assertEquals("""{"7":5}""", cached()[4])
    }

    @Test
    fun setTestEnvSendsTestServiceNameAndPicksTestUrl() {
        val ac = start()
        assertEquals("tob_media_lbs_d", http.lastRequest.getString("toSname"))
        ac.setTestEnv(true)
        idle(Duration.ofMinutes(30))
        assertEquals("tob_media_lbs_huidu_d", http.lastRequest.getString("toSname"))
        // With the override gone, the test flag picks URL_TEST.
        System.clearProperty("sdk.config.url")
        assertEquals(ApolloConfig.HttpConfigFetcher.URL_TEST, ac.HttpConfigFetcher(ac.isTest, 4, mapOf()).httpUrl)
    }

    @Test
    fun countryCodeCnPicksCnUrlAndSettingOverridesIt() {
        val ac = start()
        val cn = mapOf("countrycode" to "CN")
        // A URL set in the system property wins even for CN.
        assertEquals(http.url("/primary"), ac.HttpConfigFetcher(false, 4, cn).httpUrl)
        System.clearProperty("sdk.config.url")
        System.clearProperty("sdk.config.backup.url")
        val f = ac.HttpConfigFetcher(false, 4, cn)
        assertEquals(ApolloConfig.HttpConfigFetcher.URL_PROD_CN, f.httpUrl)
        assertEquals(ApolloConfig.HttpConfigFetcher.URL_BACKUP, f.backUrl)
        // Any other country gets URL_PROD.
        assertEquals(ApolloConfig.HttpConfigFetcher.URL_PROD, ac.HttpConfigFetcher(false, 4, mapOf("countrycode" to "sg")).httpUrl)
    }

    @Test
    fun badHttpBodyFallsBackToBackupOnceAndStops() {
        http.configs[4] = """{"1":1}"""
        http.badReplies["/primary"] = "not json"
        http.badReplies["/backup"] = """{"code":403}"""
        val ac = start()
        // Each flag is tried once at each URL with no further retry, and flag 4 ends up with no
        // value.
        assertEquals(listOf("1", "3", "4"), flags("/primary"))
        assertEquals(listOf("1", "3", "4"), flags("/backup"))
        assertEquals(null, ac.getConfigByKey(4))
    }

    @Test
    fun lbsNetworkConfigComesFromFlag1AndKeepsLastGoodOnMalformed() {
        lbs.putConfig(1, """{"backupips":["b"],"hardcodesips":["i"],"hostnames":["h"],"ports":[80,443]}""")
        val ac = start()
        val c = ac.lbsNetworkConfg
        assertEquals(listOf(listOf("b"), listOf("i"), listOf("h"), listOf(80, 443)), listOf(c.backupips, c.ips, c.hostnames, c.ports))
        // A malformed flag 1, or a null map, leaves the last parsed network config in place as the
        // very same object.
        ac.confMap[1] = "{bad"
        assertSame(c, ac.lbsNetworkConfg)
        ac.confMap = null
        assertSame(c, ac.lbsNetworkConfg)
    }

    @Test
    fun badKeyInFlag4KeepsEntriesReadBeforeIt() {
        // Parsing stops at the non-numeric key: 5 is kept and 7, which comes after it, is dropped.
        lbs.putConfig(4, """{"5":1,"x":2,"7":3}""")
        start()
        assertEquals(mapOf(5 to 1), audioConfigs())
        assertEquals(mapOf(5 to 1), videoConfigs())
    }

    @Test
    fun emptyFlag4MapReachesNoService() {
        // The empty object is stored as text, but no service receives an empty map.
        lbs.putConfig(4, "{}")
        val ac = start()
        assertEquals("{}", ac.getConfigByKey(4))
        assertTrue(audioConfigs().isNullOrEmpty())
        assertTrue(videoConfigs().isEmpty())
    }
}
