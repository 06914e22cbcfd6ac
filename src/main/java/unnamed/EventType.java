package unnamed;

/**
 * Values are fixed codes. Those at or above INTERNAL_EVENT's 1000 count as internal or above:
 * USER_EVENT and both FORCE values pass, while PUSH at 700 does not.
 */
public enum EventType {
   LOCATION(50),
   CUSTOM(400),
   APP_LAUNCH(500),
   PUSH(700),
   INTERNAL_EVENT(1000),
   USER_EVENT(1001),
   INTERNAL_EVENT_FORCE(2000),
   USER_EVENT_FORCE(2001);

   /**
    * Value assigned to particular type of event
    */
   private int mValue;

   /**
    * Constructor with a value
    *
    * @param inValue - predefined type
    */
   EventType(int inValue) {
      mValue = inValue;
   }

   public final int getValue() {
      return mValue;
   }

   /**
    * @return the internal event threshold
    */
   public static int getInternalThreshold() {
      return INTERNAL_EVENT.getValue();
   }

   /**
    * Checks if the event is at or above the internal threshold
    *
    * @return - true if the event value is at or above the threshold, false otherwise
    */
   public final boolean isAtOrAboveThreshold() {
      // The comparison is inclusive, so INTERNAL_EVENT itself passes.
      return getInternalThreshold() <= getValue();
   }
}
