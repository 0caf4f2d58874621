// Stand-in for brigadier's Message (com.mojang:brigadier): text of an error message.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
