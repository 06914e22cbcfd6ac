/*
 * Immutable pair of a long timestamp and a value, both fixed when the object is constructed.
 */
package unnamed;

public class TimestampedValue<VALUE> {

   private long timestamp;
   private VALUE value;

   public TimestampedValue(final long inTimestamp, final VALUE inValue) {
      timestamp = inTimestamp;
      value = inValue;
   }

   public long getTimestamp() {
      return (timestamp);
   }

   public VALUE getValue() {
      return (this.value);
   }
}
