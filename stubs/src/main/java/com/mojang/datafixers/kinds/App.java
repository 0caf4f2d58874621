// Stand-in for DataFixerUpper's App (com.mojang:datafixerupper): a value of kind F holding an A.
package com.mojang.datafixers.kinds;

public interface App<F extends K1, A> {
}
