package sg.bigo.opensdk.api.callback

/** Gets the frames the beauty kit draws. */
interface BigoBeautifyDrawFrameCallback
