package app.ble

/** Something that carries out its one pending reader action when asked (see [ReaderMethodReference]). */
interface ReaderController {
    fun performAction()
}
