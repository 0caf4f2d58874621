// Stand-in for DataFixerUpper's DynamicOps (com.mojang:datafixerupper): builds and reads one serialized format (NBT here).
package com.mojang.serialization;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;
import java.util.stream.LongStream;
import java.util.stream.Stream;

/**
 * Maps have string keys here, whereas DataFixerUpper's createMap and getMap work on keys of type T
 * and on a MapLike.
 */
public interface DynamicOps<T> {
    T empty();

    T createString(String value);

    T createNumeric(Number value);

    default T createByte(byte value) { return createNumeric(value); }

    default T createShort(short value) { return createNumeric(value); }

    default T createInt(int value) { return createNumeric(value); }

    default T createLong(long value) { return createNumeric(value); }

    default T createFloat(float value) { return createNumeric(value); }

    default T createDouble(double value) { return createNumeric(value); }

    default T createBoolean(boolean value) { return createByte((byte) (value ? 1 : 0)); }

    T createList(Stream<T> values);

    default T createIntList(IntStream values) { return createList(values.mapToObj(this::createInt)); }

    default T createLongList(LongStream values) { return createList(values.mapToObj(this::createLong)); }

    /** Keys keep their insertion order. */
    T createMap(Map<String, T> values);

    DataResult<String> getStringValue(T input);

    DataResult<Number> getNumberValue(T input);

    default DataResult<Boolean> getBooleanValue(T input) {
        return getNumberValue(input).map(n -> n.byteValue() != 0);
    }

    DataResult<Stream<T>> getStream(T input);

    default DataResult<IntStream> getIntStream(T input) {
        return getStream(input).flatMap(s -> {
            List<T> list = s.toList();
            int[] out = new int[list.size()];
            for (int i = 0; i < out.length; i++) {
                DataResult<Number> n = getNumberValue(list.get(i));
                if (n.isError()) return DataResult.error(() -> "Not an int list: " + input);
                out[i] = n.getOrThrow().intValue();
            }
            return DataResult.success(IntStream.of(out));
        });
    }

    /** A fresh, mutable copy of the entries of a map value. */
    DataResult<Map<String, T>> getMap(T input);

    /** Rebuilds a value of this format in another format (strings, numbers, lists and maps). */
    default <U> U convertTo(DynamicOps<U> out, T input) {
        // DataFixerUpper leaves convertTo to each format. This default sends every number through
        // createNumeric, losing its exact type, and turns anything that is not a string, number,
        // map or list into empty.
        if (input == null || input.equals(empty())) return out.empty();
        DataResult<String> s = getStringValue(input);
        if (s.isSuccess()) return out.createString(s.getOrThrow());
        DataResult<Number> n = getNumberValue(input);
        if (n.isSuccess()) return out.createNumeric(n.getOrThrow());
        DataResult<Map<String, T>> m = getMap(input);
        if (m.isSuccess()) {
            Map<String, U> map = new LinkedHashMap<>();
            m.getOrThrow().forEach((k, v) -> map.put(k, convertTo(out, v)));
            return out.createMap(map);
        }
        DataResult<Stream<T>> l = getStream(input);
        if (l.isSuccess()) return out.createList(l.getOrThrow().map(v -> convertTo(out, v)));
        return out.empty();
    }
}
