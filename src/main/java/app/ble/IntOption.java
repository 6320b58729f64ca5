/*
 * An error-level ErrorEvent whose one detail pairs a decoded key with the given integer.
 */
package app.ble;

import kotlin.TuplesKt;

public final class IntOption extends ErrorEvent {
   public IntOption(int mtuSetting) {
      super(ApduMessage.LevelStatus.ERROR, TuplesKt.to(StringDecoder.decode("", 'D', '\0'), mtuSetting));
   }
}
