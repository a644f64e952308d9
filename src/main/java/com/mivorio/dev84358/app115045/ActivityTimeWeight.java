/*
 * Immutable value record pairing an activity's ComponentName with a long time and a float weight.
 * The String constructor parses a flattened component name and hands the result to the main
 * constructor. equals and hashCode use the same three fields, so records with equal fields behave
 * as one key in hash-based collections. Weight is compared by its bit pattern, so NaN equals NaN
 * while 0.0f and -0.0f differ.
 */
package com.mivorio.dev84358.app115045;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ActivityTimeWeight {

  public final ComponentName activity;

  public final long time;

  public final float weight;

  public ActivityTimeWeight( final ComponentName activity, final long time , final float weight) {
    super();
    this.activity = activity;
    this.time = time;
    this.weight = weight;
    return;
  }

  public ActivityTimeWeight( final String activityName, final long time , final float weight) {
    // unflattenFromString returns null for a string it cannot parse, leaving activity null; equals
    // and hashCode both accept a null activity.
    this(ComponentName.unflattenFromString(activityName), time, weight);
    return;
  }

  @Override
  public final boolean equals( final Object other) {
    boolean result = true;
    if (this != other) {
      if (other == null) {
        result = false;
      }
      else if (this.getClass() != other.getClass()) {
        result = false;
      }
      else {
        ActivityTimeWeight record = ((ActivityTimeWeight) other);
        // A null activity matches only another record whose activity is also null.
        if (this.activity == null) {
          if (record.activity != null) {
            return false;
          }
        }
        else if (!this.activity.equals(record.activity)) {
          return false;
        }
        if (this.time != record.time) {
          result = false;
        }
        else if (Float.floatToIntBits(this.weight) != Float.floatToIntBits(record.weight)) {
          result = false;
        }
      }
    }
    return result;
  }

  @Override
  public final int hashCode() {
    int activityHash;
    if (this.activity == null) {
      activityHash = 0;
    }
    else {
      activityHash = this.activity.hashCode();
    }
    // The usual 31-multiplier combination; the long time is folded to an int by XORing its upper
    // and lower 32 bits, and a null activity contributes 0.
    return (((((activityHash + 31) * 31) + ((int) (this.time ^ (this.time >>> 32)))) * 31) + Float.floatToIntBits(this.weight));
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("[");
    builder.append("; activity:").append(this.activity);
    builder.append("; time:").append(this.time);
    // Widening to double and wrapping in BigDecimal prints the float's exact binary value, e.g.
    // 0.1f appears as 0.100000001490116119384765625.
    builder.append("; weight:").append(new BigDecimal(((double) this.weight)));
    builder.append("]");
    return builder.toString();
  }
}
