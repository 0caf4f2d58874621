// Stand-in for Minecraft's ListTag (Minecraft): an NBT list whose elements all share one tag type.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list;
    private byte type;

    public ListTag() {
        this(new ArrayList<>(), (byte) TAG_END);
    }

    ListTag(List<Tag> list, byte type) {
        this.list = list;
        this.type = type;
    }

    @Override
    public byte getId() { return TAG_LIST; }

    public int getElementType() { return type; }

    private void check(Tag tag, boolean replacingOnly) {
        if (tag.getId() == TAG_END) throw new UnsupportedOperationException("Cannot add an end tag to a list");
        if (type == TAG_END || replacingOnly) type = tag.getId();
        else if (tag.getId() != type)
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
    }

    @Override
    public Tag get(int index) { return list.get(index); }

    @Override
    public int size() { return list.size(); }

    @Override
    public Tag set(int index, Tag tag) {
        check(tag, list.size() == 1);
        return list.set(index, tag);
    }

    @Override
    public void add(int index, Tag tag) {
        check(tag, false);
        list.add(index, tag);
    }

    @Override
    public Tag remove(int index) {
        Tag old = list.remove(index);
        if (list.isEmpty()) type = TAG_END;
        return old;
    }

    @Override
    public void clear() {
        list.clear();
        type = TAG_END;
    }

    public CompoundTag getCompound(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public ListTag getList(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof ListTag l ? l : new ListTag();
    }

    public String getString(int index) {
        if (index < 0 || index >= list.size()) return "";
        return list.get(index).getAsString();
    }

    /**
     * The typed getters below accept any numeric tag and convert it, unlike Minecraft's ListTag,
     * whose getShort, getInt, getFloat and getDouble return 0 unless the element has exactly that
     * tag type.
     */
    private NumericTag numeric(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof NumericTag n ? n : null;
    }

    public short getShort(int index) { NumericTag n = numeric(index); return n == null ? 0 : n.getAsShort(); }

    public int getInt(int index) { NumericTag n = numeric(index); return n == null ? 0 : n.getAsInt(); }

    public long getLong(int index) { NumericTag n = numeric(index); return n == null ? 0L : n.getAsLong(); }

    public float getFloat(int index) { NumericTag n = numeric(index); return n == null ? 0f : n.getAsFloat(); }

    public double getDouble(int index) { NumericTag n = numeric(index); return n == null ? 0d : n.getAsDouble(); }

    @Override
    public ListTag copy() {
        List<Tag> copy = new ArrayList<>(list.size());
        for (Tag t : list) copy.add(t.copy());
        return new ListTag(copy, type);
    }

    @Override
    public boolean equals(Object o) {
        return o == this || o instanceof ListTag l && list.equals(l.list);
    }

    @Override
    public int hashCode() { return list.hashCode(); }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) sb.append(i == 0 ? "" : ",").append(list.get(i));
        return sb.append(']').toString();
    }
}
