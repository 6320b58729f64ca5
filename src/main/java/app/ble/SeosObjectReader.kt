/*
 * Function object that, each time it is invoked, reads one object from the wrapped SeOS input
 * stream and returns it.
 */
package app.ble

import com.assaabloy.seos.access.domain.SeosInputStream
import com.assaabloy.seos.access.domain.SeosObject
import kotlin.jvm.internal.Lambda

class SeosObjectReader(stream: SeosInputStream) : Lambda<SeosObject?>(0), Function0<SeosObject?> {
   @JvmField val stream: SeosInputStream

   init {
      this.stream = stream;
   }

   override fun invoke(): SeosObject? {
      return this.stream.readObject();
   }
}
