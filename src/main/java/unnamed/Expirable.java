package unnamed;

/**
 * An abstraction of {@link ExpiringValue} or {@link ExpiringValueHolder}
 */
public abstract class Expirable {
   /**
    * Whether the flag is considered on or off.
    */
   private boolean flag;

   /**
    * @return whether the flag is set or not.
    */
   public boolean isFlag() {
      return flag;
   }

   /**
    * Package-private, so only classes in this package can change the flag.
    */
   void setFlag(final boolean inFlag) {
      flag = inFlag;
   }

   /**
    * @return the time of this object.
    */
   public abstract long getTime();
}
