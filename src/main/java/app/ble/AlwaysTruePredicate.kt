/*
 * A two-argument function object that ignores both arguments and always returns true.
 */
package app.ble

import kotlin.jvm.internal.Lambda

object AlwaysTruePredicate : Lambda<Boolean>(2), Function2<Any?, Any?, Boolean> {
   fun test(t: Any?, u: Any?): Boolean {
      return true;
   }

   override fun invoke(p1: Any?, p2: Any?): Boolean {
      return test(p1, p2);
   }
}
