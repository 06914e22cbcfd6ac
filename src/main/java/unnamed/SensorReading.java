/*
 * Plain mutable holder for four float readings, each with its own getter and setter; nothing
 * validates or links the values.
 */
package unnamed;

public class SensorReading
{
   public float getFirst()
   {
      return first;
   }

   public void setFirst(float inFirst)
   {
      first = inFirst;
   }

   public float getSecond()
   {
      return second;
   }

   public void setSecond(float inSecond)
   {
      second = inSecond;
   }

   public float getThird()
   {
      return third;
   }

   public void setThird(float inThird)
   {
      third = inThird;
   }

   public float getFourth()
   {
      return fourth;
   }

   public void setFourth(float inFourth)
   {
      fourth = inFourth;
   }

   /**
    * Fields that are never set read as 0.0f, the float default.
    */
   private float first;
   private float second;
   private float third;
   private float fourth;
}
