/*
 * Reports the feature as always enabled: the static checks return fixed constants, and isEnabled
 * delegates to one of them.
 */
package app.feature;

public class FeatureGate {
   public static boolean isFeatureDisabled() {
      return false;
   }

   public static boolean isFeatureEnabled() {
      return true;
   }

   public boolean isEnabled() {
      return isFeatureEnabled();
   }
}
