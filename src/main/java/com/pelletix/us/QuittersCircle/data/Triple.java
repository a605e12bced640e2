/*
 * Holds three strings set once through the constructor; the setters are private, so an instance
 * can't be changed from outside after it is built.
 */
package com.pelletix.us.QuittersCircle.data;

public class Triple {

   private String first;
   private String second;
   private String third;

   public Triple(String first, String second, String third) {
      setFirst(first);
      setSecond(second);
      setThird(third);
   }


   private void setFirst(String first) {
      this.first = first;
   }

   private void setSecond(String second) {
      this.second = second;
   }

   private void setThird(String third) {
      this.third = third;
   }

   public String getFirst() {
      return first;
   }

   public String getSecond() {
      return second;
   }

   public String getThird() {
      return third;
   }

}
