/*
 * Pairs a boolean with a flag telling whether it is a default, and gives each of the four
 * combinations a numeric code that fromCode maps back to the constant.
 */
package unnamed;

public enum TriStateOption {
   DEFAULT_FALSE(0, false, true),
   DEFAULT_TRUE(1, true, true),
   FALSE(2, false, false),
   TRUE(3, true, false);

   private int code;
   private boolean booleanValue;
   private boolean defaultFlag;

   private TriStateOption(int code, boolean inBoolValue, boolean inDefault) {
      this.code = code;
      booleanValue = inBoolValue;
      defaultFlag = inDefault;
   }

   public final boolean getBooleanValue() {
      return (booleanValue);
   }

   public final int getCode() {
      return (code);
   }

   public final boolean isDefault() {
      return (defaultFlag);
   }

   public final boolean hasSameCode(TriStateOption inTriState) {
      return getCode() == inTriState.getCode();
   }

   /**
    * Searches values() in order; a code that matches none returns inDefault, so fromCode(9, FALSE)
    * yields FALSE while fromCode(1, FALSE) yields DEFAULT_TRUE.
    */
   public static TriStateOption fromCode(int inCode, TriStateOption inDefault) {
      TriStateOption outTriState = inDefault;

      for (TriStateOption x : values()) {
         if (x.getCode() == inCode) {
            outTriState = x;
            break;
         }
      }

      return (outTriState);
   }

   /**
    * Inverse of getBooleanValue and isDefault: fromFlags(true, false) gives TRUE, and
    * fromFlags(false, true) gives DEFAULT_FALSE.
    */
   public static TriStateOption fromFlags(boolean inBoolValue, boolean isDefaultFlag) {
      TriStateOption outOption;

      if (inBoolValue) {
         outOption = isDefaultFlag ? DEFAULT_TRUE : TRUE;
      }
      else {
         outOption = isDefaultFlag ? DEFAULT_FALSE : FALSE;
      }

      return (outOption);
   }
}
