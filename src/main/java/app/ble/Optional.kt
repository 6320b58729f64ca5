/*
 * Holder for a value that can be replaced; empty() hands back one shared instance created with no
 * value, cast to the requested type.
 */
package app.ble

class Optional<T> private constructor() {
   private var value: T? = null

   constructor(value: T) : this() {
      this.value = value;
   }

   fun setValue(value: T) {
      this.value = value;
   }

   fun getValue(): T? {
      return this.value;
   }

   companion object {
      private val EMPTY: Optional<Any> = Optional();

      @JvmStatic
      fun <T> empty(): Optional<T> {
         return EMPTY as Optional<T>;
      }
   }
}
