// Stand-in for DataFixerUpper's Type (com.mojang:datafixerupper): a data-fixer type; only named (callers pass null).
package com.mojang.datafixers.types;

public abstract class Type<A> {
}
