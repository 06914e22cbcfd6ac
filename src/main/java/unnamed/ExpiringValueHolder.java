package unnamed;

/**
 * A holder wrapping an {@link ExpiringValue} whose value starts out empty.
 */
public class ExpiringValueHolder<VALUE> extends Expirable {

   /**
    * The Expiring Value that is represented by this holder
    */
   private ExpiringValue<VALUE> inner;

   /**
    * Constructor
    *
    * @param defaultTime - the default time
    */
   public ExpiringValueHolder(final long defaultTime) {
      // The inner value starts null with its flag false. This class never sets its own Expirable
      // flag, so isFlag on the holder does not read the inner flag.
      inner = new ExpiringValue<VALUE>(defaultTime, null);
   }

   /**
    * Constructor
    *
    * @param defaultTime - the default time
    * @param defaultFlag - the flag of the inner value
    */
   public ExpiringValueHolder(long defaultTime, boolean defaultFlag) {
      inner = new ExpiringValue<VALUE>(defaultTime, null, defaultFlag);
   }

   /**
    * Sets the value, returning the {@link ExpiringValue}.
    *
    * @param inValue value.
    */
   public ExpiringValue<VALUE> setValue(VALUE inValue) {
      // Returns the inner object itself, so later changes through it are seen by this holder.
      return inner.setValue(inValue);
   }

   @Override
   public long getTime() {
      return inner.getTime();
   }
}
