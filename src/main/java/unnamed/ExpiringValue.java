package unnamed;

/**
 * A value paired with a time and a flag.
 */
public class ExpiringValue<VALUE> extends Expirable {

   /**
    * The time associated with the value
    */
   private long time;

   /**
    * The data associated with the time
    */
   private VALUE value;

   /**
    * Constructor
    *
    * @param inTriggerTime The time
    * @param inData        Data to be associated with the time
    */
   public ExpiringValue(long inTriggerTime, VALUE inData) {
      // The time is fixed here. Only the value can change later, through setValue.
      init(inTriggerTime, inData, false);
   }

   /**
    * Constructor
    *
    * @param inTriggerTime The time
    * @param inData        Data to be associated with the time
    * @param inBoolData    boolean data to be associated with the value.
    */
   public ExpiringValue(long inTriggerTime, VALUE inData, boolean inBoolData) {
      init(inTriggerTime, inData, inBoolData);
   }

   /**
    * Init values.
    *
    * @param inTriggerTime time.
    * @param inData        value.
    * @param inBoolData    boolean value.
    */
   private void init(long inTriggerTime, VALUE inData, boolean inBoolData) {
      time = inTriggerTime;
      value = inData;
      // Without a third argument the flag is false.
      super.setFlag(inBoolData);
   }

   @Override
   public long getTime() {
      return time;
   }

   /**
    * @return the value.
    */
   public VALUE getValue() {
      return value;
   }

   /**
    * Sets the value.
    *
    * @param value value.
    * @return This object after the value is set.
    */
   ExpiringValue<VALUE> setValue(VALUE value) {
      // Stores the reference without copying and returns this so calls can chain.
      this.value = value;
      return this;
   }
}
