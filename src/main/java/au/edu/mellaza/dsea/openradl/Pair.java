package au.edu.mellaza.dsea.openradl;

import java.util.Objects;

/**
 * Class that represents a Pair. Java has no real analog, so it is fairly
 * limited in scope.
 * 
 * @param <X>
 *            base type of v1
 * @param <Y>
 *            base type of v2
 */
public class Pair<X, Y> {
	public final X v1;
	public final Y v2;

	public Pair(X v1, Y v2) {
		this.v1 = v1;
		this.v2 = v2;
	}

	public String toString() {
		return (v1 == null ? "null" : v1.toString()) + "," + (v2 == null ? "null" : v2.toString());
	}

	public boolean equals(Object o) {
		if (!(o instanceof Pair))
			return false; // o is not a Pair

		final Pair p2 = (Pair) o;
		// Null-safe per component; the type parameters are not compared, so any two Pairs with
		// equal values are equal.
		return Objects.equals(v1, p2.v1) && Objects.equals(v2, p2.v2);
	}

	// TODO [minor] probably should implement hashcode as something other than
	// this.
	public int hashCode() {
		// The sum is symmetric, so (a,b) and (b,a) share a hash code while being unequal.
		return (Objects.hashCode(v1) + Objects.hashCode(v2));
	}
}
