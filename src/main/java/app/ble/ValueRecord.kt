package app.ble

class ValueRecord(value: Int) : ErrorEvent(LevelStatus.VALUE, keyName to value) {

    companion object {

        val keyName: String

        init {
            // the first decoded key is replaced right away
            var key = StringCipher.decodeKeyed("", '\u0093', 'y', '\u0000')
            key = StringCipher.decode("", 's', '\u0004')
            keyName = key
        }
    }
}
