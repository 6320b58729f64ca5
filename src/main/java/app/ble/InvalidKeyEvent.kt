package app.ble

/** Reported when the stored data's key is no longer valid, so the data cannot be decrypted. */
class InvalidKeyEvent : ErrorEvent(LevelStatus.ERROR)
