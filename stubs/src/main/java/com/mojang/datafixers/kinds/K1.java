// Stand-in for a DataFixerUpper kind marker (com.mojang:datafixerupper): tags a type constructor used by App.
package com.mojang.datafixers.kinds;

public interface K1 {
}
