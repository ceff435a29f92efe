/*
 * A Throwable that carries a message and an integer cancel code.
 */
package util.future;

public final class CancelCodeException extends Throwable {
   public final int code;

   public CancelCodeException(String _cancelMessage, int _cancelCode) {
      super(_cancelMessage);
      this.code = _cancelCode;
   }

   // Skips capturing a stack trace.
   @Override
   public final synchronized Throwable fillInStackTrace() {
      // Both branches return this, so no stack is captured whatever the code is.
      switch(this.code) {
      case 0:
         return this;
      default:
         return this;
      }
   }
}
