// Stand-in for DataFixerUpper's Applicative (com.mojang:datafixerupper): combines n values of kind F with one function.
package com.mojang.datafixers.kinds;

import java.util.List;
import java.util.function.Function;

public interface Applicative<F extends K1> {
    <A> App<F, A> point(A value);

    /** Combines the arguments in order; the function receives their values as an array. */
    <R> App<F, R> apN(List<? extends App<F, ?>> args, Function<Object[], R> function);
}
