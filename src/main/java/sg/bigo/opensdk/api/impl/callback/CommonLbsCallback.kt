/*
 * An abstract class, so each request passes an anonymous object that subclasses it.
 */
package sg.bigo.opensdk.api.impl.callback

/** Gets the LBS answer to one request and the ms it took. */
abstract class CommonLbsCallback<T> {
    abstract fun onRes(res: T, timestamp: Long)
}
