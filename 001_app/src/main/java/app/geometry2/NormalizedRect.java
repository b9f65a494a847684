/*
 * Holds a rectangle's four edges as AtomicFloat values, starting as the unit square from (0,0) to
 * (1,1). Edges are read and written through getters and setters. copyFrom assigns all four edges
 * from another rect, and clone builds a fresh unit rect and copies into it. A shared IDENTITY
 * instance can be put back to the unit square with resetToIdentity.
 */
package app.geometry2;

import JAVARuntime.AtomicFloat;

import androidx.annotation.NonNull;

public class NormalizedRect {
   /**
    * A single mutable shared instance: any caller can change its edges, and resetToIdentity
    * restores them.
    */
   public static final NormalizedRect IDENTITY = new NormalizedRect();
   public final AtomicFloat left = new AtomicFloat();
   public final AtomicFloat top = new AtomicFloat();
   public final AtomicFloat right = new AtomicFloat();
   public final AtomicFloat bottom = new AtomicFloat();

   public NormalizedRect() {
      this.left.set(0.0F);
      this.top.set(0.0F);
      this.right.set(1.0F);
      this.bottom.set(1.0F);
   }

   /**
    * Returns the shared instance, not a new rect, so a caller that changes the result changes
    * IDENTITY for every user.
    */
   public static NormalizedRect resetToIdentity() {
      NormalizedRect rect = IDENTITY;
      rect.setLeft(0.0F);
      rect.setTop(0.0F);
      rect.setRight(1.0F);
      rect.setBottom(1.0F);
      return rect;
   }

   @Override
   public NormalizedRect clone() {
      return (new NormalizedRect()).copyFrom(this);
   }

   public float getBottom() {
      return this.bottom.get();
   }

   public float getRight() {
      return this.right.get();
   }

   public float getLeft() {
      return this.left.get();
   }

   public float getTop() {
      return this.top.get();
   }

   /**
    * The four edges are set one after another with no lock around them; returns this for chaining.
    */
   public NormalizedRect copyFrom(NormalizedRect other) {
      this.setLeft(other.getLeft());
      this.setTop(other.getTop());
      this.setRight(other.getRight());
      this.setBottom(other.getBottom());
      return this;
   }

   public void setBottom(float value) {
      this.bottom.set(value);
   }

   public void setRight(float value) {
      this.right.set(value);
   }

   public void setLeft(float value) {
      this.left.set(value);
   }

   public void setTop(float value) {
      this.top.set(value);
   }

   /**
    * Appends the AtomicFloat objects themselves, so the text of each edge comes from AtomicFloat's
    * toString.
    */
   @Override
   @NonNull
   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("[");
      builder.append(this.left);
      builder.append(", ");
      builder.append(this.top);
      builder.append(", ");
      builder.append(this.right);
      builder.append(", ");
      builder.append(this.bottom);
      builder.append("]");
      return builder.toString();
   }
}
