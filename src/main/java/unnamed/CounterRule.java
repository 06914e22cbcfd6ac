package unnamed;

/**
 * A {@link BaseFeature} whose enabled and disabled checks are driven
 * by a counter stored in the {@link PrefsStore}.
 */
public abstract class CounterRule extends BaseFeature {
   /**
    * Counts the counter down; reports true when it reaches zero from one.
    *
    * @param prefs the locate preference store.
    * @return true if the counter went from one to zero, false otherwise
    */
   @Override
   public final boolean isEnabled(final PrefsStore prefs) {
      // Every call writes to the store. A counter above 1 is decremented, exactly 1 becomes 0 and
      // returns true, and values of 0 or less stay unchanged. For example, starting at 3 takes
      // three calls: the third one returns true.
      boolean result;

      int counterValue = prefs.getInt(getCounter());
      if (counterValue > 1) {
         prefs.putInt(getCounter(), counterValue - 1);
         result = false;
      }
      else if (counterValue == 1) {
         prefs.putInt(getCounter(), 0);
         result = true;
      }
      else {
         result = false;
      }

      return result;
   }

   /**
    * Starts the counter at one when it is zero, otherwise counts a positive counter up.
    *
    * @return true if the counter was started, false otherwise
    */
   @Override
   public boolean isDisabled(PrefsStore prefs) {
      boolean result;

      // A 0 becomes 1 and returns true, a positive counter is incremented, and a negative one is
      // left alone. Each extra disable therefore needs one more isEnabled call before enabling
      // succeeds.
      int counterValue = prefs.getInt(getCounter());
      if (counterValue == 0) {
         prefs.putInt(getCounter(), 1);
         result = true;
      }
      else if (counterValue > 0) {
         prefs.putInt(getCounter(), counterValue + 1);
         result = false;
      }
      else {
         result = false;
      }

      return result;
   }

   /**
    * @return the counter used by this rule
    */
   public abstract ExpiringValue<Integer> getCounter();
}
