// Stand-in for DataFixerUpper's list codec (com.mojang:datafixerupper): encodes a List element by element.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public record ListCodec<E>(Codec<E> elementCodec) implements Codec<List<E>> {
    @Override
    public <T> DataResult<T> encode(List<E> input, DynamicOps<T> ops, T prefix) {
        // The prefix is ignored, whereas DataFixerUpper appends the elements to it.
        List<T> out = new ArrayList<>(input.size());
        for (E e : input) {
            DataResult<T> r = elementCodec.encodeStart(ops, e);
            if (r.isError()) return r;
            out.add(r.getOrThrow());
        }
        return DataResult.success(ops.createList(out.stream()));
    }

    @Override
    public <T> DataResult<Pair<List<E>, T>> decode(DynamicOps<T> ops, T input) {
        return ops.getStream(input).flatMap(stream -> {
            List<E> out = new ArrayList<>();
            for (T t : (Iterable<T>) stream::iterator) {
                DataResult<E> r = elementCodec.parse(ops, t);
                // Decoding stops at the first bad element, whereas DataFixerUpper keeps decoding
                // and returns the failed elements as the remainder.
                if (r.isError()) return DataResult.error(() -> "List element: " + r.error().get().message());
                out.add(r.getOrThrow());
            }
            return DataResult.success(Pair.of(Collections.unmodifiableList(out), ops.empty()));
        });
    }
}
