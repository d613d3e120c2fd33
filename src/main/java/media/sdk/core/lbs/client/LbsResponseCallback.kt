/*
 * LbsClient calls onRes once per request, on its internal thread.
 */
package media.sdk.core.lbs.client

/** Gets the LBS answer to one request. */
abstract class LbsResponseCallback<T> {
    abstract fun onRes(res: T)
}
