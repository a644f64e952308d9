/*
 * Pairs a ResolveInfo with a mutable float weight so that lists of them sort heaviest first.
 * Equality and hashing look only at the weight.
 */
package com.mivorio.dev84358.app115045;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class WeightedResolveInfo implements Comparable<Object> {
	public final ResolveInfo resolveInfo;
	public float weight;
	final PlaylistBase owner;
	
	/**
	 * Compares weights for reverse ordering sorting
	 */
	@Override
	public final int compareTo(final Object object) {
		final WeightedResolveInfo otherWeight = (WeightedResolveInfo) object;
		// Subtracting raw bit patterns orders non-negative weights descending, because their bits
		// grow with the value. For example, this at 2.0 against 1.0 gives a negative result, so
		// 2.0 sorts first. A non-WeightedResolveInfo argument throws ClassCastException.
		return Float.floatToIntBits(otherWeight.weight) - Float.floatToIntBits(weight);
	}

	@Override
	public final boolean equals(final Object object) {
		if (this == object) {
			return true;
		}
		boolean same = false;
		if (null != object) {
			if (getClass() == object.getClass()) {
				// Entries with equal weights are equal even when their ResolveInfo differs. Bit
				// comparison makes NaN equal to NaN and 0.0 unequal to -0.0.
				same = Float.floatToIntBits(weight) == Float.floatToIntBits(((WeightedResolveInfo) object).weight);
			}
		}
		return same;
	}

	@Override
	public final int hashCode() {
		return 31 + Float.floatToIntBits(weight);
	}
	
	@Override
	public final String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("[");
		builder.append("resolveInfo:").append(this.resolveInfo.toString());
		// BigDecimal prints the float's exact binary value, so 0.1f shows as
		// 0.100000001490116119384765625.
		builder.append("; weight:").append(new BigDecimal(this.weight));
		builder.append("]");
		return builder.toString();
	}

	public WeightedResolveInfo(final PlaylistBase owner, final ResolveInfo resolveInfo) {
		this.owner = owner;
		this.resolveInfo = resolveInfo;
	}

}
