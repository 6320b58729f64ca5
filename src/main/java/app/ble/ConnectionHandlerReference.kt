/*
 * Property reference bound to a ReaderSessionController that exposes its connection handler
 * through Kotlin reflection; get and set cast the bound receiver back to ReaderSessionController
 * and forward to the controller's static accessors.
 */
package app.ble

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class ConnectionHandlerReference(receiver: ReaderSessionController) : MutablePropertyReference0(receiver) {

   public override fun get(): Any? = ReaderSessionController.requireConnectionHandler(
      this.receiver as ReaderSessionController
   )

   public override val name: String
      get() {
         // The name and signature are produced by StringDecoder calls with fixed arguments.
         return StringDecoder.decode("", '\u0094', '\u0003');
      }

   public override fun getOwner(): KDeclarationContainer {
      return Reflection.getOrCreateKotlinClass(ReaderSessionController::class.java);
   }

   public override fun getSignature(): String {
      return StringDecoder.decode("", 'b', '\u0005');
   }

   /**
    * The new value must be an AdvertiserBase; any other non-null type fails the cast.
    */
   public override fun set(value: Any?) {
      ReaderSessionController.setConnectionHandler(
         this.receiver as ReaderSessionController, value as AdvertiserBase
      );
   }
}
